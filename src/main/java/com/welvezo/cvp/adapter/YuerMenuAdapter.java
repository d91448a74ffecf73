/*
 * Draws a menu of AppValue entries in which the row at selectedPosition gets a white background
 * and green text, while every other row gets a gray background and dark text. Row 0 is always
 * labelled "全部", whatever its entry holds. setSelected and setDefault only store a position, so
 * the caller must call notifyDataSetChanged to see the change.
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
import com.welvezo.cvp.entity.AppValue;

import java.util.List;

public class YuerMenuAdapter extends BaseAdapter {

    private List<AppValue> values = null;
    private Context context;
    /**
     * The position compared in getView to choose the highlighted style.
     */
    private int selectedPosition = 0;
    /**
     * Starts equal to the initial selection and is changed only by setDefault.
     */
    private int defaultPosition = 0;

    public YuerMenuAdapter(Context context, List<AppValue> values, int selectedPosition) {
        this.context = context;
        this.values = values;
        this.selectedPosition = selectedPosition;
        this.defaultPosition = selectedPosition;
    }

    /**
     * Does not refresh the list; a following notifyDataSetChanged is needed.
     */
    public void setSelected(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public void setDefault(int defaultPosition) {
        this.defaultPosition = defaultPosition;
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
        YuerMenuHolder holder = null;
        if (convertView == null) {
            holder = new YuerMenuHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.pop_yuer_menu_item1, null);
            holder.container = (LinearLayout) convertView.findViewById(R.id.ll_dat);
            holder.label = (TextView) convertView.findViewById(R.id.tv_dat);
            convertView.setTag(holder);
        } else {
            holder = (YuerMenuHolder) convertView.getTag();
        }
        // Both branches set the background and the text color, so a recycled row never keeps
        // another row's highlight.
        if (selectedPosition == arg0) {
            holder.container.setBackgroundColor(0xffffffff);
            holder.label.setTextColor(0xff93d46f);
        } else {
            holder.container.setBackgroundColor(0xffebebeb);
            holder.label.setTextColor(0xff333333);
        }
        // For example, with four values the rows read "全部" followed by the paramValue of entries
        // 1, 2 and 3. The paramValue of entry 0 is never shown.
        if (arg0 == 0){
            holder.label.setText("全部");
        }else {
            holder.label.setText(values.get(arg0).getParamValue());
        }

        return convertView;
    }

    /**
     * Caches the container and the label of a row.
     */
    static final class YuerMenuHolder {
        LinearLayout container;
        TextView label;
    }
}
