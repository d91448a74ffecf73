/*
 * Row helper for list adapters. get either inflates a new row and stores the holder in the row's
 * tag, or pulls the holder back out of a recycled row. The setters look each child view up once
 * per id and then reuse it from the cache, so repeated binds avoid findViewById.
 */
package com.zhy.common;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

/**
 * 通用列表项持有者：保存在行视图的 tag 里，复用行时取回，子视图按 id 缓存。
 */
public class ViewHolder {
    private final SparseArray<View> views = new SparseArray<View>();
    private final View convertView;
    private final Context context;

    private ViewHolder(Context context, ViewGroup parent, int layoutId) {
        this.context = context;
        // Inflating with attachToRoot false applies the parent's layout params but leaves adding
        // the row to the list view itself.
        this.convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        this.convertView.setTag(this);
    }

    public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
        if (convertView == null) {
            return new ViewHolder(context, parent, layoutId);
        }
        // Precondition: every recycled row was created by this class, since only those rows carry
        // a ViewHolder in their tag.
        return (ViewHolder) convertView.getTag();
    }

    public View getConvertView() {
        return convertView;
    }

    public View getView(int viewId) {
        View view = views.get(viewId);
        // A null lookup result is cached as null, so an id missing from the layout is searched
        // again on every call.
        if (view == null) {
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }
        return view;
    }

    public ViewHolder setText(int viewId, String text) {
        ((TextView) getView(viewId)).setText(text);
        return this;
    }

    public ViewHolder setImageResource(int viewId, int drawableId) {
        ((ImageView) getView(viewId)).setImageResource(drawableId);
        return this;
    }

    /**
     * 加载图片（本地路径或网址）
     */
    public ViewHolder setImageByUrl(int viewId, String url) {
        // Glide loads the local path or URL asynchronously into the cached ImageView.
        Glide.with(context).load(url).into((ImageView) getView(viewId));
        return this;
    }
}
