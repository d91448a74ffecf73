/*
 * Grid adapter over image paths with a separate selection list. Each cell hides the camera tile,
 * shows its picture through Glide, and draws its tick and dimming from whether the path is in
 * selectedPaths. Tapping the tick toggles the path, redraws the cell and notifies the change
 * listener. Tapping the picture reports the cell's index to the click listener. A path that is in
 * the grid but not in selectedPaths shows dimmed.
 */
package com.zhy.imageloader;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import com.welvezo.cvp.R;
import com.zhy.common.CommonAdapter;
import com.zhy.common.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 发帖页已选图片的九宫格：每格一张图片，右上角勾选标记；取消勾选从 selectedPaths 移除并把图片调暗，
 * 再勾上则加回，变化后回调 OnImageChangeListener；点击图片回调 OnImageClickListener。
 */
public class ImageGridAdapter extends CommonAdapter<String> {
    /**
     * 勾选中的图片路径，调用方加图时一并加入
     */
    public List<String> selectedPaths = new ArrayList<String>();
    private OnImageChangeListener changeListener;
    private OnImageClickListener clickListener;

    public interface OnImageChangeListener {
        void onImageChanged();
    }

    public interface OnImageClickListener {
        void onImageClick(int position);
    }

    public ImageGridAdapter(Context context, List<String> imagePaths) {
        super(context, imagePaths, R.layout.selpic_grid_item);
    }

    /**
     * The two overloads differ only by interface type, so passing an object that implements both
     * needs a cast to pick one.
     */
    public void setListener(OnImageChangeListener listener) {
        this.changeListener = listener;
    }

    public void setListener(OnImageClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public void convert(ViewHolder helper, final int index) {
        final String item = items.get(index);
        // The shared cell layout also contains a camera tile, which this grid always hides.
        helper.getView(R.id.ll_camara).setVisibility(View.GONE);
        final ImageView imageView = (ImageView) helper.getView(R.id.id_item_image);
        final ImageView selectView = (ImageView) helper.getView(R.id.id_item_select);
        imageView.setVisibility(View.VISIBLE);
        selectView.setVisibility(View.VISIBLE);
        // The placeholder is set before the load starts, so the cell has a picture while Glide
        // works.
        helper.setImageResource(R.id.id_item_image, R.drawable.selpic_pictures_no);
        helper.setImageByUrl(R.id.id_item_image, item);
        showSelected(imageView, selectView, selectedPaths.contains(item));
        // Both listeners are set again on every bind, because a recycled cell's old listeners
        // captured another item and index.
        selectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedPaths.contains(item)) {
                    selectedPaths.remove(item);
                } else {
                    selectedPaths.add(item);
                }
                // Redraws from the list contents rather than flipping a flag, so the cell always
                // matches selectedPaths.
                showSelected(imageView, selectView, selectedPaths.contains(item));
                if (changeListener != null) {
                    changeListener.onImageChanged();
                }
            }
        });
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onImageClick(index);
                }
            }
        });
    }

    private static void showSelected(ImageView imageView, ImageView selectView, boolean selected) {
        selectView.setImageResource(selected ? R.drawable.selpic_picture_selected : R.drawable.selpic_picture_unselected);
        // 取消勾选的图片蒙上半透明黑色
        if (selected) {
            imageView.setColorFilter(null);
        } else {
            imageView.setColorFilter(Color.parseColor("#77000000"));
        }
    }
}
