/*
 * Shows a titleless dialog fragment that lists an array of strings, with a title bar only when a
 * title was set. Callers chain setTitle and setItems or setListener before showing it;
 * onCreateView reads the title state once when it builds the view, while the inner adapter reads
 * the outer items array directly. Tapping a row passes its position, which is also its index in
 * items, to the listener if one is set, and then always dismisses the dialog.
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

/**
 * 弹出选择菜单
 */
public class WishPopWindow extends DialogFragment {

    private ListView contentList;
    private LinearLayout titleLayout;
    private TextView titleView;
    private LinearLayout bottomLayout;
    private String title;
    private String[] items;
    private boolean showTitle;
    private OnItemSelectListener listener;
    private Context context;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_wish_pop_window, container, false);
        titleLayout = (LinearLayout) view.findViewById(R.id.title_layout);
        titleView = (TextView) view.findViewById(R.id.pop_title);
        bottomLayout= (LinearLayout) view.findViewById(R.id.bottom_layout);
        // showTitle starts false and only setTitle turns it on, so without setTitle the title bar
        // is hidden.
        if (!showTitle) {
            titleLayout.setVisibility(View.GONE);
        } else {
            titleView.setText(title);
        }

        contentList = (ListView) view.findViewById(R.id.pop_content);
        contentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(listener != null)
                    listener.onItemSelected(position);
                dismiss();
            }
        });
        // The adapter gets the activity's context, not the ctx stored by setItems.
        PopItemAdapter adapter = new PopItemAdapter(getActivity());
        contentList.setAdapter(adapter);
        return view;
    }

    public WishPopWindow setTitle(String title){
        setTitleVisible(true);
        this.title = title;
        return this;
    }

    /**
     * Private, and setTitle is its only caller, so once a title is set the title bar stays visible
     * for this instance.
     */
    private WishPopWindow setTitleVisible(boolean bShow){
        this.showTitle = bShow;
        return this;
    }

    /**
     * Replaces any listener set earlier; passing null removes it, and taps then only dismiss.
     */
    public WishPopWindow setItems(Context ctx, String[] items, OnItemSelectListener listener){
        this.items = items;
        this.context = ctx;
        setListener(listener);
        return this;
    }

    public WishPopWindow setListener(OnItemSelectListener listener){
        this.listener = listener;
        return this;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Drops the default title area of the dialog window; the platform requires this before
        // content is added, which is why it happens as the dialog is created.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);


        return dialog;
    }

    /**
     * Caches the row's TextView in the row's tag so recycled rows skip findViewById.
     */
    private class ViewHolder
    {
        TextView title;
    }

    public class PopItemAdapter extends BaseAdapter{

        Context context;

        LayoutInflater inflater;

        public PopItemAdapter(Context ct){
            this.context = ct;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // A null array yields zero rows instead of an exception.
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
            ViewHolder itemHolder = null;
            // No recycled row: inflate one and tag it with a new holder; otherwise reuse the
            // holder stored in the tag.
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
