/*
 * Lists IceBox entries, with each row showing the box name above a nested ListView of its test
 * points. On every bind getView builds a fresh IceBoxPointAdapter from the box's points and name.
 * setListViewHeight then sums the measured heights of all inner rows plus the dividers and fixes
 * that total as the inner list's layout height. As a result the nested list shows every row at
 * once instead of scrolling inside the outer list.
 */
package com.welvezo.cvp.activity.iamdoctor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welvezo.cvp.R;
import com.welvezo.cvp.entity.IceBox;

import java.util.List;

public class IceBoxAdapter extends BaseAdapter {
	private List<IceBox> boxes = null;
	private Context context;

	@Override
	public Object getItem(int position) {
		return getBox(position);
	}

	/**
	 * 构造函数
	 * 
	 * @param context
	 * @param boxes
	 *            冰箱列表
	 */
	public IceBoxAdapter(Context context, List<IceBox> boxes) {
		this.context = context;
		this.boxes = boxes;
	}

	/**
	 * 设置listview的高度
	 * 
	 * @param listView
	 *            要设置高度的listview
	 */
	public static void setListViewHeight(ListView listView) {
		// 获取listview的适配器
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			// 如果没有适配器，则什么都不做
			return;
		}

		// 计算所有子项的总高度
		int totalHeight = 0;
		// Each inner row is created without a recycled view and measured with spec 0, which is
		// MeasureSpec.UNSPECIFIED, so it reports its natural height.
		for (int i = 0, len = adapter.getCount(); i < len; i++) {
			View listViewItem = adapter.getView(i, null, listView);
			// 计算子项的高度
			listViewItem.measure(0, 0);
			// 统计所有子项的总高度
			totalHeight += listViewItem.getMeasuredHeight();
		}

		// Dividers sit only between rows. For example, 3 rows of 40px with a 2px divider give 120
		// + 2 * 2 = 124. An empty adapter gives a height of 0.
		LayoutParams params = listView.getLayoutParams();

		// listView.getDividerHeight()获取子项间分隔符的高度
		// params.height设置ListView完全显示需要的高度
		params.height = totalHeight + (listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1));
		listView.setLayoutParams(params);
	}

	@Override
	public int getCount() {
		return boxes.size();
	}

	public IceBox getBox(int position) {
		return boxes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		IceBox boxData = boxes.get(position);
		if (convertView == null) {
			holder = new ViewHolder();
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.lenlian_list_parent_item, null);
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
			holder.innerList = (ListView) convertView.findViewById(R.id.list_inner);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.nameView.setText(boxData.getName());

		// Creating a new inner adapter on every bind lets a recycled row switch to another box's
		// points.
		IceBoxPointAdapter adapter = new IceBoxPointAdapter(context,
				boxData.getPoints(), boxData.getName());
		holder.innerList.setAdapter(adapter);
		// 动态设置listview的高度
		setListViewHeight(holder.innerList);
		return convertView;
	}

	final static class ViewHolder {
		TextView nameView;
		ListView innerList;
	}
}
