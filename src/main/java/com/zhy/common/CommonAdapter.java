/*
 * Base list adapter backed by the caller's List. Counts and items come straight from that list,
 * and row ids are simply positions. getView either reuses a recycled row or inflates a new one
 * through ViewHolder, then hands it to the subclass's convert to bind position index.
 */
package com.zhy.common;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 通用适配器：每行用同一个布局，子类在 convert 里绑定第 index 项。
 */
public abstract class CommonAdapter<T> extends BaseAdapter {
    protected Context context;
    protected List<T> items;
    protected final int itemLayoutId;

    public CommonAdapter(Context context, List<T> items, int itemLayoutId) {
        this.context = context;
        // The list is kept by reference, not copied, so changes the caller makes show up after
        // notifyDataSetChanged.
        this.items = items;
        this.itemLayoutId = itemLayoutId;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = ViewHolder.get(context, convertView, parent, itemLayoutId);
        convert(holder, position);
        return holder.getConvertView();
    }

    public abstract void convert(ViewHolder helper, int index);
}
