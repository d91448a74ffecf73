/*
 * Shows a list of MomMainType menu entries by name. Entries whose status flag is true get the
 * green rounded background and green text, and all other entries get the gray background and dark
 * text. The list is kept by reference, so a caller can flip status flags and call
 * notifyDataSetChanged to restyle the rows.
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
import com.welvezo.cvp.entity.MomMainType;

import java.util.List;

public class MomMenuAdapter extends BaseAdapter {

    private List<MomMainType> menus = null;
    private Context context;

    public MomMenuAdapter(Context context, List<MomMainType> menus) {
        this.context = context;
        this.menus = menus;
    }

    @Override
    public int getCount() {
        // The list must be non-null, because its size is read directly here.
        return menus.size();
    }

    @Override
    public Object getItem(int arg0) {
        return getMenu(arg0);
    }

    public MomMainType getMenu(int position) {
        return menus.get(position);
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public View getView(int arg0, View convertView, ViewGroup parent) {
        MomMenuHolder holder = null;
        // The layout is inflated only for a new row, and its views are cached in the holder that
        // is stored as the view's tag.
        if (convertView == null) {
            holder = new MomMenuHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.pop_momschool_menu_item1, null);
            holder.container = (LinearLayout) convertView.findViewById(R.id.ll_dat);
            holder.label = (TextView) convertView.findViewById(R.id.tv_dat);
            convertView.setTag(holder);
        }
        else {
            holder = (MomMenuHolder) convertView.getTag();
        }
        MomMainType item = menus.get(arg0);
        // Both branches set the background and the text color, so a recycled row never keeps the
        // style of the entry it showed before.
        if (item.getIsstatus()) {
            holder.container.setBackgroundResource(R.drawable.bg_corners_green_white2);
            holder.label.setTextColor(0xff93d46f);
        }
        else {
            holder.container.setBackgroundResource(R.drawable.bg_corners_gray);
            holder.label.setTextColor(0xff333333);
        }
        holder.label.setText(item.getName());

        return convertView;
    }

    /**
     * Holds the row container and its label between binds.
     */
    static final class MomMenuHolder {
        LinearLayout container;
        TextView label;
    }
}
