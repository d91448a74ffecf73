/*
 * Shows a list of strings, one per row, in the tv_dat view of pop_yuer_item. getItem and getText
 * return the same string by position.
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

public class YuerItemAdapter extends BaseAdapter {

    private List<String> items = null;
    private Context context;

    public YuerItemAdapter(Context context, List<String> items) {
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

    public String getText(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public View getView(int arg0, View convertView, ViewGroup parent) {
        YuerItemHolder holder = null;
        if (convertView == null) {
            holder = new YuerItemHolder();
            // Inflated once per new row with a null parent. Later binds reuse the view through the
            // holder in its tag.
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.pop_yuer_item, null);
            holder.label = (TextView) convertView.findViewById(R.id.tv_dat);
            convertView.setTag(holder);
        } else {
            holder = (YuerItemHolder) convertView.getTag();
        }

        // The text is rewritten on every bind, so a recycled row shows only its current string.
        holder.label.setText(items.get(arg0));

        return convertView;
    }

    /**
     * Caches the row's label.
     */
    static final class YuerItemHolder {
        TextView label;
    }
}
