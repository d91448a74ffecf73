/*
 * A LinearLayout subclass that inflates a fixed three-by-three layout of image cells into itself,
 * collects the nine ImageViews in row order with the row container, and then builds a
 * GridTouchHelper around this view.
 */
package com.welvezo.cvp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welvezo.cvp.R;

import java.util.ArrayList;
import java.util.List;

public class LinearGridOld extends LinearLayout {
    private GridTouchHelper touchHelper;
    Context context;
    /**
     * Defaults to 9, which matches the nine cells collected in the constructor.
     */
    private int maxCount = 9;
    public ArrayList<String> selectedPaths = new ArrayList<String>();
    int columns;
    List<ImageView> imageViews;
    private boolean editable = false;

	private LinearLayout rowContainer;

    public LinearGridOld(Context context, AttributeSet attrs) {
        // Passes defStyle 0 so that both constructors run the same setup.
        this(context, attrs, 0);
    }

    public LinearGridOld(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;

        // 初始化布局
        View v = LayoutInflater.from(context).inflate(R.layout.layout_linear_grid_old, this);

        // The adds go row by row, so a cell's index is (row-1)*3 + (col-1); for example,
        // linear_2_3 lands at index 5.
        imageViews = new ArrayList<>();
        imageViews.add((ImageView) v.findViewById(R.id.linear_1_1));
        imageViews.add((ImageView) v.findViewById(R.id.linear_1_2));
        imageViews.add((ImageView) v.findViewById(R.id.linear_1_3));
        imageViews.add((ImageView) v.findViewById(R.id.linear_2_1));
        imageViews.add((ImageView) v.findViewById(R.id.linear_2_2));
        imageViews.add((ImageView) v.findViewById(R.id.linear_2_3));
        imageViews.add((ImageView) v.findViewById(R.id.linear_3_1));
        imageViews.add((ImageView) v.findViewById(R.id.linear_3_2));
        imageViews.add((ImageView) v.findViewById(R.id.linear_3_3));
        // This lookup and the touch helper below run after inflation, so the views they need
        // already exist.
        rowContainer = (LinearLayout) v.findViewById(R.id.row_container);
        // 初始化触屏监听
        touchHelper = new GridTouchHelper(this);
    }
}
