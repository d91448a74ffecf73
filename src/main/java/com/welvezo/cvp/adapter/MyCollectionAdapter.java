/*
 * Lists AnnouncementModel favorites with a title, detail text and image, plus a selection mode
 * with a state icon on each row. A row's state comes from whether its position is in
 * selectedPositions. setSelectedPosition records one pending toggle and redraws, and getView
 * applies that toggle to the matching row by adding or removing its position. While
 * selectionDisabled is true, the icons are hidden and any pending toggle is dropped. Selection is
 * keyed by row index, not by item.
 */
package com.welvezo.cvp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvezo.cvp.R;
import com.welvezo.cvp.entity.AnnouncementModel;
import com.welvezo.cvp.util.ImageLoadUtil;
import com.welvezo.cvp.util.TextTool;

import java.util.ArrayList;
import java.util.List;

public class MyCollectionAdapter extends BaseAdapter {

	static String logTag = "MyCollectionAdapter";
	Context context;
	LayoutInflater inflater;
	List<AnnouncementModel> items;
	/**
	 * -1 means no pending toggle. Any other value is applied once by the next getView for that
	 * position.
	 */
	int selectedPosition = -1;
	Boolean selectionDisabled = true;// 为 true 时不在编辑状态，隐藏选择图标
	/**
	 * Selected row positions, boxed as Integer. The add path keeps each position at most once.
	 */
	List<Integer> selectedPositions = new ArrayList<Integer>();
	int initialCount = 0;

	public MyCollectionAdapter(Context context, List<AnnouncementModel> items) {
		this.context = context;
		inflater = LayoutInflater.from(context);
        this.items = items;
	}

	public void setSelectedPosition(int position) {
		selectedPosition = position;
		notifyDataSetChanged();
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		MyCollectionViewHolder holder;
		if (convertView == null) {
			holder = new MyCollectionViewHolder();
			convertView = inflater.inflate(R.layout.adapter_my_collection,
					parent, false);
			holder.titleText = ((TextView) convertView
					.findViewById(R.id.tv_my_collection_text_title));
			holder.contentText = ((TextView) convertView
					.findViewById(R.id.tv_my_collection_text_content));
			holder.stateIcon = ((ImageView) convertView
					.findViewById(R.id.iv_my_collection_state));
			holder.photo = ((ImageView) convertView
					.findViewById(R.id.iv_my_collection_photo));
			holder.checked = false;
			convertView.setTag(holder);
		} else {
			holder = (MyCollectionViewHolder) convertView.getTag();
		}

		// 名称
		AnnouncementModel model = items.get(position);
		// Empty fields are set to "" rather than skipped, so a recycled row never shows the
		// previous item's text.
		if(TextTool.isNotEmpty(model.getTitle())){
			holder.titleText.setText(model.getTitle());
		} else {
			holder.titleText.setText("");
		}
		//内容
		if(TextTool.isNotEmpty(model.getDetail())){
			holder.contentText.setText(model.getDetail());
		} else {
			holder.contentText.setText("");
		}
		//图片
		if(TextTool.isNotEmpty(model.getImageUrl())){
            ImageLoadUtil.loadImage(context, model.getImageUrl(), holder.photo);
		} else {
			// Clearing the drawable stops a recycled row from keeping the previous item's photo.
			holder.photo.setImageDrawable(null);
		}
		
		// Resetting here drops a toggle requested while selection is off, so it can't fire once
		// selection is turned on.
		if (selectionDisabled) {
			holder.stateIcon.setVisibility(View.GONE);
			selectedPosition = -1;
		} else {
			holder.stateIcon.setVisibility(View.VISIBLE);
			holder.checked = selectedPositions.contains(position);
			holder.stateIcon.setImageDrawable(context.getResources()
					.getDrawable(holder.checked ? R.drawable.my_collection_btn_select
							: R.drawable.my_collection_btn_pre));
			// The pending toggle at selectedPosition flips the row's state once and is then cleared.
			// The checked flag is restored from selectedPositions, so it follows the item.
			if(selectedPosition != -1 && position == selectedPosition){
				// For an unchecked row the position is added only if absent. For example, toggling
				// 4 when the list holds [2] gives [2, 4].
				if (!holder.checked) {
					holder.stateIcon.setImageDrawable(context.getResources()
							.getDrawable(R.drawable.my_collection_btn_select));
					holder.checked = true;
					if (selectedPositions.size() > 0) {
						if (!selectedPositions.contains(position)) {
							selectedPositions.add(position);
						}
					} else {
						selectedPositions.add(position);
					}
				} else {
					// remove(i) takes an int, so it removes by index, not by value. Since
					// positions are never duplicated, at most one entry matches; toggling 4 in [2,
					// 4] leaves [2].
					for (int i = 0; i < selectedPositions.size(); i++) {
						if (position == selectedPositions.get(i)) {
							selectedPositions.remove(i);
						}
					}
					holder.stateIcon.setImageDrawable(context.getResources()
							.getDrawable(R.drawable.my_collection_btn_pre));
					holder.checked = false;
				}
				selectedPosition = -1;
			}
		}
		return convertView;
	}

	/**
	 * Holds the row's views and its checked flag, which starts false and is recomputed from
	 * selectedPositions on each bind in selection mode.
	 */
	private class MyCollectionViewHolder {
		TextView titleText;
		TextView contentText;
		ImageView stateIcon;
		ImageView photo;
		Boolean checked;//标识是否为选中状态
	}
}
