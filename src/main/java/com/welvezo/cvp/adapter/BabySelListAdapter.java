/*
 * Shows a list of BabySelListActivity.BabySelItem entries by each item's baby name. getSelection
 * and getItem expose entries by position, so a click handler can obtain the chosen entry. Rows are
 * recycled through a holder stored in the view tag.
 */
package com.welvezo.cvp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvezo.cvp.R;
import com.welvezo.cvp.activity.main.BabySelListActivity;

import java.util.List;

/**
 * 选择宝宝的 ListView adapter
 */
public class BabySelListAdapter extends BaseAdapter {

	@Override
	public Object getItem(int arg0) {
		return getSelection(arg0);
	}

    private List<BabySelListActivity.BabySelItem> selections = null;
    private Context context;

    public BabySelListAdapter(Context mContext, List<BabySelListActivity.BabySelItem> selections) {
        this.context = mContext;
        this.selections = selections;
    }

	@Override
	public int getCount() {
		// The list must be non-null and is read directly, so later changes show after a refresh.
		return selections.size();
	}

    /**
     * Returns the entry at that index. An out-of-range index throws, just as List.get does.
     */
    public BabySelListActivity.BabySelItem getSelection(int index) {
		return selections.get(index);
	}

	@Override
	public long getItemId(int index) {
		// The row id is simply the position.
		return index;
	}

	@Override
	public View getView(int index, View convertView, ViewGroup parent) {
        // The entry is fetched before any view work, so a bad index fails before a row is
        // inflated.
        BabySelListActivity.BabySelItem selection = selections.get(index);
		final BabySelListViewHolder holder;
		if (convertView == null) {
			holder = new BabySelListViewHolder();
			convertView = LayoutInflater.from(this.context).inflate(
					R.layout.layout_vac_baby_item, null);

			holder.titleText = (TextView) convertView.findViewById(R.id.title);
			convertView.setTag(holder);
		} else {
			holder = (BabySelListViewHolder) convertView.getTag();
		}

		// Set on every call, so a recycled row always shows the name for its current position.
		holder.titleText.setText(selection.baby.getBaby().getName());

		return convertView;
	}
	
    /**
     * Static, so each holder holds no reference to the adapter.
     */
    static final class BabySelListViewHolder {
		TextView titleText;
	}
}
