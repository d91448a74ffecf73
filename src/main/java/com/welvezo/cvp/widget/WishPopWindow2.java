/*
 * Shows a titleless dialog fragment that lists strings on a white rounded background, filling its
 * parent with no margins or padding. onCreateView builds the view once: it hides or fills the
 * title bar from showTitle and title, restyles the root layout, and attaches an adapter that reads
 * the outer items array and selectedIndex directly. Each row shows its string centered in the
 * app_theme_green_color colour beside a radio icon view; a tap reports the position to the
 * listener if one is set and then dismisses the dialog.
 */
package com.welvezo.cvp.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welvezo.cvp.R;

/**
 * 弹出选择菜单（白色圆角背景）
 */
public class WishPopWindow2 extends DialogFragment {

    private ListView contentList;
    private LinearLayout titleLayout;
    private TextView titleView;
    private LinearLayout bottomLayout;
    private String title;
    private String[] items;
    private boolean showTitle;
    private int selectedIndex;
    private OnItemSelectListener listener;
    private Context context;
    private LinearLayout rootLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_wish_pop_window, container, false);
        titleLayout = (LinearLayout) view.findViewById(R.id.title_layout);
        titleView = (TextView) view.findViewById(R.id.pop_title);
        bottomLayout= (LinearLayout) view.findViewById(R.id.bottom_layout);
        // showTitle defaults to false, so the title bar is hidden unless the field is set.
        if (!showTitle) {
            titleLayout.setVisibility(View.GONE);
        } else {
            titleView.setText(title);
        }

        rootLayout = (LinearLayout) view.findViewById(R.id.ll_ppw_wish2);
        // Unlike WishPopWindow, this sets the background here, using the inflated view's context.
        rootLayout.setBackgroundDrawable(view.getContext().getResources().getDrawable(R.drawable.shape_common_cornor_white));
        // MATCH_PARENT in both directions with zero margins and padding lets the rounded
        // background span its parent with no inset.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.setMargins(0,0,0,0);
        rootLayout.setLayoutParams(layoutParams);
        rootLayout.setPadding(0, 0, 0, 0);


        contentList = (ListView) view.findViewById(R.id.pop_content);
        contentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(listener != null)
                    listener.onItemSelected(position);
                dismiss();
            }
        });
        // Built with the activity context; the adapter reads the outer fields, so no data is
        // passed in.
        IconItemAdapter adapter = new IconItemAdapter(getActivity());
        contentList.setAdapter(adapter);
        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Removes the dialog window's own title area before any content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        return dialog;
    }

    /**
     * Holds a row's label and icon views in the row's tag so recycled rows skip findViewById.
     */
    private class IconItemHolder
    {
        TextView title;
        ImageView icon;
    }

    public class IconItemAdapter extends BaseAdapter {

        Context context;

        LayoutInflater inflater;

        public IconItemAdapter(Context ct){
            this.context = ct;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // A null array gives zero rows.
            return items == null ? 0 : items.length;
        }

        public String getItemName(int position) {
            return items[position];
        }

        @Override
        public Object getItem(int position) {
            return getItemName(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            IconItemHolder itemHolder = null;
            // No recycled row: inflate one and tag it with a new holder; otherwise read the holder
            // back from the tag.
            if(convertView == null){
                convertView = inflater.inflate(R.layout.list_item_associate_ppw, parent, false);
                itemHolder = new IconItemHolder();
                itemHolder.title = (TextView) convertView.findViewById(R.id.tv_item_ppw);
                itemHolder.icon = (ImageView) convertView.findViewById(R.id.iv_item_ppw);
                convertView.setTag(itemHolder);
            }else{
                itemHolder = (IconItemHolder)convertView.getTag();
            }

            itemHolder.title.setText(getItemName(position));
            // Gravity and colour are applied on every bind, so recycled and fresh rows look the
            // same.
            itemHolder.title.setGravity(Gravity.CENTER);
            itemHolder.title.setTextColor(context.getResources().getColor(R.color.app_theme_green_color));
            // The icon view is hidden on every bind; the drawable below is still chosen per row.
            itemHolder.icon.setVisibility(View.GONE);
            // selectedIndex starts at 0, so row 0 gets the selected radio drawable and every other
            // row the unselected one.
            if (position == selectedIndex) {
                itemHolder.icon.setImageResource(R.drawable.icon_radio_select);
            }else {
                itemHolder.icon.setImageResource(R.drawable.icon_radio_unselect);
            }
            return convertView;
        }
    }

    public interface OnItemSelectListener{
        public void onItemSelected(int itemIndex);
    }
}
