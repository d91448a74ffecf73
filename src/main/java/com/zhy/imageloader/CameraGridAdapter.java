/*
 * Binds grid cells for picking image paths. An empty-string item becomes a camera cell whose click
 * goes to the camera listener. Any other item becomes a thumbnail with a toggle that adds or
 * removes its path in the static selectedPaths list, capped by maxCount, and tapping the thumbnail
 * itself reports its position to the image click listener. Each toggle that changes the selection
 * notifies the selection listener, and convert redraws every cell's mark from selectedPaths, so
 * the same selection is shown by every instance.
 */
package com.zhy.imageloader;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welvezo.cvp.R;
import com.zhy.common.CommonAdapter;
import com.zhy.common.ViewHolder;

import java.util.LinkedList;
import java.util.List;

/**
 * 图片选择适配器
 */
public class CameraGridAdapter extends CommonAdapter<String> {
    private ImageView imageView;
    private ImageView selectView;
    /**
     * Static, so every adapter instance reads and writes the same list, and it keeps its contents
     * until some code clears it; paths are kept in the order they were picked.
     */
    public static List<String> selectedPaths = new LinkedList<>();
    /**
     * Upper bound on selectedPaths.size(), checked only when adding a path, never when removing
     * one; defaults to 9.
     */
    public int maxCount = 9;

    // 监听器接口定义
    public interface OnSelectionChangedListener {
        void onSelectionChanged();
    }

    public interface OnCameraClickListener {
        void onCameraClick();
    }

    public interface OnImageClickListener {
        void onImageClick(int position);
    }

    // 事件回调
    private OnImageClickListener imageClickListener;
    private OnSelectionChangedListener selectionListener;
    private OnCameraClickListener cameraListener;

    public void setImageClickListener(OnImageClickListener listener) {
        this.imageClickListener = listener;
    }

    public void setSelectionListener(OnSelectionChangedListener listener) {
        this.selectionListener = listener;
    }

    public void setCameraListener(OnCameraClickListener listener) {
        this.cameraListener = listener;
    }

    public CameraGridAdapter(Context context, List<String> folderPath, int itemLayout) {
        super(context, folderPath, itemLayout);
    }


    @Override
    public void convert(ViewHolder helper, int index) {
        final String item = items.get(index);
        // An empty path marks the camera slot; a null item would throw a NullPointerException
        // here.
        if (item.isEmpty()){
            LinearLayout linearLayout = (LinearLayout) helper.getView(R.id.ll_camara);
            linearLayout.setVisibility(View.VISIBLE);
            imageView = (ImageView) helper.getView(R.id.id_item_image);
            selectView = (ImageView) helper.getView(R.id.id_item_select);
            // The camera layout is shown and both image views are hidden, so a cell view that
            // earlier showed a thumbnail now shows only the camera entry.
            imageView.setVisibility(View.GONE);
            selectView.setVisibility(View.GONE);
            linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(cameraListener != null) {
                        cameraListener.onCameraClick();
                    }
                }
            });
        }else{
            ((LinearLayout) helper.getView(R.id.ll_camara)).setVisibility(View.GONE);

            // set image
            imageView = (ImageView) helper.getView(R.id.id_item_image);
            selectView = (ImageView) helper.getView(R.id.id_item_select);
            imageView.setVisibility(View.VISIBLE);
            selectView.setVisibility(View.VISIBLE);
            // Placeholder images are set before the path is loaded, so the cell starts unselected
            // and shows a placeholder until setImageByUrl fills it.
            helper.setImageResource(R.id.id_item_image, R.drawable.selpic_pictures_no);
            helper.setImageResource(R.id.id_item_select, R.drawable.selpic_picture_unselected);
            helper.setImageByUrl(R.id.id_item_image, item);
            final ImageView tempImageView = (ImageView) helper.getView(R.id.id_item_image);
            final ImageView finalSelectView = (ImageView) helper.getView(R.id.id_item_select);
            // reset
            tempImageView.setColorFilter(null);
            finalSelectView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // already selected
                    if (selectedPaths.contains(item)) {
                        // Tapping an already selected path removes it, unmarks the cell and clears
                        // the tint.
                        selectedPaths.remove(item);
                        finalSelectView.setImageResource(R.drawable.selpic_picture_unselected);
                        tempImageView.setColorFilter(null);
                    } else {
                        // if selected too much,return this method
                        if (selectedPaths.size() >= maxCount) {
                            // With maxCount at 9 and nine paths already picked, a tap on a tenth
                            // returns here without changing anything and without notifying the
                            // selection listener.
                            return;
                        }
                        selectedPaths.add(item);
                        finalSelectView.setImageResource(R.drawable.selpic_picture_selected);
                        tempImageView.setColorFilter(Color.parseColor("#77000000"));
                    }
                    // Reached after both a removal and an addition, but not after the early return
                    // at the cap.
                    if (selectionListener != null) {
                        selectionListener.onSelectionChanged();
                    }
                }
            });
            tempImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(imageClickListener != null) {
                        // Reports the adapter position captured when this cell was bound.
                        imageClickListener.onImageClick(index);
                    }
                }
            });
            // Restores the selected mark and tint for paths already in selectedPaths, because the
            // state set earlier in this method is always the unselected one.
            if (selectedPaths.contains(item)) {
                finalSelectView.setImageResource(R.drawable.selpic_picture_selected);
                tempImageView.setColorFilter(Color.parseColor("#77000000"));
            }
        }

    }

}
