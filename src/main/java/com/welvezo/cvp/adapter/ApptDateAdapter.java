/*
 * Groups a day's time slots into expandable groups of up to interval slots each. Every group has
 * one child: a grid of its slots. The first morningCount entries are morning slots. When they do
 * not fill whole groups and afternoon slots exist, the last morning group is short and afternoon
 * groups start fresh at afternoonGroupIndex. getGroupCount is what sets afternoonGroupIndex, so it
 * must run before getApptDate, getDataIndex or the view methods compute offsets. Tapping a slot
 * with seats left selects it alone across all groups and stores its time range and remaining count
 * in AppController.
 */
package com.welvezo.cvp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvezo.cvp.AppController;
import com.welvezo.cvp.R;
import com.welvezo.cvp.entity.ApptDateModel;
import com.welvezo.cvp.util.AppLogger;
import com.welvezo.cvp.util.BaseListAdapter;
import com.welvezo.cvp.util.TextTool;
import com.welvezo.cvp.util.ViewHolder;
import com.welvezo.cvp.widget.CustomerGridView;

import java.util.List;

public class ApptDateAdapter extends BaseExpandableListAdapter implements
		AdapterView.OnItemClickListener {
	private Context context;
	private LayoutInflater inflater;
	private List<ApptDateModel> dateModels;
	/**
	 * Slots per group. It must be positive, because zero divides by zero in getGroupCount.
	 */
	private int interval;
	private int morningCount;
	/**
	 * Index of the first afternoon group. It is meaningful only in the uneven-morning case and is
	 * written as a side effect of getGroupCount.
	 */
	private int afternoonGroupIndex;
	private AppController app;

	@Override
	public Object getGroup(int groupPosition) {
		return getApptDate(groupPosition);
	}

	public ApptDateAdapter(Context context, List<ApptDateModel> list,
			int interval, int cntMorning) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.app = (AppController) context.getApplicationContext();
		this.dateModels = list;
		this.interval = interval;
		this.morningCount = cntMorning;
		AppLogger.info("testapp","cntMorning:"+this.morningCount);
		AppLogger.info("testapp","mApptDateModels.size():"+this.dateModels.size());
		AppLogger.info("testapp", "interval:"+this.interval);
	}

	@Override
	public int getGroupCount() {
		int groupNumber = 0;
		// Example: 10 slots, interval 4, morningCount 5. Since 5 % 4 = 1, afternoonGroupIndex = 5
		// / 4 + 1 = 2. The 5 afternoon slots add 5 / 4 = 1 group, plus 1 for the remainder, for 4
		// groups in total.
		if (morningCount % interval != 0 && morningCount != dateModels.size()) {
			afternoonGroupIndex = morningCount / interval + 1;
			AppLogger.info("testapp", "idxAfternoonGroup:"+afternoonGroupIndex);
			int afternoonIntervalCount = dateModels.size() - morningCount;
			groupNumber = afternoonGroupIndex + afternoonIntervalCount
					/ interval;
			if (afternoonIntervalCount % interval != 0) {
				++groupNumber;
			}
			AppLogger.info("testapp", "groupNumber:"+groupNumber);
		} else {
				// Even case: plain ceiling division, for example 10 slots at interval 4 give 3
				// groups.
				groupNumber = dateModels.size() / interval;
				if (dateModels.size() % interval !=0) {
					++groupNumber;
				}
				AppLogger.info("testapp", "groupNumber:"+groupNumber);
		}
		return groupNumber;
	}

	@Override
	public int getChildrenCount(int groupPosition) {

		return 1;
	}

	/**
	 * Returns the first slot of a group. Afternoon groups shift back by interval - morningCount %
	 * interval. With the example above, group 2 starts at 4 * 2 - 3 = 5 and group 3 starts at 9.
	 */
	public ApptDateModel getApptDate(int index) {
		if (morningCount % interval != 0 && morningCount != dateModels.size()) {
			if (index < afternoonGroupIndex) {
				return dateModels.get(interval * index);
			} else {
				return dateModels.get(interval * index - (interval - morningCount%interval));
			}
		} else {
			return dateModels.get(interval * index);
		}

	}

	/**
	 * Same offset as getApptDate, returned as an index so grid taps can map back into dateModels.
	 */
	private int getDataIndex(int index) {
		if (morningCount % interval != 0 && morningCount != dateModels.size()) {
			if (index < afternoonGroupIndex) {
				return interval * index;
			} else {
				return interval * index - (interval - morningCount%interval);
			}
		} else {
			return interval * index;
		}
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupHolder groupHolder;
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.adapter_appoint_date_parent, null);
			groupHolder = new GroupHolder();
			groupHolder.time = (TextView) convertView
					.findViewById(R.id.tv_apt_date_time);
			groupHolder.arrow = (ImageView) convertView
					.findViewById(R.id.iv_apt_date_time);
			convertView.setTag(groupHolder);
		} else {
			groupHolder = (GroupHolder) convertView.getTag();
		}
		// Each label runs from the group's first start time to its last slot's end time, using the
		// first five characters of each, so both times need at least five characters.
		if (morningCount%interval != 0 && morningCount!=dateModels.size()) {
			if (groupPosition <= afternoonGroupIndex - 1) {
				if (groupPosition != afternoonGroupIndex - 1) {
					groupHolder.time.setText(getApptDate(groupPosition).getStartTime().substring(0,5) + "~"
							+ dateModels.get(interval * groupPosition + interval - 1).getEndTime().substring(0,5));
				} else {
					// The short last morning group ends at the last morning slot, index
					// morningCount - 1.
					groupHolder.time.setText(getApptDate(groupPosition).getStartTime().substring(0,5) + "~"
							+ dateModels.get(morningCount - 1).getEndTime().substring(0,5));
				}
				AppLogger.info("spaceTest", "A:"+getApptDate(groupPosition).getStartTime().substring(0,5));

			} else {
				int distance = (interval - morningCount%interval);
				if (groupPosition != getGroupCount() - 1) {
					groupHolder.time.setText(getApptDate(groupPosition).getStartTime().substring(0,5) + "~"
							+ dateModels.get(interval * groupPosition - distance+ interval - 1).getEndTime().substring(0,5));
				} else {
					
					// The final group ends at the last slot in the list, which may give fewer than
					// interval slots.
					groupHolder.time.setText(getApptDate(groupPosition).getStartTime().substring(0,5) + "~"
							+ dateModels.get(dateModels.size() - 1).getEndTime().substring(0,5));
				}
				AppLogger.info("spaceTest", "B:"+getApptDate(groupPosition).getStartTime().substring(0,5));
			}
		} else {
			if (groupPosition != getGroupCount() - 1) {
				groupHolder.time.setText(getApptDate(groupPosition).getStartTime().substring(0,5) + "~"
						+ dateModels.get(interval * groupPosition + interval - 1).getEndTime().substring(0,5));
			} else {
				groupHolder.time.setText(getApptDate(groupPosition).getStartTime().substring(0,5) + "~"
						+ dateModels.get(dateModels.size() - 1).getEndTime().substring(0,5));
			}
		}
		if (isExpanded) {
			groupHolder.arrow.setImageResource(R.drawable.up_arrow_vac);
		} else {
			groupHolder.arrow.setImageResource(R.drawable.vac_expansion_icon);
		}

		return convertView;
	}

	@Override
	public View getChildView(final int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// Each call builds a new grid adapter and click listener for this group, so the grid
		// always reflects current isClick flags.
		GridHolder gridHolder;
		if (convertView == null) {
			gridHolder = new GridHolder();
			convertView = inflater.inflate(R.layout.adapter_appoint_date_child,
					null);
			gridHolder.grid = (CustomerGridView) convertView
					.findViewById(R.id.gv_appoint_date);
			convertView.setTag(gridHolder);
		} else {
			gridHolder = (GridHolder) convertView.getTag();
		}
		List<ApptDateModel> subList;
		if (getGroupCount() > 0) {
			// A single group shows the whole list.
			if (getGroupCount() == 1) {
				subList = dateModels;
			} else {
			if (morningCount%interval != 0 && morningCount!=dateModels.size()) {
				if (groupPosition <= afternoonGroupIndex - 1) {
					if (groupPosition != afternoonGroupIndex - 1) {
						subList = dateModels.subList(interval * groupPosition,
								interval * groupPosition + interval);
					} else {
						// The short morning group holds morningCount % interval slots. In the
						// example that is slot 4 alone.
						subList = dateModels.subList(interval * groupPosition,
								interval * groupPosition + morningCount%interval);
					}
				} else {
					int distance = (interval - morningCount%interval);
					
					if (groupPosition != getGroupCount() - 1) {
						subList = dateModels.subList(interval * groupPosition
								- distance, interval * groupPosition - distance
								+ interval);
					} else {
						subList = dateModels.subList(interval * groupPosition - distance,
								dateModels.size());
					}
				}
			} else {
				// In the even case the last group is trimmed to the list end.
				if (interval * groupPosition + interval > dateModels.size()) {
					subList = dateModels.subList(interval * groupPosition,
							dateModels.size());
				} else {
					subList = dateModels.subList(interval * groupPosition,
							interval * groupPosition + interval);
				}

			}
			}
		} else {
			// Not reached while groups exist, because the list only asks for children of existing
			// groups.
			subList = null;	

			AppLogger.error(getClass().getName(), "getChildView:getGroupCount <= 0"); 

		}
		BaseListAdapter<ApptDateModel> baseListAdapter = new BaseListAdapter<ApptDateModel>(
				context, subList, R.layout.adapter_appt_time) {
			@Override
			public void convert(ViewHolder holder, ApptDateModel item) {
				
				// Unselected slots get background style 0 and black text. The selected slot gets
				// style 1 and white text, and each shows its remaining count.
				if (item.getIsClick() == false) {
					holder.setCornerBackground(R.id.ll_appt_time_bank, 0);
					holder.setTextAndColor(R.id.tv_adapter_appt_time_time,
							item.getStartTime().substring(0,5) + "~" + item.getEndTime().substring(0,5),
							R.color.textBlack);
					holder.setTextAndColor(R.id.tv_adapter_appt_time_times, "剩余"
							+ item.getRemainNumber() + "张", R.color.textBlack);
				} else {
					holder.setCornerBackground(R.id.ll_appt_time_bank, 1);
					holder.setTextAndColor(R.id.tv_adapter_appt_time_time,
							item.getStartTime().substring(0,5) + "~" + item.getEndTime().substring(0,5),
							R.color.textWhite);
					holder.setTextAndColor(R.id.tv_adapter_appt_time_times, "剩余"
							+ item.getRemainNumber() + "张", R.color.textWhite);
				}
			}
		};
		gridHolder.grid.setAdapter(baseListAdapter);
		gridHolder.grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (dateModels != null) {
					// Grid position plus the group's starting index gives the slot's index in
					// dateModels.
					ApptDateModel model = dateModels.get(getDataIndex(groupPosition) + position);
					if (model != null) {
						// Only slots with remaining seats can be picked. Tapping the slot that is
						// already selected changes nothing.
						if (Integer.valueOf(model.getRemainNumber()) > 0) {
							if (model.getIsClick() == false) {
								// Clears every flag first, so at most one slot across all groups
								// is selected.
								for (int i = 0; i < dateModels.size(); i++) {
									dateModels.get(i).setIsClick(false);
								}
								model.setIsClick(true);
								// The interval is stored as start-end using the first five
								// characters of each time.
								if (TextTool.isNotEmpty(model.getStartTime())) {
									app.setApptTimeInterval(model.getStartTime().substring(0,5)+"-"+model.getEndTime().substring(0,5));
									app.setApptTimeNumber(model.getRemainNumber());  
								}
							} 
						} 
					}
					// Redraws the groups so every child grid is rebuilt with the new flags.
					notifyDataSetChanged();
				}
			}

		});

		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {

		return true;
	}

	class GridHolder {
		CustomerGridView grid;
	}

	class GroupHolder {
		TextView time;
		ImageView arrow;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}
}
