/*
 * Renders vaccination entries as list rows with a name, dose count, charge badges, a date and a
 * status line. getView rewrites each field it handles on the recycled row, so values from the
 * row's previous entry do not carry over. The name, dose and badges come straight from the item.
 * The date and status are chosen from the inoculation date, then the should-date compared with
 * now. An appointment flag has the last word on the status.
 */
package com.welvezo.cvp.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvezo.cvp.R;
import com.welvezo.cvp.entity.VaccineInfoModel;
import com.welvezo.cvp.util.DateUtil;
import com.welvezo.cvp.util.TextTool;

import java.util.List;

public class VaccineAdapter extends BaseAdapter {
	private static String TAG = "Adapter::OneFrag";
	private Context context;
	private LayoutInflater inflater = null;
	private Boolean apptMode = true;
	private List<VaccineInfoModel> items;
	

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	public VaccineAdapter(Context context,List<VaccineInfoModel> items) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		apptMode = false;
		apptMode = true;
		this.items = items;

	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	@SuppressLint("InflateParams")
	public View getView(int position, View convertView, ViewGroup parent) {
		VaccineInfoModel item = items.get(position);
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(
					R.layout.adapter_new_mainfragment_listview, null);
			viewHolder.btnVacLayout = (LinearLayout) convertView.findViewById(R.id.ll_btn_vac);
			viewHolder.realVacLayout = (LinearLayout) convertView.findViewById(R.id.ll_real_vac);
			viewHolder.btnName = (TextView) convertView.findViewById(R.id.tv_btn_name);
			viewHolder.btnIcon = (ImageView) convertView.findViewById(R.id.iv_btn_name);
			viewHolder.timeText = (TextView) convertView
					.findViewById(R.id.tv_main_list_time);
			viewHolder.isUseText = (TextView) convertView
					.findViewById(R.id.tv_main_list_isuse);
			viewHolder.contentText = (TextView) convertView
					.findViewById(R.id.tv_main_list_content);
			viewHolder.freeText = (TextView) convertView
					.findViewById(R.id.tv_main_list_free);
			viewHolder.mustText = (TextView) convertView
					.findViewById(R.id.tv_main_list_must);
			
			viewHolder.zhenText = (TextView) convertView.findViewById(R.id.tv_zhen);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Every row uses the real vaccine layout, and the button layout is hidden on each bind.
		viewHolder.btnVacLayout.setVisibility(View.GONE);
		viewHolder.realVacLayout.setVisibility(View.VISIBLE);
		// An empty name clears the text the reused row already had.
		if (TextTool.isNotEmpty(item.getNamecn())) {
			viewHolder.contentText.setText(item.getNamecn());
		}else{
			viewHolder.contentText.setText("");
		}
		if (TextTool.isNotEmpty(item.getNo())) {
			// Example: no "2" with totalno "3" shows " ( 2/3 ) ".
			viewHolder.zhenText.setText(" ( "+item.getNo()+"/"+item.getTotalno()+" ) ");
		}else{
			viewHolder.zhenText.setText("");
		}
		if (TextTool.isNotEmpty(item.getProperty())) {
			// Only an exact "免费" gets the green free/required badges. Any other non-empty value
			// gets the red charged/optional pair. An empty property clears both badges.
			if (!item.getProperty().equals("免费")) {
				viewHolder.freeText.setText("收费");
			
				viewHolder.freeText.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.shape_appt_text_red));
				viewHolder.mustText.setText("可选");
				
				viewHolder.mustText.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.shape_appt_text_red));
				
			}else{
				viewHolder.freeText.setText("免费");
				
				viewHolder.freeText.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_corners_green_white2));
				viewHolder.mustText.setText("必打");
				
				viewHolder.mustText.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_corners_green_white2));
			}
			
		}else{
			viewHolder.freeText.setText("");
			viewHolder.freeText.setBackgroundDrawable(null);
			viewHolder.mustText.setText("");
			viewHolder.mustText.setBackgroundDrawable(null);
		}
		if (apptMode) {
			// A recorded inoculation date wins. It is shown with the done status and the
			// should-date is not consulted.
			if (TextTool.isNotEmpty(item.getInocdate())) {
				viewHolder.timeText.setText(DateUtil.normalizeDate(item
						.getInocdate()));
				viewHolder.isUseText.setText(context.getString(R.string.has_vac));
				viewHolder.isUseText.setTextColor(context.getResources().getColor(R.color.app_theme_green_color));
			} else {
				// The should-date is used only when it normalizes to non-empty text. Otherwise the
				// time and status are cleared.
				if (TextTool.isNotEmpty(DateUtil.normalizeDate(item.getShoulddate()))) {

					// A negative comparison picks the status from the property. A charged vaccine
					// shows no_vac in 0xFF7ACA4D, and a free or unspecified one shows more_date in
					// 0xFFFE7214. Zero or positive shows no_vac in 0xFF7ACA4D.
					if (DateUtil.compareWithNow(item.getShoulddate()) < 0) {
						if (TextTool.isNotEmpty(item.getProperty())) {
							if (!item.getProperty().equals("免费")) {
								viewHolder.isUseText.setText(context.getString(R.string.no_vac));
								viewHolder.isUseText.setTextColor(0xFF7ACA4D);
							} else {
								viewHolder.isUseText.setText(context.getString(R.string.more_date));
								viewHolder.isUseText.setTextColor(0xFFFE7214);
							}
						}else{
							viewHolder.isUseText.setText(context.getString(R.string.more_date));
							viewHolder.isUseText.setTextColor(0xFFFE7214);
						}
						
					} else {
						viewHolder.isUseText.setText(context.getString(R.string.no_vac));
						viewHolder.isUseText.setTextColor(0xFF7ACA4D);
					}
					// The normalized should-date is shown whichever status was chosen above.
					viewHolder.timeText.setText(DateUtil.normalizeDate(item.getShoulddate()));
				} else {
					viewHolder.timeText.setText("");
					viewHolder.isUseText.setText("");
				}
				
			}
			// Applied after the date logic, so an appointment replaces any status set above,
			// including the done status. The date is left as it was.
			if (item.getHasApptInfo() == 1)  {
				viewHolder.isUseText.setText(context.getString(R.string.has_appt_info));
				viewHolder.isUseText.setTextColor(context.getResources().getColor(R.color.app_theme_green_color));
			}

		} else {
			if (TextTool.isNotEmpty(DateUtil.normalizeDate(item.getShoulddate()))) {
				if (DateUtil.compareWithNow(item.getShoulddate()) < 0) {
					if (TextTool.isNotEmpty(item.getProperty())) {
						if (!item.getProperty().equals("免费")) {
							viewHolder.isUseText.setText(context.getString(R.string.no_vac));
							viewHolder.isUseText.setTextColor(0xFF7ACA4D);
						} else {
							viewHolder.isUseText.setText(context.getString(R.string.more_date));
							viewHolder.isUseText.setTextColor(0xFFFE7214);
						}
					}else{
						viewHolder.isUseText.setText(context.getString(R.string.more_date));
						viewHolder.isUseText.setTextColor(0xFFFE7214);
					}
					
				} else {
					viewHolder.isUseText.setText(context.getString(R.string.no_vac));
					viewHolder.isUseText.setTextColor(0xFF7ACA4D);
				}
				viewHolder.timeText.setText(DateUtil.normalizeDate(item.getShoulddate()));
			}

		
		}
		
		// Time is made visible on every bind, even when its text was cleared above.
		viewHolder.timeText.setVisibility(View.VISIBLE);

		return convertView;
	}

	/**
	 * Holds the row's views, found once per inflated row and reached again through the row tag.
	 */
	class ViewHolder {
		public LinearLayout btnVacLayout;
		public LinearLayout realVacLayout;
		
		public TextView btnName;
		public ImageView btnIcon ;
		
		
		TextView timeText;
		TextView isUseText;
		TextView contentText;
		TextView freeText;
		TextView mustText;
		public TextView zhenText;
	}

}
