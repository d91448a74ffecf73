/*
 * Shows a single-choice list of AppValue entries by paramValue, with a check icon visible only on
 * the row at selectedPosition. Neither setSelected nor setValues refreshes the view, so callers
 * follow them with notifyDataSetChanged.
 */
package com.welvezo.cvp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvezo.cvp.R;
import com.welvezo.cvp.entity.AppValue;

import java.util.ArrayList;
import java.util.List;

public class YuerMenuCheckAdapter extends BaseAdapter {

    private List<AppValue> values = null;
    private Context context;
    private int selectedPosition = 0;

    public YuerMenuCheckAdapter(Context context, List<AppValue> values, int selectedPosition) {
        this.context = context;
        this.values = values;
        this.selectedPosition = selectedPosition;
    }

    /**
     * Stores the position only; the icon moves on the next rebind.
     */
    public void setSelected(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    public int getCount() {
        return values.size();
    }

    @Override
    public Object getItem(int arg0) {
        return getValue(arg0);
    }

    public AppValue getValue(int position) {
        return values.get(position);
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public View getView(int arg0, View convertView, ViewGroup parent) {
        YuerMenuCheckHolder holder = null;
        if (convertView == null) {
            holder = new YuerMenuCheckHolder();
            convertView = LayoutInflater.from(context)
                    .inflate(R.layout.pop_yuer_menu_item2, null);
            holder.label = (TextView) convertView.findViewById(R.id.tv_dat);
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_dat);
            convertView.setTag(holder);
        } else {
            holder = (YuerMenuCheckHolder) convertView.getTag();
        }

        holder.label.setText(values.get(arg0).getParamValue());
        // Every bind sets the icon's visibility, so a recycled row does not carry over a check
        // from a previous position.
        if (arg0 == selectedPosition) {
            holder.icon.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the icon's space, so labels stay aligned across
            // checked and unchecked rows.
            holder.icon.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    /**
     * Replaces the list reference without notifying, so the row count and the contents change only
     * on the next rebind.
     */
    public void setValues(ArrayList<AppValue> values) {
        this.values = values;
    }

    /**
     * Caches the label and the check icon of a row.
     */
    static final class YuerMenuCheckHolder {
        TextView label;
        ImageView icon;
    }
}
