/*
 * Turns the one-layout adapter into one that reports an extra trailing cell until the data reaches
 * maxCount. That extra cell has no data item behind it, so getItem yields null for it and
 * subclasses must draw it from the index alone.
 */
package com.zhy.common;

import android.content.Context;

import java.util.List;

/**
 * 末尾带“添加”格的适配器：数据少于上限时多出一格，index 等于数据个数的那一格就是添加格，
 * 由子类在 convert 里画成添加按钮；达到上限后不再显示添加格。
 */
public abstract class BaseAddAdapter<T> extends CommonAdapter<T> {
    private int maxCount = Integer.MAX_VALUE;

    public BaseAddAdapter(Context context, List<T> items, int itemLayoutId) {
        super(context, items, itemLayoutId);
    }

    /**
     * @param maxCount 最多的数据个数
     */
    public void setMode(int maxCount) {
        this.maxCount = maxCount;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // With maxCount 9, 3 items report 4 cells and 9 items report 9. With the default
        // Integer.MAX_VALUE, the extra cell is present for any realistic list.
        return items.size() < maxCount ? items.size() + 1 : items.size();
    }

    @Override
    public T getItem(int position) {
        // The add cell's position equals items.size(), so it gets null instead of an
        // IndexOutOfBoundsException from the list.
        return position < items.size() ? items.get(position) : null;
    }
}
