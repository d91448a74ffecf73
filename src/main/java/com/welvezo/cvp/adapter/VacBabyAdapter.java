/*
 * Shows a list of strings, one per row, in the title view of layout_vac_baby_item. getItem and
 * getText both return the string at the given position.
 */
package com.welvezo.cvp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvezo.cvp.R;

import java.util.List;

public class VacBabyAdapter extends BaseAdapter {

    private List<String> items = null;
    private Context context;

    public VacBabyAdapter(Context context, List<String> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // The list must be non-null, because its size is read directly.
        return items.size();
    }

    @Override
    public Object getItem(int arg0) {
        return getText(arg0);
    }

    public String getText(int id) {
        return items.get(id);
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public View getView(int arg0, View convertView, ViewGroup parent) {
        // The string is read first, so an invalid position fails before any inflating is done.
        String content = items.get(arg0);
        VacBabyHolder holder = null;
        if (convertView == null) {
            holder = new VacBabyHolder();
            // Inflated with a null parent, so the root layout params of the layout file are not
            // applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_vac_baby_item, null);
            holder.label = (TextView) convertView.findViewById(R.id.title);
            convertView.setTag(holder);
        } else {
            holder = (VacBabyHolder) convertView.getTag();
        }

        holder.label.setText(content);

        return convertView;
    }

    /**
     * Caches the row's title view between binds.
     */
    static final class VacBabyHolder {
        TextView label;
    }
}
