/*
 * Lists AnswerQuickly entries by their stored content, with a check icon on each row that is
 * hidden while selectMode is true. Checking works through getView: setSelectedPosition records one
 * pending position and redraws. When getView next renders that row with selectMode false, it flips
 * the row's membership in selectedPositions and clears the pending value. getSelectedPositions
 * hands callers that live list, not a copy.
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
import com.welvezo.cvp.entity.AnswerQuickly;

import java.util.ArrayList;
import java.util.List;

public class AnswerQuicklyAdapter extends BaseAdapter{
	Context context;
	LayoutInflater inflater;
	List<AnswerQuickly> items;
	/**
	 * True hides every check icon and drops any pending toggle. False shows the icons and applies
	 * toggles.
	 */
	Boolean selectMode=true;
	public void setSelectMode(Boolean selectMode) {
		this.selectMode = selectMode;
		notifyDataSetChanged();
	}
	public List<Integer> getSelectedPositions() {
		return selectedPositions;
	}

	/**
	 * Pending toggle target; -1 means none. Example: with selectMode false, setSelectedPosition(3)
	 * on an unchecked row 3 makes the next getView for row 3 add 3 to selectedPositions and reset
	 * this to -1.
	 */
	int selectedPosition = -1;
	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
		notifyDataSetChanged();
	}

	/**
	 * Positions currently checked. Only getView changes it, and only while selectMode is false.
	 */
	List<Integer> selectedPositions = new ArrayList<Integer>();

	public AnswerQuicklyAdapter(Context context, List<AnswerQuickly> items) {
		this(context);
		this.items = items;
	}

	public AnswerQuicklyAdapter(Context context) {
		super();
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list gives zero rows, so the one-argument constructor is usable before items
		// exist.
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return getAnswer(position);
	}

	public AnswerQuickly getAnswer(int position) {
		return items.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AnswerHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.answer_quickly_item,
					parent, false);
			holder = new AnswerHolder();
			holder.image = (ImageView) convertView
					.findViewById(R.id.iv_my_collection_state);
			holder.text = (TextView) convertView.findViewById(R.id.tv_goout);
			holder.checked = false;
			convertView.setTag(holder);
		} else {
			holder = (AnswerHolder) convertView.getTag();
		}
		AnswerQuickly answerQuickly = getAnswer(position);
		holder.text.setText(answerQuickly.getStorecontent());

		// Clearing the pending position here means a toggle requested in this mode is discarded
		// rather than applied later.
		if(selectMode){
			holder.image.setVisibility(View.GONE);
			selectedPosition =-1;
		}else{
			
		
			holder.image.setVisibility(View.VISIBLE);
			if (selectedPositions.contains(position)) {
				holder.image.setImageDrawable(context.getResources().getDrawable(
						R.drawable.my_collection_btn_select));
				holder.checked = true;
			} else {
				holder.image.setImageDrawable(context.getResources().getDrawable(
						R.drawable.my_collection_btn_pre));
				holder.checked = false;
			}

			if (selectedPosition != -1) {

				if (position == selectedPosition) {
					if (holder.checked) {
						// Removes the matching entry by its index, which unchecks the row.
						for (int i = 0; i < selectedPositions.size(); i++) {
							if (position == selectedPositions.get(i)) {
								selectedPositions.remove(i);
							}
						}
						holder.image.setImageDrawable(context.getResources().getDrawable(
								R.drawable.my_collection_btn_pre));
						holder.checked = false;
					} else {
						holder.image.setImageDrawable(context.getResources().getDrawable(
								R.drawable.my_collection_btn_select));
						holder.checked = true;
						// The contains check keeps each position in the list at most once.
						if (selectedPositions.size() > 0) {
							if (!selectedPositions.contains(position))
								selectedPositions.add(position);
						} else {
							selectedPositions.add(position);
						}
					}
					selectedPosition = -1;
				}
			}}


		return convertView;
	}

	private class AnswerHolder {
		public TextView text;
		public ImageView image;
		public Boolean checked;
	}
}
