/*
 * Binds a grid of image paths followed by an add cell, with the layout chosen by activityName. A
 * position below items.size() shows its path in one of two image views, picked by activityName.
 * Any later position shows the add button, sized by the same name, and a hideAdd value of 1 hides
 * that button. Taps on either image view go to the photo listener if one is set, otherwise to the
 * action listener, and the add button goes to the add listener. selectedList holds a copy of items
 * that is refilled on every notifyDataSetChanged.
 */
package com.zhy.imageloader;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.welvezo.cvp.R;
import com.welvezo.cvp.util.DensityUtil;
import com.zhy.common.BaseAddAdapter;
import com.zhy.common.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片选择适配器类
 */
public class ImageSelectAdapter extends BaseAddAdapter<String> {
    // UI组件
    private ImageView imageView;
    private DisplayCallback callback;

    // 数据集合
    public List<String> selectedList = new ArrayList<>();

    // 活动名称
    private String activityName = "";

    // 是否隐藏添加按钮
    private int hideAdd;

    // 是否多选模式
    private boolean multiSelect;

    // 点击事件监听器
    private OnPhotoClickListener photoListener;
    private OnAddClickListener addListener;
    private  OnImageActionListener actionListener;
    /**
     * 图片操作监听器接口
     */
    public interface OnImageActionListener {
        /**
         * isLongPress receives false from the regular image and the multiSelect flag from the
         * forum image; convert sets no long-press listener.
         */
        void onImageAction(int position, boolean isLongPress);
    }

    /**
     * 图片点击监听器接口
     */
    public interface OnPhotoClickListener {
        void onPhotoClick(int position);
    }

    /**
     * 添加点击监听器接口
     */
    public interface OnAddClickListener {
        void onAddClick();
    }

    /**
     * 显示回调接口
     */
    public interface DisplayCallback {
    }

    /**
     * 构造函数
     *
     * @param context 上下文
     * @param data 数据源
     * @param layoutId 布局ID
     * @param activityName 活动名称
     * @param hideAdd 是否隐藏添加按钮
     * @param multiSelect 是否多选模式
     */
    public ImageSelectAdapter(Context context, List<String> data, int layoutId,
                              String activityName, int hideAdd, boolean multiSelect) {
        super(context, data, layoutId);
        // Cleared before it is filled, so the list starts as an exact copy of data.
        selectedList.clear();
        selectedList.addAll(data);
        this.activityName = activityName;
        this.hideAdd = hideAdd;
        this.multiSelect = multiSelect;
        // setMode receives the same hideAdd value that convert checks.
        setMode(hideAdd);
    }

    /**
     * 构造函数
     *
     * @param context 上下文
     * @param data 数据源
     * @param layoutId 布局ID
     * @param activityName 活动名称
     * @param hideAdd 是否隐藏添加按钮
     */
    public ImageSelectAdapter(Context context, List<String> data, int layoutId,
                              String activityName, int hideAdd) {
        // Defaults multiSelect to false, so forum image taps pass false to the action listener.
        this(context, data, layoutId, activityName, hideAdd, false);
    }

    /**
     * 设置图片点击监听器
     *
     * @param listener 监听器
     */
    public void setPhotoListener(OnPhotoClickListener listener) {
        this.photoListener = listener;
    }

    /**
     * 设置显示回调
     *
     * @param callback 回调接口
     */
    public void setCallback(DisplayCallback callback) {
        this.callback = callback;
    }

    /**
     * 设置添加点击监听器
     *
     * @param listener 监听器
     */
    public void setAddListener(OnAddClickListener listener) {
        this.addListener = listener;
    }

    /**
     * 设置图片操作监听器
     *
     * @param listener 监听器
     */
    public void setActionListener(OnImageActionListener listener) {
        this.actionListener = listener;
    }

    @Override
    public void convert(ViewHolder helper, int index) {
        imageView = (ImageView) helper.getView(R.id.iv_item_image);
        final ImageView iv_item_image = (ImageView) helper.getView(R.id.iv_item_image);
        final ImageView iv_item_image_add = (ImageView) helper.getView(R.id.iv_item_image_add);
        final ImageView iv_item_image_forum = (ImageView) helper.getView(R.id.iv_item_image_forum);
        final FrameLayout fl_item_layout = (FrameLayout) helper.getView(R.id.fl_item_layout);

        // 设置图片点击事件
        iv_item_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The photo listener takes precedence. The action listener is used only when no
                // photo listener is set, and nothing happens if neither is set.
                if (photoListener != null) {
                    photoListener.onPhotoClick(index);
                } else if (actionListener != null) {
                    actionListener.onImageAction(index, false);
                }
            }
        });

        // 设置论坛图片点击事件
        iv_item_image_forum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (photoListener != null) {
                    photoListener.onPhotoClick(index);
                } else if (actionListener != null) {
                    // Forwards multiSelect instead of a fixed value, unlike the regular image.
                    actionListener.onImageAction(index, multiSelect);
                }
            }
        });

        // 设置添加按钮点击事件
        iv_item_image_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (addListener != null) {
                    addListener.onAddClick();
                }
            }
        });

        // 根据数据设置显示状态
        if (items.size() > index) {
            // Positions inside items show a picture. With three paths, indexes 0 to 2 come here
            // and index 3 becomes the add cell.
            final String item = items.get(index);
            iv_item_image_add.setVisibility(View.GONE);
            // Only the view matching activityName is loaded and shown. An unlisted name leaves
            // both image views with whatever visibility they had before.
            switch (activityName) {
                case "GrowthRecordWriteActivity":
                    helper.setImageByUrl(R.id.iv_item_image, item);
                    iv_item_image.setVisibility(View.VISIBLE);
                    iv_item_image_forum.setVisibility(View.GONE);
                    break;
                case "ForumCreateFamilyActivity":
                case "ForumCreateActivity":
                    helper.setImageByUrl(R.id.iv_item_image_forum, item);
                    iv_item_image.setVisibility(View.GONE);
                    iv_item_image_forum.setVisibility(View.VISIBLE);
                    break;
            }
        } else {
            // 设置添加按钮状态
            int width = 0, height = 0;
            // GrowthRecordWriteActivity uses a 76dp square and the two forum names use a 66dp
            // square; any other name leaves width and height at 0.
            switch (activityName) {
                case "GrowthRecordWriteActivity":
                    width = DensityUtil.dp2px(context, 76.0F);
                    height = DensityUtil.dp2px(context, 76.0F);
                    break;
                case "ForumCreateFamilyActivity":
                case "ForumCreateActivity":
                    width = DensityUtil.dp2px(context, 66.0F);
                    height = DensityUtil.dp2px(context, 66.0F);
                    break;
            }
            // Replaces the frame's layout parameters with a fixed square given as RelativeLayout
            // parameters.
            fl_item_layout.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
            iv_item_image.setVisibility(View.GONE);
            iv_item_image_forum.setVisibility(View.GONE);
            iv_item_image_add.setImageResource(R.drawable.group_member_add);
            iv_item_image_add.setVisibility(View.VISIBLE);
        }

        // 隐藏添加按钮
        if (hideAdd == 1) {
            // Applied last, so it overrides the VISIBLE state set for the add cell above.
            iv_item_image_add.setVisibility(View.GONE);
        }
    }

    @Override
    public void notifyDataSetChanged() {
        // The base refresh runs first, then selectedList is cleared and refilled from items so
        // that it matches the current data.
        super.notifyDataSetChanged();
        // 更新选中列表
        selectedList.clear();
        selectedList.addAll(items);
    }
}
