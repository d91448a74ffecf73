/*
 * Lays out one IceBox's test points two per row, with each half showing a point name and its
 * temperature. getCount returns the number of pairs rounded up. getView maps row r to points 2r
 * and 2r+1 and hides the second half when no point is left for it. bindTemperature colors each
 * reading by comparing it with that point's alert and warning bounds. The box name given to the
 * constructor decides whether every row gets the 低温 backgrounds.
 */
package com.welvezo.cvp.activity.iamdoctor;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvezo.cvp.R;
import com.welvezo.cvp.entity.IceBoxPoint;

import java.util.List;

public class IceBoxPointAdapter extends BaseAdapter {

	private List<IceBoxPoint> points = null;
	private Context context;
	private String boxName;// 冰箱名称 用来区分常温还是低温背景颜色

	@Override
	public Object getItem(int position) {
		return getPoint(position);
	}

	/**
	 * 构造函数
	 */
	public IceBoxPointAdapter(Context context, List<IceBoxPoint> points,
			String boxName) {
		this.context = context;
		this.points = points;
		this.boxName = boxName;
	}

	// 每行显示两个测试点
	@Override
	public int getCount() {
		// For example, 5 points give 5 / 2 = 2 rows plus 1 for the remainder, so 3 rows; 4 points
		// give exactly 2 rows.
		int size = points.size() / 2;
		if (points.size() % 2 != 0)
			size += 1;

		return size;
	}

	/**
	 * This indexes the flat point list directly, not by row.
	 */
	public IceBoxPoint getPoint(int position) {
		return points.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		IceBoxPoint pointData = points.get(position * 2);
		if (convertView == null) {
			holder = new ViewHolder();
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.lenlian_list_inner_item,
					null);
			holder.name1 = (TextView) convertView.findViewById(R.id.tv_name1);
			holder.temperature1 = (TextView) convertView
					.findViewById(R.id.tv_tempture1);
			holder.item1Layout = (LinearLayout) convertView
					.findViewById(R.id.ll_item1);

			holder.name2 = (TextView) convertView.findViewById(R.id.tv_name2);
			holder.temperature2 = (TextView) convertView
					.findViewById(R.id.tv_tempture2);
			holder.item2Layout = (LinearLayout) convertView
					.findViewById(R.id.ll_item2);

			// The backgrounds are set only when a row view is first inflated. Recycled rows never
			// need a different background, because one adapter instance serves a single box name.
			if (boxName.contains("低温")) {
				holder.name1.setBackgroundResource(R.drawable.lengku_01);
				holder.temperature1.setBackgroundResource(R.drawable.lengku_02);
				holder.name2.setBackgroundResource(R.drawable.lengku_01);
				holder.temperature2.setBackgroundResource(R.drawable.lengku_02);
			}

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The point name must not be null. An empty name shows the placeholder text instead.
		if (pointData.getCheckname().isEmpty()) {
			holder.name1.setText("暂无测试点");
		} else {
			holder.name1.setText(pointData.getCheckname());
		}
		bindTemperature(holder.temperature1, pointData);
		holder.item1Layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});

		// With 5 points, row 2 gets index 5, which equals the list size, so its second half
		// becomes INVISIBLE and keeps its layout space.
		int index = position * 2 + 1;
		if (index >= points.size()) {
			holder.item2Layout.setVisibility(View.INVISIBLE);
		} else {
			holder.item2Layout.setVisibility(View.VISIBLE);
			IceBoxPoint pointData2 = points.get(position * 2 + 1);
			if (pointData2.getCheckname().isEmpty()) {
				holder.name2.setText("暂无测试点");
			} else {
				holder.name2.setText(pointData2.getCheckname());
			}
			bindTemperature(holder.temperature2, pointData2);
			holder.item2Layout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

				}
			});
		}
		return convertView;
	}

	/**
	 * 绑定温度数据
	 */
	private void bindTemperature(TextView tv, IceBoxPoint data) {
		// An empty reading shows the no-data text in white and skips parsing. Otherwise all five
		// strings must parse as floats, and any string that doesn't throws NumberFormatException.
		if (data.getTemperature().isEmpty()) {
			tv.setTextColor(Color.WHITE);
			tv.setText("暂无数据");
		} else {

			// Example with alert bounds 2 and 8 and warning bounds 3 and 7: a reading of 8.5 is
			// red, a reading of 5 or exactly 7 is white, and 7.5 lies between the two ranges and
			// gets the fixed color value.
			float temperature = Float.valueOf(data.getTemperature());// 实时
			float alerttemmax = Float.valueOf(data.getAlerttemmax());
			float alerttemmin = Float.valueOf(data.getAlerttemmin());
			float warntemmax = Float.valueOf(data.getWarntemmax());
			float warntemmin = Float.valueOf(data.getWarntemmin());

			// Red outside [alerttemmin, alerttemmax]; inside it, white within [warntemmin,
			// warntemmax], bounds included, and the fixed value below otherwise.
			if (temperature > alerttemmax || temperature < alerttemmin) {
				tv.setTextColor(Color.RED);
			} else if (temperature <= warntemmax && temperature >= warntemmin) {
				tv.setTextColor(Color.WHITE);
			} else
			{
				tv.setTextColor(-1351680);
			}
			tv.setText(data.getTemperature() + "℃");
		}
	}

	final static class ViewHolder {
		TextView name1;
		TextView temperature1;
		LinearLayout item1Layout;

		TextView name2;
		TextView temperature2;
		LinearLayout item2Layout;
	}
}
