/*
 * Lays MoreMode entries out as equal grid cells sized from the activity's visible window frame,
 * three across and three down. The constructor computes the cell size once, and getView applies it
 * to each newly inflated cell. Entries whose isFg is false keep their cell but hide the icon and
 * text.
 */
package com.welvezo.cvp.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvezo.cvp.R;
import com.welvezo.cvp.entity.MoreMode;
import com.welvezo.cvp.util.AppLogger;
import com.welvezo.cvp.util.DensityUtil;

import java.util.List;

public class MoreModeAdapter extends BaseAdapter {
	private List<MoreMode> modes = null;
	private Context context;
	private int itemWidth, itemHeight;

	public MoreModeAdapter(Context context, List<MoreMode> modes) {
		// The cast means the context passed in must be an Activity, or construction throws
		// ClassCastException.
		Rect outRect = new Rect();
		((Activity) context).getWindow().getDecorView()
				.getWindowVisibleDisplayFrame(outRect);
		AppLogger.info("Poistest", "outRect.height():" + outRect.height()
				+ " outRect.top:" + outRect.top + " outRect.bottom:"
				+ outRect.bottom);
		// With a 1080x1920 visible frame at density 3, where dp2px gives 504, the height is 1920 -
		// 504 - 3 = 1413 and the cell height 1413 / 3 = 471. The width is (1080 - 2) / 3 = 359 by
		// integer division.
		itemHeight = outRect.height() - DensityUtil.dp2px(context, 168.0F) - 3;
		AppLogger.info("Poistest", "height:" + itemHeight);
		itemHeight /= 3;
		itemWidth = (outRect.width() - 2) / 3;
		this.context = context;
		this.modes = modes;
	}

	@Override
	public int getCount() {
		return modes.size();
	}

	@Override
	public Object getItem(int position) {
		return getMode(position);
	}

	public MoreMode getMode(int position) {
		return modes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MoreModeViewHolder holder;
		MoreMode mode = modes.get(position);
		if (convertView == null) {
			holder = new MoreModeViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_more, null);
			LinearLayout ll_root = (LinearLayout) convertView
					.findViewById(R.id.ll_root);
			ViewGroup.LayoutParams pp = ll_root.getLayoutParams();
			// The size is set only when a cell is inflated. Recycled cells keep it, and it never
			// changes after construction.
			pp.height = itemHeight;
			pp.width = itemWidth;
			ll_root.setLayoutParams(pp);
			holder.icon = (ImageView) convertView.findViewById(R.id.image);
			holder.text = (TextView) convertView.findViewById(R.id.text);
			convertView.setTag(holder);
		} else {
			holder = (MoreModeViewHolder) convertView.getTag();
		}

		if (mode.isFg()) {
			holder.icon.setVisibility(View.VISIBLE);
			holder.text.setVisibility(View.VISIBLE);
			holder.icon.setImageResource(mode.getImageId());
			holder.text.setText(mode.getText());
		} else {
			// INVISIBLE rather than GONE keeps the cell's content laid out, so hidden entries
			// still hold their grid slot.
			holder.icon.setVisibility(View.INVISIBLE);
			holder.text.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	static final class MoreModeViewHolder {
		ImageView icon;
		TextView text;
	}

}
