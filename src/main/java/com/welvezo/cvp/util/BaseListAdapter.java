package com.welvezo.cvp.util;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Subclasses supply row binding. Rows are built through ViewHolder with a single layout.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

    protected final int layoutId;
    protected LayoutInflater inflater;
    protected List<T> dataList;
    protected Context context;

    public BaseListAdapter(Context context, List<T> data, int layoutId) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.dataList = data;
        this.layoutId = layoutId;
    }

    /**
     * The list reference is kept, not copied. Later changes to it need another
     * notifyDataSetChanged.
     */
    public void setData(List<T> data) {
        this.dataList = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null data list throws here.
        return dataList.size();
    }

    @Override
    public T getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * ViewHolder is cool, could cut down on the time
     * of searching view from layout.
     *
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = getViewHolder(position, convertView, parent);

        //The purpose is to prevent the first displayed Item
        // got the keyboard focus,
        // made to follow the next eventual EditText - automatically
        // forge an focus on keypad.
        View currentFocus = ((Activity) context).getCurrentFocus();
        if (currentFocus != null) {
            currentFocus.clearFocus();
        }

        // Both bind variants run for every row: the required one first, then the positional hook,
        // which does nothing by default.
        convert(holder, getItem(position));
        convert(holder, getItem(position), position);

        return holder.getItemView();

    }

    /**
     * substantially item ui setup
     *
     * @param item
     */
    public abstract void convert(ViewHolder holder, T item);

    public void convert(ViewHolder holder, T item, int position) {}

    /**
     * Get a ViewHolder object
     */
    private ViewHolder getViewHolder(int position, View convertView, ViewGroup parent) {
        return ViewHolder.get(context, convertView, parent, layoutId, position);
    }
}
