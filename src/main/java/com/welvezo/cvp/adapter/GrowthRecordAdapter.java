/*
 * Shows growth records as a list of rows, each with a time of day, a title, a mood icon and a
 * weather icon, and recycles row views through a holder kept in the tag. Static helpers map an
 * integer mood or weather code to an icon or label from four-entry tables and tint icons with one
 * fixed color. The first row hides its top half-line view.
 */
package com.welvezo.cvp.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvezo.cvp.R;
import com.welvezo.cvp.entity.GrowthRecord;

import java.util.List;

public class GrowthRecordAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<GrowthRecord> records;
    private Boolean initialized = true;

    public GrowthRecordAdapter(Context context, List<GrowthRecord> records) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        initialized = false;
        initialized = true;
        this.records = records;
    }

    /**
     * Index i of moodIcons matches index i of moodNames, and the weather tables pair the same way,
     * so an icon and its label agree for a given code.
     */
    private static final int[] moodIcons = new int[]{R.drawable.face_anger,
            R.drawable.face_grief, R.drawable.face_happy,
            R.drawable.face_kaixin};
    private static final int[] weatherIcons = new int[]{R.drawable.weather_sunny,
            R.drawable.weather_cloudy, R.drawable.weather_rain,
            R.drawable.weather_snow_no_cloud};
    private static final String[] moodNames = new String[]{"生气", "悲伤", "快乐", "开心"};
    private static final String[] weatherNames = new String[]{"晴朗", "多云", "下雨", "下雪"};

    /**
     * 设置心情的图标和颜色
     */
    public static void setMoodIcon(ImageView iv, int mood) {
        // Codes of 4 or more fall back to 0. Each of these helpers compares against
        // moodIcons.length, which is 4 like every other table.
        if (mood >= moodIcons.length)
            mood = 0;
        iv.setImageResource(moodIcons[mood]);
        // The same tint color is applied to both mood and weather icons.
        iv.setColorFilter(0xff7aca4d);
    }

    /**
     * 设置天气图标
     */
    public static void setWeatherIcon(ImageView iv, int weather) {
        if (weather >= moodIcons.length)
            weather = 0;
        iv.setImageResource(weatherIcons[weather]);
        iv.setColorFilter(0xff7aca4d);
    }

    /**
     * 设置心情的文字
     */
    public static void setMoodText(TextView tv, int mood) {
        if (mood >= moodIcons.length)
            mood = 0;
        tv.setText(moodNames[mood]);
    }

    /**
     * 设置天气的文字
     */
    public static void setWeatherText(TextView tv, int weather) {
        if (weather >= moodIcons.length)
            weather = 0;
        tv.setText(weatherNames[weather]);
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
        // Every row reports id 0.
        return 0;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GrowthRecord record = records.get(position);
        GrowthViewHolder holder;
        if (convertView == null) {
            holder = new GrowthViewHolder();
            convertView = inflater.inflate(R.layout.growth_item, null);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
            holder.tvContent = (TextView) convertView.findViewById(R.id.tv_content);
            holder.ivMood = (ImageView) convertView.findViewById(R.id.iv_mood);
            holder.ivWeather = (ImageView) convertView.findViewById(R.id.iv_weather);
            holder.topHalfLine = ((TextView) convertView.findViewById(R.id.tv_top_half_line));
            convertView.setTag(holder);
        } else {
            holder = (GrowthViewHolder) convertView.getTag();
        }
        // "2017-01-01 ".length() is 11, so this keeps characters 11 through 15; for example,
        // "2017-05-03 14:30:00" shows as "14:30". A string shorter than 16 characters makes
        // substring throw StringIndexOutOfBoundsException.
        holder.tvTime.setText(record.getRecoredate().substring("2017-01-01 ".length(), ("2017-01-01 ".length() + 5)));
        holder.tvContent.setText(record.getTitle());
        // Only the first row hides the half line above it; setting VISIBLE on every other row also
        // resets a recycled view that last showed the first row.
        if (position == 0) {
            holder.topHalfLine.setVisibility(View.GONE);
        } else {
            holder.topHalfLine.setVisibility(View.VISIBLE);
        }
        setMoodIcon(holder.ivMood, record.getMood());
        setWeatherIcon(holder.ivWeather, record.getWeather());
        return convertView;
    }

    class GrowthViewHolder {
        private TextView tvTime;
        private TextView tvContent;
        private ImageView ivMood;
        private ImageView ivWeather;
        private TextView topHalfLine;
    }
}
