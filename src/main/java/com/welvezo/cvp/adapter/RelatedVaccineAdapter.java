/*
 * Shows a list of strings, one per row, in the adapter_related_vacc layout. The row view and its
 * child lookup are obtained through CommonViewHolder.get, which is given the convert view and the
 * parent for reuse.
 */
package com.welvezo.cvp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvezo.cvp.R;
import com.welvezo.cvp.util.CommonViewHolder;
import com.welvezo.cvp.util.TextTool;

import java.util.List;

/**
 * 关联疫苗的listview的适配器
 */
public class RelatedVaccineAdapter extends BaseAdapter {
    private Context context;
    private List<String> items;

    public RelatedVaccineAdapter(Context context, List<String> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // The list must be non-null, because its size is read directly.
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Receives the layout, the position, the convert view and the parent, and returns the
        // holder from which both the text view and the row view are read.
        CommonViewHolder holder = CommonViewHolder.get(context,
                R.layout.adapter_related_vacc, position, convertView, parent);

        TextView tvItem = (TextView) holder.findView(R.id.tv_related_vac_item);

        // Empty entries clear the text, so a recycled view shows nothing.
        if (TextTool.isNotEmpty(items.get(position))) {
            tvItem.setText(items.get(position));
        } else {
            tvItem.setText("");
        }

        // Returns the holder's view, not convertView, which this method never assigns.
        return holder.getItemView();
    }

}
