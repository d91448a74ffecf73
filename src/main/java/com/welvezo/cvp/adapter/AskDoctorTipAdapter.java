/*
 * Shows one reply tip in a one-row list, together with a like icon that changes image when tapped.
 * The tip is picked from a fixed array by the index given to the constructor. The text and the
 * click listener are set only when the row is first inflated. A recycled row is returned
 * unchanged, which works because the list only ever has that one row.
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
import com.welvezo.cvp.util.TextTool;

/**
 * 问诊详情 ： 对话后的提示建议listView
 */
public class AskDoctorTipAdapter extends BaseAdapter {

    /**
     * Fixed reply texts. The constructor's index selects which one is shown.
     */
    String[] tips = {"您好，一般体温在38.5度以下建议采取物理降温的办法，用温水擦浴或用退热贴。超过38.5度请在医生指引下用药或去医院就诊。",
            "你好，给宝宝多喂开水，注意保暖。体温38.5度以下可以物理降温，贴退热贴或温水擦浴。体温超过38.5度以上者可以给予退热药。若局部和全身反应较重应建议到医院进行诊治。",
            "你好，6周岁白破是必打的，你家孩子2012年打的应该是百白破。"};
    Context context;
    LayoutInflater inflater;

    /**
     * getCount always reports this value of 1, so only one row is ever built.
     */
    private int count = 1;  //一般只有一条建议
    /**
     * An index outside tips fails the guard in getView, leaving the text as inflated from the
     * layout.
     */
    private int tipIndex = 0;

    public AskDoctorTipAdapter(Context context, int index) {
        super();

        this.context = context;
        inflater = LayoutInflater.from(context);
        this.tipIndex = index;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        AskDoctorTipViewHolder holder = null;
        if (convertView == null) {
            holder = new AskDoctorTipViewHolder();
            convertView = inflater.inflate(R.layout.adapter_ask_doc_detail, parent, false);

            holder.contentText = (TextView) convertView.findViewById(R.id.tv_ask_detail_content);
            // The text is set only when the row is first inflated and comes from tips[tipIndex]. A
            // recycled row keeps its existing text.
            if (TextTool.isIndexValid(tipIndex, tips)) {
                holder.contentText.setText(tips[tipIndex]);
            }
            holder.likeIcon = (ImageView) convertView.findViewById(R.id.iv_item_ask_doc_details);
            // The position is stored as an Integer tag so the listener can read it back. With a
            // single row it is always 0.
            holder.likeIcon.setTag(position);
            // The listener is attached once per inflated row. Tapping swaps the icon to
            // icon_good_gray, and nothing in the adapter switches it back.
            holder.likeIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int index = (Integer) v.getTag();

                    // 更新点赞图标
                    ((ImageView)v).setImageResource(R.drawable.icon_good_gray);
                }
            });

            convertView.setTag(holder);
        } else {
            holder = (AskDoctorTipViewHolder) convertView.getTag();
        }

        // No rebinding happens for recycled rows, so the text and icon state stay as last set on
        // this view.
        return convertView;
    }

    private class AskDoctorTipViewHolder {
        TextView contentText;
        ImageView likeIcon;
    }
}
