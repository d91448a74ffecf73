/*
 * Shows a titleless dialog fragment that lists strings from a List, marks the row at selectedIndex
 * with a visible icon, and can offer an add row at the bottom. Callers set items, listeners, title
 * and add-row visibility before it is shown, because onCreateView reads them once to configure the
 * title bar, the separator line and the bottom row. Tapping a row records it as selected, reports
 * the position and dismisses. Tapping the add row calls the add listener or, when there is none,
 * starts AssociateBabyActivity for a result with request code 0 from this fragment.
 */
package com.welvezo.cvp.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welvezo.cvp.R;
import com.welvezo.cvp.activity.login.AssociateBabyActivity;

import java.util.List;

/**
 * 弹出选择菜单（带选中标记与添加按钮）
 */
public class WishPopWindow3 extends DialogFragment {

    private ListView contentList;
    private LinearLayout titleLayout;
    private FrameLayout line;
    private TextView titleView;
    private LinearLayout bottomLayout;
    private String title;
    private List<String> items;
    private boolean showTitle;
    /**
     * Row that shows the icon; 0 marks the first row until setSelectedIndex or a tap changes it.
     */
    private int selectedIndex = 0;
    private OnItemSelectListener selectListener;
    private OnAddClickListener addListener = null;
    private Context context;
    /**
     * The add row is shown by default; setShowAddButton(false) hides it.
     */
    private boolean showAddButton = true;

    public void setShowAddButton(boolean bShow){
        this.showAddButton = bShow;
    }

    /**
     * No range check: an index outside 0 to size minus 1 simply marks no row.
     */
    public void setSelectedIndex(int index){
        selectedIndex = index;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_wish_ppw_main, container, false);
        titleLayout = (LinearLayout) view.findViewById(R.id.title_layout);
        titleView = (TextView) view.findViewById(R.id.pop_title);
        bottomLayout= (LinearLayout) view.findViewById(R.id.bottom_layout);
        line = (FrameLayout) view.findViewById(R.id.fl_line);

        contentList = (ListView) view.findViewById(R.id.pop_content);
        // items should be set before the view is created. A null list is treated as empty here,
        // as in getCount.
        if(items != null && items.size() > 4){
            // Reached with more than four items: 5 items hide the separator line, while 4 or fewer
            // show it.
            line.setVisibility(View.GONE);
        }else{
            line.setVisibility(View.VISIBLE);
        }

        if(!showAddButton){
            bottomLayout.setVisibility(View.GONE);
        }else {
            // The handler reads addListener when tapped, not now, so a listener set later still
            // takes effect.
            bottomLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(addListener == null) {
                        // The Intent uses the context stored by setItems, and the result is
                        // delivered to this fragment with request code 0.
                        startActivityForResult(new Intent(context, AssociateBabyActivity.class), 0);
                    }
                    else{
                        addListener.onAddClick();
                    }
                }
            });
        }

        if (!showTitle) {
            titleLayout.setVisibility(View.GONE);
        } else {
            titleView.setText(title);
        }

        contentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Stored before the callback and dismissal, so the field keeps the tapped row for
                // a later showing of this instance.
                selectedIndex = position;
                if(selectListener != null)
                    selectListener.onItemSelected(position);
                dismiss();
            }
        });
        SelectableItemAdapter adapter = new SelectableItemAdapter(getActivity());
        contentList.setAdapter(adapter);
        return view;
    }

    public WishPopWindow3 setTitle(String title){
        setTitleVisible(true);
        this.title = title;
        return this;
    }

    private WishPopWindow3 setTitleVisible(boolean bShow){
        this.showTitle = bShow;
        return this;
    }

    /**
     * Replaces both listeners; a null addListener makes the add row open AssociateBabyActivity
     * instead.
     */
    public WishPopWindow3 setItems(Context ctx, List<String> items, OnItemSelectListener selectListener, OnAddClickListener addListener){
        this.items = items;
        this.context = ctx;
        this.addListener = addListener;
        setSelectListener(selectListener);
        return this;
    }

    public WishPopWindow3 setSelectListener(OnItemSelectListener listener){
        this.selectListener = listener;
        return this;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);


        return dialog;
    }

    /**
     * Caches a row's label, icon and divider views in the row's tag.
     */
    private class DividerItemHolder
    {
        TextView title;
        ImageView icon;
        View divider;
    }

    public class SelectableItemAdapter extends BaseAdapter {

        Context context;

        LayoutInflater inflater;

        public SelectableItemAdapter(Context ct){
            this.context = ct;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // A null list gives zero rows, matching the separator check in onCreateView.
            return items == null ? 0 : items.size();
        }

        public String getItemName(int position) {
            return items.get(position);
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
            DividerItemHolder itemHolder = null;
            // No recycled row: inflate one and tag it with a new holder; otherwise reuse the
            // tagged holder.
            if(convertView == null){
                convertView = inflater.inflate(R.layout.list_item_pop_window_add, parent, false);
                itemHolder = new DividerItemHolder();
                itemHolder.title = (TextView) convertView.findViewById(R.id.tv_item);
                itemHolder.icon = (ImageView) convertView.findViewById(R.id.iv_item);
                itemHolder.divider = convertView.findViewById(R.id.view_line);
                convertView.setTag(itemHolder);
            }else{
                itemHolder = (DividerItemHolder)convertView.getTag();
            }

            itemHolder.title.setText(getItemName(position));
            // Visibility is set both ways on every bind because a recycled row may still show the
            // previous row's state.
            if(selectedIndex == position) {
                itemHolder.icon.setVisibility(View.VISIBLE);
            }else {
                itemHolder.icon.setVisibility(View.GONE);
            }
            // Row dividers need more than three items, one less than the separator threshold: with
            // 4 items both show, with 5 only the dividers, with 3 only the separator.
            if(items.size() > 3){
                itemHolder.divider.setVisibility(View.VISIBLE);
            }else{
                itemHolder.divider.setVisibility(View.GONE);
            }
            return convertView;
        }
    }

    public interface OnItemSelectListener{
        public void onItemSelected(int itemIndex);
    }

    public interface OnAddClickListener{
        public void onAddClick();
    }
}
