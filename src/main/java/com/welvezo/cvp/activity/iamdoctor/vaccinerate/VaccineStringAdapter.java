/*
 * Shows a list of plain strings as rows, one text view per row. Each row layout is inflated once,
 * and its text view is cached in a holder kept as the view's tag, so recycled rows only need their
 * text reset.
 */
package com.welvezo.cvp.activity.iamdoctor.vaccinerate;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvezo.cvp.R;

import java.util.List;

public class VaccineStringAdapter extends BaseAdapter
{

    private Context context = null;

    private List<String> items = null;

    final static class VaccineStringViewHolder
    {

        TextView nameText;
    }

    @Override
    public Object getItem(int position)
    {
        return getItemAt(position);
    }

    public VaccineStringAdapter(Context context, List<String> items)
    {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount()
    {
        // Exactly one row per string, with no extra trailing row.
        return (items.size());
    }

    public String getItemAt(int position)
    {
        return items.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        VaccineStringViewHolder holder = null;
        if (convertView == null)
        {
            holder = new VaccineStringViewHolder();
            convertView = LayoutInflater.from(this.context).inflate(R.layout.adapter_text_normal, null);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
            convertView.setTag(holder);
        } else
        {
            holder = (VaccineStringViewHolder) convertView.getTag();
        }

        // The position must be below items.size(), or the list lookup throws.
        String item = items.get(position);

        holder.nameText.setText(item);

        return convertView;
    }
}
