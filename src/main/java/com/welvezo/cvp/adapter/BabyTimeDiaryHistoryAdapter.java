/*
 * Drives a two-level expandable list of diary history, with a year string for each group and a
 * month bean for each child; the bean carries a display flag and a start and end date. A month row
 * embeds a nested list backed by a BabyTimeDiaryDayAdapter. Tapping the month header toggles the
 * flag, and when no records are cached for that month it posts a query for the month's date range.
 * The reply is parsed into GrowthRecord objects and stored in dayRecords at the same year and
 * month indexes. Record clicks from nested lists are forwarded to the OnDiaryRecordClickListener
 * set on this adapter.
 */
package com.welvezo.cvp.adapter;

import cz.msebera.android.httpclient.Header;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welvezo.cvp.MainFragment;
import com.welvezo.cvp.R;
import com.welvezo.cvp.entity.ApiCallResult;
import com.welvezo.cvp.entity.BabyTimeMonthTimeBean;
import com.welvezo.cvp.entity.GrowthRecord;
import com.welvezo.cvp.entity.MyBabyExt;
import com.welvezo.cvp.entity.User;
import com.welvezo.cvp.manager.ApiManagerUtil;
import com.welvezo.cvp.util.AppLogger;
import com.welvezo.cvp.util.PrefsUtil;
import com.welvezo.cvp.util.TextTool;
import com.welvezo.cvp.util.asynchttp.InitAsyncHttp;
import com.welvezo.cvp.util.asynchttp.MyAsyncHttpResponseHandler;
import com.welvezo.cvp.widget.DialogManager;
import com.welvezo.cvp.widget.ScrollViewWithListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BabyTimeDiaryHistoryAdapter extends BaseExpandableListAdapter {
	private String logTag = "BabyTimeDiaryHistoryAdapter";
	private Context context;
	/**
	 * Refers to the day adapter created by the latest getChildView call; the month click handler
	 * and parseDayRecords use whatever this field holds when they run.
	 */
	private BabyTimeDiaryDayAdapter childAdapter;
	private List<String> years = new ArrayList<String>();
	private List<List<BabyTimeMonthTimeBean>> months = new ArrayList<List<BabyTimeMonthTimeBean>>();
	/**
	 * Kept parallel to years and months: years[i] is a group, months[i][j] a child, and
	 * dayRecords[i][j] the cached records of that month, empty until loaded.
	 */
	private List<List<List<GrowthRecord>>> dayRecords = new ArrayList<List<List<GrowthRecord>>>();
	
	//事件
	private OnDiaryRecordClickListener recordClickListener = null;
	
	/**
	 * Rebuilds the cache as one empty list per month, shaped like the new years and months, so old
	 * records never attach to new indexes; months must hold at least one list per year.
	 */
	public void setData(List<String> years, List<List<BabyTimeMonthTimeBean>> months) {
		this.years = years;
		this.months = months;
		dayRecords.clear();
		
		for (int i = 0; i < years.size(); i++) {
			List<List<GrowthRecord>> monthItemList = new ArrayList<List<GrowthRecord>>();
			for (int j = 0; j < months.get(i).size(); j++) {
				List<GrowthRecord> dayItemList = new ArrayList<GrowthRecord>();
				monthItemList.add(dayItemList);
			}
			dayRecords.add(monthItemList);
		}
		
		notifyDataSetChanged();
	}
	
	/**
	 * Removes only when all three indexes are in range; an out-of-range call changes nothing but
	 * still redraws.
	 */
	public void removeRecord(int yearIndex, int monthIndex, int recordIndex) {
		if (dayRecords.size() > yearIndex && dayRecords.get(yearIndex).size() > monthIndex
				&& dayRecords.get(yearIndex).get(monthIndex).size() > recordIndex) {
			dayRecords.get(yearIndex).get(monthIndex).remove(recordIndex);
		}
		notifyDataSetChanged();
	}

	class DiaryYearViewHolder {
		public TextView tvYear;
		public ImageView ivYearArrow;
	}
	
	class DiaryMonthViewHolder {
		public TextView tvMonth;
		public ImageView ivMonthArrow;
		public ScrollViewWithListView listDays;
		private RelativeLayout rlMonth;
	}
	
	public BabyTimeDiaryHistoryAdapter(Context context) {
		this.context = context;
	}
	
	public int getGroupCount() {
		return years.size();
	}

	public int getChildrenCount(int groupPosition) {
		// Each year group has one child per month bean in the matching list.
		return months.get(groupPosition).size();
	}

	public Object getGroup(int groupPosition) {
		return years.get(groupPosition);
	}

	public Object getChild(int groupPosition, int childPosition) {
		return months.get(groupPosition).get(childPosition);
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	public boolean hasStableIds() {
		// Ids are the positions themselves.
		return true;
	}

	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		DiaryYearViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new DiaryYearViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_baby_time_diary_history_year, null);
			viewHolder.tvYear = (TextView) convertView.findViewById(R.id.tv_diary_history_year);
			viewHolder.ivYearArrow = (ImageView) convertView.findViewById(R.id.iv_diary_history_year);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (DiaryYearViewHolder) convertView.getTag();
		}
		// The arrow drawable follows the expanded state passed in by the list view.
		if (isExpanded) {
			viewHolder.ivYearArrow.setImageResource(R.drawable.sanjiao);
		} else {
			viewHolder.ivYearArrow.setImageResource(R.drawable.xiala);
		}
		viewHolder.tvYear.setText(years.get(groupPosition) + "年");
		
		return convertView;
	}

	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		final BabyTimeMonthTimeBean monthBean = months.get(groupPosition).get(childPosition);
		
		DiaryMonthViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new DiaryMonthViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_baby_time_diary_history_month, null);
			viewHolder.tvMonth = (TextView) convertView.findViewById(R.id.tv_diary_history_month);
			viewHolder.ivMonthArrow = (ImageView) convertView.findViewById(R.id.iv_diary_history_month);
			viewHolder.listDays = (ScrollViewWithListView) convertView.findViewById(R.id.slv_baby_time_diary_history_day);
			viewHolder.rlMonth = (RelativeLayout) convertView.findViewById(R.id.rl_diary_history_month);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (DiaryMonthViewHolder) convertView.getTag();
		}
		
		// The label is set only for a non-empty month string, parsed as an integer so "03" shows
		// as 3 followed by the month character; a non-numeric string makes parseInt throw
		// NumberFormatException.
		if (null != monthBean.getMonth() && ! monthBean.getMonth().isEmpty()) {
			int month = Integer.parseInt(monthBean.getMonth());
			viewHolder.tvMonth.setText(month + "月");
		}
		
		//load days
		childAdapter = new BabyTimeDiaryDayAdapter(context, groupPosition, childPosition);
		viewHolder.listDays.setAdapter(childAdapter);
		
		// Forwards to this adapter's own listener, which is read at click time.
		childAdapter.setOnRecordClickListener(new BabyTimeDiaryDayAdapter.OnDayRecordClickListener() {
			@Override
			public void onRecordClick(View v, List<GrowthRecord> records, int groupIndex, int childIndex, int recordIndex) {
				recordClickListener.onRecordClick(v, records, groupIndex, childIndex, recordIndex);
			}
		});
		
		if (dayRecords.get(groupPosition).get(childPosition).size() > 0) {		//如果已缓存了数据，则不需要再加载
			childAdapter.setRecords(dayRecords.get(groupPosition).get(childPosition));
		}
		
		//根据原本状态设置箭头和可见/不可见
		if (monthBean.isShowDiary()) {
			viewHolder.listDays.setVisibility(View.VISIBLE);
			viewHolder.ivMonthArrow.setImageResource(R.drawable.sanjiao);
		} else {
			viewHolder.listDays.setVisibility(View.GONE);
			viewHolder.ivMonthArrow.setImageResource(R.drawable.xiala);
		}
		
		//set name, starttime and endtime, for loading diary at events
		viewHolder.rlMonth.setTag(monthBean);
		
		//set click event
		viewHolder.rlMonth.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The bean is taken from the tag set just above, the same object as monthBean for
				// this row.
				BabyTimeMonthTimeBean tag = (BabyTimeMonthTimeBean) v.getTag();
				
				//set arrow
				if (tag.isShowDiary()) {
					// Flipping the flag on the bean itself keeps the open state, and the full
					// redraw then rebinds the row with the matching arrow and list visibility.
					tag.setShowDiary(false);
				} else {
					tag.setShowDiary(true);
				}
				
				//update child item
				BabyTimeDiaryHistoryAdapter.this.notifyDataSetChanged();
				
				// This check runs when closing as well as opening, so closing a month that has
				// nothing cached also starts a query.
				if (dayRecords.get(groupPosition).get(childPosition).size() > 0) {		//如果已缓存了数据，则不需要再加载
					childAdapter.setRecords(dayRecords.get(groupPosition).get(childPosition));
				} else {
					//load day records for month
					loadDayRecords(tag.getStarttime(), tag.getEndtime(), groupPosition, childPosition);
				}
			}
		});
		
		
		

		return convertView;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	/**
	 * Builds the query body, logs it and posts it asynchronously; groupPosition and childPosition
	 * are captured so the reply is filed under the month that was tapped.
	 */
	private void loadDayRecords(String starttime, String endtime, final int groupPosition, final int childPosition) {
		//query param
		JSONObject jsonObject = buildQueryJson(starttime, endtime);
		String jsonStr = jsonObject.toString();
		AppLogger.info(logTag, "jsonStr : " + jsonStr);
		
		//query diary
		InitAsyncHttp.post(new com.loopj.android.http.AsyncHttpClient(), context, "/bbrecord/queryOfCurrStaff", jsonStr, new MyAsyncHttpResponseHandler(context, "/bbrecord/queryOfCurrStaff", jsonStr) {
			@Override
			public void onStart() {
				super.onStart();
				AppLogger.info("onSuccessesss", "start post");
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				super.onFailure(statusCode, headers, responseBody, error);
				// On failure a result is handled only if the base handler produced one, and it
				// then goes through the same parsing as a success.
				if (this.getApiCallResult() != null) {
					handleApiResult(this.getApiCallResult());
				};
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			    super.onSuccess(statusCode, headers, responseBody);
			    // Decodes the body with the platform default charset.
			    String resqonce = new String(responseBody);
			    AppLogger.info(logTag, "Success"+ resqonce);
			    DialogManager.dismissCurrent();
			    // An empty body is logged and the dialog dismissed; a non-empty one is parsed, and
			    // its records are used only when the result reports success, after its message is
			    // shown.
			    if (TextTool.isNotEmpty(resqonce)) {
			    	ApiCallResult<Object> result = ApiManagerUtil.getCommonApiResult(context, resqonce);
					
					if (result.isSuccess()) {
						DialogManager.showTipAndDismiss(result.getMsg());

						handleApiResult(result);
					}
					
				} else {
			    	AppLogger.error(logTag, "resqonce is null");
			    	DialogManager.dismissCurrent();
			    }
			}
			
			// Both the success and the failure path route the result's data string into the month
			// cache here.
			private void handleApiResult(ApiCallResult<Object> result) {
				parseDayRecords(result.getDataString(), groupPosition, childPosition);
			}
		});
	}
	
	/**
	 * Puts babyid only when a current baby is known, plus staffid and a two-element recoredate
	 * array; for start S and end E the array is [S 00:00:00, E 23:59:59], covering both days in
	 * full.
	 */
	private JSONObject buildQueryJson(String starttime, String endtime) {
		User user = PrefsUtil.getUser(context);
		MyBabyExt currBaby = MainFragment.getCurrentBaby(context);
		JSONObject jsonObject = new JSONObject();
		JSONArray recoredate = new JSONArray();
		// Any exception while filling the object is swallowed, so only the keys put before it
		// remain, and that partial object is still returned and sent.
		try {
			if (null != currBaby && null != currBaby.getBaby()) {
				jsonObject.put("babyid", currBaby.getBaby().getId());
			}
			jsonObject.put("staffid", user.getUserInfo().getId());
			recoredate.put(starttime + " 00:00:00");
			recoredate.put(endtime + " 23:59:59");
			jsonObject.put("recoredate", recoredate);
		} catch (Exception e) {
		}
		return jsonObject;
	}
	
	/**
	 * Expects a JSON object whose data field holds a JSON array; each element is read as a string
	 * and turned into a GrowthRecord with Gson.
	 */
	private void parseDayRecords(String resqonce, int groupPosition, int childPosition) {
		if (resqonce != null) {
			JSONObject entity = null;
			JSONArray array = null;
			try {
				entity = new JSONObject(resqonce);
				// getString reads the data value as text, which is then parsed again as an array.
				array = new JSONArray(entity.getString("data"));
				
				List<GrowthRecord> dayItemList = new ArrayList<GrowthRecord>();
				
				String info = null;
			    for (int i = 0; i < array.length(); i++) {
			        info = array.optString(i);
			        GrowthRecord record = new Gson().fromJson(info, new TypeToken<GrowthRecord>(){}.getType());
			        dayItemList.add(record);
			    }
			    
			    //set date to child item
			    childAdapter.setRecords(dayItemList);
			    
			    //cache
			    dayRecords.get(groupPosition).set(childPosition, dayItemList);
			    // Redraws so month rows rebind and read the newly cached records.
			    this.notifyDataSetChanged();
			} catch (JSONException e) {
				// A malformed body leaves the cache for this month unchanged, so the next tap on
				// an uncached month queries again.
				e.printStackTrace();
			}
			
		} 
	}
	
	public void setOnRecordClickListener(final OnDiaryRecordClickListener listener) {
		this.recordClickListener = listener;
	}
	
	public static interface OnDiaryRecordClickListener {
		public void onRecordClick(View v, List<GrowthRecord> records, int groupIndex, int childIndex, int recordIndex);
	}

}
