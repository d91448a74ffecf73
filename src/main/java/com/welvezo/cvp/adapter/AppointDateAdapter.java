/*
 * Binds a list of VaccreServeInfo1 entries to ListView rows, each showing a start~end time span
 * and a remaining count. Each row is styled as selected, full (nothing remaining) or open. The
 * caller sets the selected position with setSelectedPosition. The adapter does not redraw itself
 * when the selection changes, so rows only pick up a new selection when getView runs again. Rows
 * are recycled through a view holder kept in each row's tag.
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
import com.welvezo.cvp.entity.VaccreServeInfo1;

import java.util.List;

/**
 * 预约时间段 listView adapter
 */
public class AppointDateAdapter extends BaseAdapter {
    /**
     * -1 means no row is selected, because getView compares this value against positions that
     * start at 0.
     */
    private int selectedPosition = -1;	//标记选中的position

    @Override
	public Object getItem(int arg0) {
		// Delegates to getServeInfo, so an out-of-range position throws just as List.get does.
		return getServeInfo(arg0);
	}

	LayoutInflater inflater;
	List<VaccreServeInfo1> items;
	Context context;

	public AppointDateAdapter(Context context, List<VaccreServeInfo1> models) {
		super();
		this.items = models;
		this.context = context;
		inflater = LayoutInflater.from(this.context);
	}

    /** 获取选中的item position */
    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

	@Override
	public int getCount() {
		// A null list counts as 0 rows, so the ListView shows nothing. getServeInfo and getView
		// still read the list directly.
		return items == null ? 0 : items.size();
	}

	public VaccreServeInfo1 getServeInfo(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		AppointDateViewHolder holder = null;
		if (convertView == null) {
			holder = new AppointDateViewHolder();
			// Inflated with a null parent, so the parent's layout params are not applied to the
			// row root.
			convertView = inflater.inflate(
					R.layout.adapter_appoint_date_parent2_new, null);
            holder.rootLayout = (LinearLayout) convertView.findViewById(R.id.ll_root);
			holder.timeText = (TextView) convertView
					.findViewById(R.id.tv_apt_date_time);
            holder.remainNumText = (TextView) convertView.findViewById(R.id.tv_remain_num);
			holder.remainHint1Text = (TextView) convertView.findViewById(R.id.tv_remain_hint_1);
            holder.remainHint2Text = (TextView) convertView.findViewById(R.id.tv_remain_hint_2);
			convertView.setTag(holder);
		} else {
			holder = (AppointDateViewHolder) convertView.getTag();
		}
		// For example, a start of "08:00" and an end of "09:00" show as "08:00~09:00".
		holder.timeText.setText(
                items.get(position).getStartTime() + "~" + items.get(position).getEndTime());
        // getCount here is a String (it is checked with isEmpty below), so setText shows it as
        // plain text rather than treating it as a resource id.
        holder.remainNumText.setText(items.get(position).getCount());
        // The selected style is checked first, so a selected row is white on green even when its
        // remaining count is zero.
        if (selectedPosition == position) {
            // 选中状态
            holder.rootLayout.setBackgroundResource(R.drawable.bg_corners_green);
            holder.timeText.setTextColor(0xffffffff);
            holder.remainNumText.setTextColor(0xffffffff);
            holder.remainHint1Text.setTextColor(0xffffffff);
            holder.remainHint2Text.setTextColor(0xffffffff);
        } else {
            // Null, empty, or a parsed value of 0 or less counts as full. A non-numeric string
            // makes Integer.parseInt throw NumberFormatException.
            if (items.get(position).getCount() == null
                    || items.get(position).getCount().isEmpty()
                    || Integer.parseInt(items.get(position).getCount()) <= 0) {
                // 无剩余可预约数量
                holder.rootLayout.setBackgroundResource(R.drawable.bg_corners_gray_empty);
                // Every branch sets all four text colors and the background, because a recycled
                // row otherwise keeps the colors of its previous position.
                holder.timeText.setTextColor(0xff333333);   // #333333
                holder.remainNumText.setTextColor(0xff999999);// #999999
                holder.remainHint1Text.setTextColor(0xff999999);// #999999
                holder.remainHint2Text.setTextColor(0xff999999);// #999999
            } else {
                // 可预约状态
                holder.rootLayout.setBackgroundResource(R.drawable.bg_corners_green_empty);
                holder.timeText.setTextColor(0xff333333);   // #333333
                holder.remainNumText.setTextColor(context.getResources().getColor(R.color.app_theme_green_color));
                holder.remainHint1Text.setTextColor(0xff999999);// #999999
                holder.remainHint2Text.setTextColor(0xff999999);// #999999
            }
        }
		return convertView;
	}

	/**
	 * Caches the row's child views so findViewById runs only when a row is first inflated.
	 */
	private class AppointDateViewHolder {
        LinearLayout rootLayout;
		TextView timeText;
        TextView remainNumText;
        TextView remainHint1Text;
        TextView remainHint2Text;
	}
}
