/*
 * Shows each string of an array as one ListView row containing a single TextView, with rows
 * recycled through a view holder. The array is set once in the constructor and never replaced.
 */
package com.welvezo.cvp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvezo.cvp.R;
import com.welvezo.cvp.util.TextTool;

/**
 * 问诊详情 ： 对话listView
 */
public class AskDoctorDetailAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private String[] details;

    public AskDoctorDetailAdapter(Context context, String[] details) {
        super();
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.details = details;
    }

    @Override
    public int getCount() {
        // details must be non-null. Its length fixes the row count, since the field is only
        // assigned in the constructor.
        return details.length;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // getItem returns null and getItemId returns 0 for every row, so callers index into the
        // array themselves.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        AskDoctorDetailViewHolder holder = null;
        if (convertView == null) {
            holder = new AskDoctorDetailViewHolder();
            convertView = inflater.inflate(R.layout.adapter_ask_doc_detail, parent, false);

            holder.contentText = (TextView) convertView.findViewById(R.id.tv_ask_detail_content);

            convertView.setTag(holder);
        } else {
            holder = (AskDoctorDetailViewHolder) convertView.getTag();
        }

        // Because getCount is details.length, ListView positions stay inside the array. If the
        // check ever fails, the row keeps whatever text it had before.
        if (TextTool.isIndexValid(position, details)) {
            holder.contentText.setText(details[position]);
        }

        return convertView;
    }

    private class AskDoctorDetailViewHolder {
        TextView contentText;
    }
}
