/*
 * Lists the growth records of one month inside a diary history row, showing the time and content
 * of each record. A day header row is shown only where a record's DateUtil.getMonthValue result
 * differs from the one for the record just before it. The adapter is built with the group and
 * child index of the month row that hosts it. A click on a record's content passes the whole
 * record list, those two indexes and the record position to the registered
 * OnDayRecordClickListener. Records start empty and setRecords replaces them as a whole.
 */
package com.welvezo.cvp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvezo.cvp.R;
import com.welvezo.cvp.entity.GrowthRecord;
import com.welvezo.cvp.util.DateUtil;

import java.util.ArrayList;
import java.util.List;

public class BabyTimeDiaryDayAdapter extends BaseAdapter {
	private String logTag = "BabyTimeDiaryHistoryContentAdapter";
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Starts as an empty list so getCount returns 0 before setRecords is called.
	 */
	private List<GrowthRecord> records = new ArrayList<GrowthRecord>();
	private int selected = 0;
	
	//事件
	private OnDayRecordClickListener recordClickListener = null;
	
	/**
	 * Indexes of the hosting year group and month child; they are only handed back through the
	 * click callback.
	 */
	private int groupIndex, childIndex;
	
	class DiaryDayViewHolder {
		RelativeLayout rlDay, rlContent;
		TextView tvDay, tvTime, tvContent;
		View paddingView;
	}
		
	/**
	 * Replaces the list reference without copying it, then redraws.
	 */
	public void setRecords(List<GrowthRecord> records) {
		this.records = records;
		notifyDataSetChanged();
	}
	
	public BabyTimeDiaryDayAdapter(Context context, int groupIndex, int childIndex) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		
		//index
		this.groupIndex = groupIndex;
		this.childIndex = childIndex;
	}
	
	@Override
	public int getCount() {
		return records.size();
	}
	
	@Override
	public Object getItem(int position) {
		return records.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	//相同年份相同月份判断是否为同一组，同一月份的展示其日期，相同日期只有第一次出现时展示
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final GrowthRecord record = records.get(position);
		
		DiaryDayViewHolder viewHolder = null;
		// Child views are looked up only for a newly inflated row; recycled rows reuse the holder
		// from their tag.
		if (convertView == null) {
			viewHolder = new DiaryDayViewHolder();
			convertView = inflater.inflate(R.layout.item_baby_time_diary_history_day, null);
			viewHolder.rlDay = (RelativeLayout)convertView.findViewById(R.id.rl_diary_history_day);
			viewHolder.rlContent = (RelativeLayout)convertView.findViewById(R.id.rl_diary_history_content);
			viewHolder.tvDay = (TextView)convertView.findViewById(R.id.tv_diary_history_day);
			viewHolder.tvTime = (TextView)convertView.findViewById(R.id.tv_diary_history_time);
			viewHolder.tvContent = (TextView)convertView.findViewById(R.id.tv_diary_history_content);
			viewHolder.paddingView = convertView.findViewById(R.id.view_padding);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (DiaryDayViewHolder)convertView.getTag();
		}
		
		//相同年份相同月份判断是否为同一组，同一月份的展示其日期，相同日期只有第一次出现时展示
		int currentMonth = DateUtil.getMonthValue(record.getCreatedate());
		GrowthRecord record2 = null;
		int lastMonth = -1;
		// Only the directly preceding record is compared, so values 5, 5, 6, 5 show headers at
		// rows 0, 2 and 3; at row 0 lastMonth stays -1, so the header shows unless getMonthValue
		// itself returns -1.
		if (position > 0) {
			record2 = records.get(position - 1);
			lastMonth = DateUtil.getMonthValue(record2.getCreatedate());
		}
		if (currentMonth != lastMonth) {		// 以月为单位，若月份不同，则一直展示
			viewHolder.rlDay.setVisibility(View.VISIBLE);
		} else {
			viewHolder.rlDay.setVisibility(View.GONE);
		}
		// Set on every bind, hidden or not, so a recycled row never keeps the header text of
		// another record.
		viewHolder.tvDay.setText(currentMonth + "日");
		
		viewHolder.tvTime.setText(DateUtil.getHourMinute(record.getCreatedate()));
		viewHolder.tvContent.setText(record.getContent());
		
		// A new listener is attached on each bind so the captured position matches the record this
		// row now shows.
		viewHolder.rlContent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener field is read at click time, so setOnRecordClickListener must have
				// been called before a row is tapped.
				recordClickListener.onRecordClick(v, records, groupIndex, childIndex, position);
			}
		});
		
		return convertView;
	}
	
	public void setOnRecordClickListener(final OnDayRecordClickListener listener) {
		this.recordClickListener = listener;
	}
	
	public static interface OnDayRecordClickListener {
		public void onRecordClick(View v, List<GrowthRecord> records, int groupIndex, int childIndex, int recordIndex);
	}

}
