/*
 * Shows a titleless dialog fragment listing the baby name of each ApptResultInfoModel in a List,
 * with a title bar only when a title was set. It reuses the main pop layout but always hides that
 * layout's bottom row. Callers chain setTitle and setItems or setListener before showing it;
 * onCreateView applies the title state once, while the adapter reads the outer list directly.
 * Tapping a row passes its position, an index into that same list, to the listener if present, and
 * then dismisses the dialog.
 */
package com.welvezo.cvp.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welvezo.cvp.R;
import com.welvezo.cvp.entity.ApptResultInfoModel;

import java.util.List;

/**
 * 弹出选择菜单（宝宝名称列表）
 */
public class WishPopWindow4 extends DialogFragment {

    private ListView contentList;
    private LinearLayout titleLayout;
    private TextView titleView;
    private LinearLayout bottomLayout;
    private String title;
    private List<ApptResultInfoModel> items;
    private boolean showTitle;
    private OnItemSelectListener listener;
    private Context context;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_wish_ppw_main, container, false);
        titleLayout = (LinearLayout) view.findViewById(R.id.title_layout);
        titleView = (TextView) view.findViewById(R.id.pop_title);
        bottomLayout= (LinearLayout) view.findViewById(R.id.bottom_layout);
        // The shared layout's bottom row is hidden unconditionally, and this class attaches no
        // handler to it.
        bottomLayout.setVisibility(View.GONE);
        // showTitle starts false and only setTitle sets it, so otherwise the title bar is hidden.
        if (!showTitle) {
            titleLayout.setVisibility(View.GONE);
        } else {
            titleView.setText(title);
        }

        contentList = (ListView) view.findViewById(R.id.pop_content);
        contentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(listener != null) {
                    listener.onItemSelected(position);
                }
                // Dismissal happens on every tap, with or without a listener.
                dismiss();
            }
        });
        // The adapter gets the activity's context, not the ctx from setItems.
        BabyNameAdapter adapter = new BabyNameAdapter(getActivity());
        contentList.setAdapter(adapter);
        return view;
    }

    public WishPopWindow4 setTitle(String title){
        setTitleVisible(true);
        this.title = title;
        return this;
    }

    private WishPopWindow4 setTitleVisible(boolean bShow){
        this.showTitle = bShow;
        return this;
    }

    /**
     * Replaces any earlier listener; the list is kept by reference, not copied.
     */
    public WishPopWindow4 setItems(Context ctx, List<ApptResultInfoModel> items, OnItemSelectListener listener){
        this.items = items;
        this.context = ctx;
        setListener(listener);
        return this;
    }

    public WishPopWindow4 setListener(OnItemSelectListener listener){
        this.listener = listener;
        return this;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Removes the dialog window's own title area before content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);


        return dialog;
    }

    /**
     * Caches the row's TextView in its tag so recycled rows skip findViewById.
     */
    private class ViewHolder
    {
        TextView title;
    }

    public class BabyNameAdapter extends BaseAdapter{

        Context context;

        LayoutInflater inflater;

        public BabyNameAdapter(Context ct){
            this.context = ct;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // A null list gives zero rows.
            return items == null ? 0 : items.size();
        }

        public String getItemName(int position) {
            // Each row shows getBabyName of the model at that position; the listener gets only the
            // index, so callers look the model up in their own list.
            return items.get(position).getBabyName();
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
            ViewHolder itemHolder = null;
            // No recycled row: inflate and tag a new holder; otherwise reuse the tagged one.
            if(convertView == null){
                convertView = inflater.inflate(R.layout.list_item_pop_window, parent, false);
                itemHolder = new ViewHolder();
                itemHolder.title = (TextView) convertView.findViewById(R.id.item_id);
                convertView.setTag(itemHolder);
            }else{
                itemHolder = (ViewHolder)convertView.getTag();
            }

            itemHolder.title.setText(getItemName(position));
            return convertView;
        }
    }

    public interface OnItemSelectListener{
        public void onItemSelected(int itemIndex);
    }
}
