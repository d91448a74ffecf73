/*
 * Shows RegionList entries in a grid, labelling each cell with the entry's comments text. The
 * number of cells comes from a separate count field rather than from the list, so callers set both
 * the list and the count. Each cell's container carries its entry as a tag, and one shared click
 * listener reads that tag and forwards the entry to the registered OnRegionClickListener.
 */
package com.welvezo.cvp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvezo.cvp.R;
import com.welvezo.cvp.entity.RegionList;

import java.util.ArrayList;
import java.util.List;

/**
 * GridView适配器
 */
public class RegionGridAdapter extends BaseAdapter {
    Context context;
    LayoutInflater inflater;
    private List<RegionList> regions = new ArrayList<RegionList>();
    /**
     * This is what getCount reports. It must not exceed the list size, because getView and getItem
     * index the list by position.
     */
    private int count = 0;
    private OnRegionClickListener onRegionClickListener = null;

    public RegionGridAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * 设置区域显示数量
     */
    public void setCount(int count) {
        // For example, setCount(2) with five regions shows only the first two. Each call triggers
        // a rebind.
        this.count = count;
        notifyDataSetChanged();
    }

    /**
     * Replaces the list reference and triggers a rebind. The count is left unchanged, so callers
     * update it separately.
     */
    public void setRegions(List<RegionList> regions) {
        this.regions = regions;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Object getItem(int position) {
        return regions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The entry is read before the view is prepared, so a position beyond the list fails here.
        RegionList item = regions.get(position);
        RegionGridHolder holder = null;
        if (convertView == null) {
            holder = new RegionGridHolder();
            convertView = inflater.inflate(R.layout.item_remind_citys_choose, null);
            holder.label = (TextView) convertView.findViewById(R.id.tv_city_name);
            holder.container = (LinearLayout) convertView.findViewById(R.id.ll_city_name);
            convertView.setTag(holder);
        } else {
            holder = (RegionGridHolder) convertView.getTag();
        }

        holder.label.setText(item.getComments());
        // Tagging the container lets the single shared listener recover the entry without a
        // separate closure for each cell.
        holder.container.setTag(item);
        holder.container.setOnClickListener(itemClickListener);
        return convertView;
    }

    /**
     * One listener instance serves every cell. It reads the callback at tap time, so
     * setOnRegionClickListener must have been called before the first tap.
     */
    View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            RegionList item = (RegionList) v.getTag();
            onRegionClickListener.onRegionClick(v, item);
        }
    };

    public interface OnRegionClickListener {
        public void onRegionClick(View view, RegionList item);
    }

    public void setOnRegionClickListener(OnRegionClickListener onRegionClickListener) {
        this.onRegionClickListener = onRegionClickListener;
    }

    /**
     * Caches the label and the clickable container of a cell.
     */
    private class RegionGridHolder {
        TextView label;
        LinearLayout container;
    }

}
