/*
 * Lists exchange records, one per row. Each row shows the record's action, its time, the remaining
 * balance after a "余额:" prefix, and the change amount as text. The record list is passed in once
 * through the constructor and must be non-null.
 */
package com.welvezo.cvp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvezo.cvp.R;
import com.welvezo.cvp.entity.RecExchange;

import java.util.List;

/**
 * 积分兑换记录适配器
 */
public class RecExchangeAdapter extends BaseAdapter {
    private List<RecExchange> records = null;
    private Context context;

    public RecExchangeAdapter(Context context, List<RecExchange> records) {
        this.context = context;
        this.records = records;
    }

    @Override
    public int getCount() {
        // The list is read directly, so a null list would fail here.
        return records.size();
    }

    @Override
    public Object getItem(int arg0) {
        return getRecord(arg0);
    }

    public RecExchange getRecord(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public View getView(int arg0, View convertView, ViewGroup parent) {
        // Fetching the record first means an out-of-range position fails before any view work is
        // done.
        RecExchange item = records.get(arg0);
        RecExchangeHolder holder = null;
        if (convertView == null) {
            holder = new RecExchangeHolder();
            convertView = LayoutInflater.from(context)
                    .inflate(R.layout.item_rec_exchange, null);
            holder.action = (TextView) convertView.findViewById(R.id.action);
            holder.time = (TextView) convertView.findViewById(R.id.time);
            holder.remain = (TextView) convertView.findViewById(R.id.remain);
            holder.exchange = (TextView) convertView.findViewById(R.id.exchange);
            convertView.setTag(holder);
        } else {
            holder = (RecExchangeHolder) convertView.getTag();
        }

        holder.action.setText(item.getAction());
        holder.time.setText(item.getTime());
        // Only the balance gets a label prefix; the other fields are shown as they are.
        holder.remain.setText("余额:" + item.getRemain());
        // Concatenating with "" turns the value into a String, so setText shows it as text. If the
        // value were an int passed directly, setText(int) would treat it as a resource id.
        holder.exchange.setText(item.getChange() + "");

        return convertView;
    }

    /**
     * Caches the four text views of a row between binds.
     */
    static final class RecExchangeHolder {
        public TextView remain;
        public TextView exchange;
        public TextView time;
        public TextView action;
    }
}
