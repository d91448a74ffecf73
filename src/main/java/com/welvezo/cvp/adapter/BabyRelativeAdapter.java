/*
 * Lists relation titles from the string-array resource relative_pop_title. It marks with a check
 * icon the row whose 1-based number equals the selected index passed to the constructor. The
 * first, last and middle rows get different background selectors so the list looks like one
 * rounded block. A selected index of 0 or below marks no row.
 */
package com.welvezo.cvp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvezo.cvp.R;
import com.welvezo.cvp.util.AppLogger;
import com.welvezo.cvp.util.TextTool;

/**
 * 选择宝宝关系的 ListView adapter
 */
public class BabyRelativeAdapter extends BaseAdapter {
	private String[] relativeTitles;
	private LayoutInflater inflater;
	private static String TAG = "BabyRelativeAdapter";
	/**
	 * This value is 1-based: the row at index i is checked when i + 1 equals it. 0 means no
	 * relation has been chosen.
	 */
	private int selectedIndex = 0;

	@Override
	public Object getItem(int position) {
		return null;
	}

	public BabyRelativeAdapter(Context context, int fgSelectedIndex) {
		super();

		// Titles are loaded once here, so the row count stays fixed for the adapter's life.
		relativeTitles = context.getResources().getStringArray(
				R.array.relative_pop_title);
		inflater = LayoutInflater.from(context);

		selectedIndex = fgSelectedIndex;
	}

	@Override
	public int getCount() {
		// Logs the length on every call, and the ListView calls getCount often.
		AppLogger.error(TAG, "relativeNames.length = " + relativeTitles.length);
		return relativeTitles.length;
	}

	@Override
	public long getItemId(int index) {
		return 0;
	}

	@Override
	public View getView(int index, View convertView, ViewGroup parent) {
		BabyRelativeViewHolder holder = null;
		if (convertView == null) {
			holder = new BabyRelativeViewHolder();
			convertView = inflater
					.inflate(R.layout.adapter_babyrelative, null);

			holder.titleText = (TextView) convertView
					.findViewById(R.id.tv_item_relative);
			holder.checkIcon = (ImageView) convertView
					.findViewById(R.id.iv_item_relative);
			holder.itemLayout = (LinearLayout) convertView
					.findViewById(R.id.ll_item_relative);

			convertView.setTag(holder);
		} else {
			holder = (BabyRelativeViewHolder) convertView.getTag();
		}

		// 设置text
		if (TextTool.isNotEmpty(relativeTitles[index])) {
			// An empty title only logs, so a recycled row keeps the text from its previous
			// position.
			holder.titleText.setText(relativeTitles[index]);
		} else {
			// Logged only; the row is still styled and returned below.
			AppLogger.error(TAG, "relativeNames 为空");
		}

		// 设置显示状态
		if (selectedIndex > 0) {
			AppLogger.error(TAG, "未选择关系");
			// When selectedIndex is 0 or less this whole block is skipped and checkIcon keeps its
			// inflated visibility. Otherwise, for example, selectedIndex 3 shows the icon on the
			// row at index 2 and hides it on all others.
			if ((index + 1) != selectedIndex) {
				holder.checkIcon.setVisibility(View.GONE);
			} else {
				AppLogger.error(TAG, "已选择关系  = " + relativeTitles[index]);
				holder.checkIcon.setVisibility(View.VISIBLE);
			}
		}

		// 设置listVIew风格
		if (index == 0) {
			// 第一行
			holder.itemLayout
					.setBackgroundResource(R.drawable.list_view_item_selector_top);
		} else if (index == (relativeTitles.length - 1)) {
			// 最后一行
			holder.itemLayout
					.setBackgroundResource(R.drawable.list_view_item_selector_bottom);
		} else {
			// 中间
			holder.itemLayout
					.setBackgroundResource(R.drawable.list_view_item_selector);
		}

		// The background checks run in order, so index 0 always gets the top selector, even in a
		// one-item list where it is also the last row.
		return convertView;
	}

	/**
	 * Caches the row's child views so findViewById runs only when a row is first inflated.
	 */
	class BabyRelativeViewHolder {
		TextView titleText;
		ImageView checkIcon;
		LinearLayout itemLayout;
	}	
}
