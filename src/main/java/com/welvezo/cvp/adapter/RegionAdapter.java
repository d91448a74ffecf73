/*
 * Shows RegionModel entries by name, one per row, using the layout_region layout. The adapter
 * starts empty, and setRegions supplies or replaces the list and redraws.
 */
package com.welvezo.cvp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvezo.cvp.R;
import com.welvezo.cvp.entity.RegionModel;

import java.util.List;

public class RegionAdapter extends BaseAdapter {
    Context context;
    LayoutInflater inflater;
    List<RegionModel> regions;

    public RegionAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Keeps the given list itself and asks the view to rebind. Passing null shows zero rows.
     */
    public void setRegions(List<RegionModel> regions) {
        this.regions = regions;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A missing list counts as zero rows.
        return regions == null ? 0 : regions.size();
    }

    @Override
    public Object getItem(int position) {
        return getRegion(position);
    }

    public RegionModel getRegion(int position) {
        return regions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RegionHolder holder = null;
        if (convertView == null) {
            // Inflates with the parent but without attaching, so the parent's layout params apply
            // to the row.
            convertView = inflater.inflate(R.layout.layout_region, parent, false);
            
            holder = new RegionHolder();
            holder.label = (TextView) convertView.findViewById(R.id.name);
            convertView.setTag(holder);
        } else {
            holder = (RegionHolder) convertView.getTag();
        }

        // Goes through getRegion, so getItem and the label read the same entry.
        RegionModel item = getRegion(position);
        holder.label.setText(item.getName());

        return convertView;
    }

    private class RegionHolder {
        TextView label;
    }

}
