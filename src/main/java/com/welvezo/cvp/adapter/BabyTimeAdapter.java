/*
 * Binds a list of growth records to timeline rows, and each row shows the record's month-day and
 * weekday, its title, and mood and weather icons. getView inflates a row once and keeps its child
 * views in a holder stored as the view's tag, so a recycled row skips the lookups. Only the first
 * row shows the top connector line and only the last hides its bottom half line, so the vertical
 * line runs just between records. The two static icon setters are public and can be called from
 * outside the adapter.
 */
package com.welvezo.cvp.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvezo.cvp.R;
import com.welvezo.cvp.entity.GrowthRecord;
import com.welvezo.cvp.util.DateUtil;

import java.util.List;

public class BabyTimeAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private Boolean loaded = true;
	private List<GrowthRecord> records;
	
	/**
	 * Indexed by the record's mood value in this order; setMoodIcon maps any value of 4 or more to
	 * index 0.
	 */
	private static final int[] faceIcons = {R.drawable.face_anger, R.drawable.face_grief, R.drawable.face_happy, R.drawable.face_kaixin};
	/**
	 * Indexed by the record's weather value in this order, with the same fallback to index 0 for
	 * values of 4 or more.
	 */
	private static final int[] weatherIcons = {R.drawable.weather_sunny, R.drawable.weather_cloudy, R.drawable.weather_rain, R.drawable.weather_snow_no_cloud};
	private static final String[] moodNames = {"生气", "悲伤", "快乐", "开心"};
	private static final String[] weatherNames = {"晴朗", "多云", "下雨", "下雪"};
	
	public BabyTimeAdapter(Context context, List<GrowthRecord> records){
		this.context = context;
		inflater = LayoutInflater.from(this.context);
		this.loaded = false;
		this.loaded = true;
		this.records = records;
	}
	
	/**
	 * Picks the drawable by index, so a mood of 2 selects the third icon while 4 or 7 fall back to
	 * the first; the same fixed color filter is applied as for weather.
	 */
	public static void setMoodIcon(ImageView moodImage, int moodValue) {
		int moodIndex = moodValue >= faceIcons.length ? 0 : moodValue;
		moodImage.setImageResource(faceIcons[moodIndex]);
		moodImage.setColorFilter(0xff7aca4d);
	}
	
	public static void setWeatherIcon(ImageView weatherImage, int weatherValue) {
		// The bound comes from faceIcons, which has as many entries as weatherIcons, so a weather
		// value of 5 also falls back to the first weather icon.
		int weatherIndex = weatherValue >= faceIcons.length ? 0 : weatherValue;
		weatherImage.setImageResource(weatherIcons[weatherIndex]);
		weatherImage.setColorFilter(0xff7aca4d);
	}
	
	public int getCount() {
		// The list given to the constructor is kept as the same reference, so the caller's later
		// changes show after notifyDataSetChanged.
		return records.size();
	}

	public Object getItem(int position) {
		return records.get(position);
	}

	public long getItemId(int position) {
		// The position doubles as the item id.
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GrowthRecord baby = records.get(position);
        BabyTimeViewHolder holder;
        // Only a freshly inflated row is searched for its child views; a recycled row brings its
        // holder back through the tag.
        if (convertView == null) {
            holder = new BabyTimeViewHolder();
            // Inflated with no parent, so layout attributes on the item layout's root are not
            // applied from the list.
            convertView = inflater.inflate(R.layout.item_baby_time, null);
            holder.tvDate = (TextView) convertView.findViewById(R.id.tv_date); 
            holder.tvWeek = (TextView) convertView.findViewById(R.id.tv_week);
            holder.rlBabyTime = (RelativeLayout) convertView.findViewById(R.id.rl_baby_time);
            holder.tvContent = (TextView) convertView.findViewById(R.id.tv_content);
            holder.ivMood = (ImageView) convertView.findViewById(R.id.iv_mood);
            holder.ivWeather = (ImageView) convertView.findViewById(R.id.iv_weather);
            holder.tvBottomHalfLine = (TextView)convertView.findViewById(R.id.tv_bottom_half_line);
            holder.viewTopLine = convertView.findViewById(R.id.view_top_line);
            convertView.setTag(holder);
        } else {
            holder = (BabyTimeViewHolder) convertView.getTag();
        }

        // Both the date and the weekday text are derived from the same record date by DateUtil.
        holder.tvDate.setText(DateUtil.formatMonthDay(baby.getRecoredate()));
        holder.tvWeek.setText(DateUtil.getWeekdayName(baby.getRecoredate()));
        holder.tvContent.setText(baby.getTitle());
        
        // Visibility is set in both branches because a recycled row may still carry the state of
        // another position.
        if (position == 0) {
        	holder.viewTopLine.setVisibility(View.VISIBLE);
        } else {
        	holder.viewTopLine.setVisibility(View.GONE);
        }
        //最后一条记录的下部分竖线为不可见，其余可见
        if (position == records.size() - 1) {
        	holder.tvBottomHalfLine.setVisibility(View.GONE);
        } else {
        	holder.tvBottomHalfLine.setVisibility(View.VISIBLE);
        }

        // The record's mood and weather values go through the static setters, which turn them into
        // array indexes.
        setMoodIcon(holder.ivMood, baby.getMood());
        setWeatherIcon(holder.ivWeather, baby.getWeather());

        return convertView;
	}

	class BabyTimeViewHolder {
		private TextView tvDate, tvWeek, tvContent;
        private View viewTopLine;
        private RelativeLayout rlBabyTime;
        private TextView tvBottomHalfLine;
        private ImageView ivMood, ivWeather;
	}
}
