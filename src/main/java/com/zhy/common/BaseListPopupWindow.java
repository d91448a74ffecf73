/*
 * Builds a popup around a view the caller has already inflated. The constructor stores that view,
 * its context and the item list, makes outside touches reach the popup, and then calls the four
 * subclass hooks in a fixed order. Because the hooks run inside the superclass constructor, field
 * initializers declared in a subclass have not run yet when any hook is called.
 */
package com.zhy.common;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.PopupWindow;

import java.util.List;

/**
 * 显示一组数据的弹出窗口：构造时依次调用 beforeInit、initViews、initEvents、init，
 * 点击窗口外关闭。
 */
public abstract class BaseListPopupWindow<T> extends PopupWindow {
    protected Context context;
    protected View contentView;
    protected List<T> items;

    public BaseListPopupWindow(View contentView, int width, int height, boolean focusable, List<T> items) {
        super(contentView, width, height, focusable);
        this.contentView = contentView;
        this.context = contentView.getContext();
        this.items = items;
        // The transparent background together with setOutsideTouchable lets a touch outside the
        // popup dismiss it without drawing any visible backdrop.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        // beforeInit is called with no arguments, so its varargs array is always empty here.
        beforeInit();
        initViews();
        initEvents();
        init();
    }

    /**
     * Looks up ids only inside the popup's content view, not in any activity layout.
     */
    public View findViewById(int id) {
        return contentView.findViewById(id);
    }

    protected abstract void beforeInit(Object... params);

    public abstract void initViews();

    public abstract void initEvents();

    public abstract void init();
}
