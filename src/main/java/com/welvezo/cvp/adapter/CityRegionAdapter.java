/*
 * Shows a list of cities, each row holding the city's title and a nested grid of that city's
 * regions, which is driven by a new RegionGridAdapter on every bind. Tapping a region in the grid
 * trims the city's own region list down to that one region and hands the city to the
 * region-selected listener. A city with no regions hides its grid and instead makes its whole
 * header row clickable, reporting taps to the empty-area listener. Both listeners are fields read
 * at tap time, so they can be set after the list is shown.
 */
package com.welvezo.cvp.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvezo.cvp.R;
import com.welvezo.cvp.entity.CityRegionsList;
import com.welvezo.cvp.entity.RegionList;
import com.welvezo.cvp.widget.GridViewForScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * 按城市分组显示区域列表
 */
public class CityRegionAdapter extends BaseAdapter {

    /**
     * Replaced by reference in the constructor and in setCities. A null list is allowed and shows
     * as zero rows.
     */
    private List<CityRegionsList> cities = new ArrayList<CityRegionsList>();
    private Context context;
    /**
     * Overwritten on every getView call, so it only ever refers to the grid adapter of the most
     * recently bound row.
     */
    private RegionGridAdapter regionAdapter;
    private LayoutInflater inflater;
    private OnRegionSelectedListener onRegionSelectedListener = null;
    private OnEmptyAreaClickListener onEmptyAreaClickListener = null;
    /**
     * Compared against "RecentPlaceActivity" in getView to pick the title text. It must be
     * non-null, because equals is called on it.
     */
    private String source ;

    public CityRegionAdapter(Context context, List<CityRegionsList> tempcities,String source) {
        this.cities = tempcities;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.source = source;
    }

    /**
     * Keeps the given list itself, not a copy, and asks the list view to rebind every row.
     */
    public void setCities(List<CityRegionsList> cities) {
        this.cities = cities;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return cities == null ? 0 : cities.size();
    }

    @Override
    public Object getItem(int position) {
        return cities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Final so that the click listeners created below capture this row's city as it was at
        // bind time.
        final CityRegionsList city = cities.get(position);
        final CityRegionHolder holder;
        if (convertView == null) {
            holder = new CityRegionHolder();
            convertView = inflater.inflate(R.layout.item_remind_city_change_history, null);
            holder.cityName = (TextView) convertView.findViewById(R.id.tv_change_city);
            holder.arrow = (ImageView) convertView.findViewById(R.id.iv_change_city_enter);
            holder.grid = (GridViewForScrollView) convertView.findViewById(R.id.gv_change_area);
            holder.lineView = convertView.findViewById(R.id.view_line);
            holder.paddingView = convertView.findViewById(R.id.view_padding);
            holder.allCityLayout = (RelativeLayout) convertView.findViewById(R.id.rl_all_city);
            // Saved once, when the row is inflated, so that a recycled row that was given the
            // selector background can get its original background back.
            holder.defaultBackground = holder.allCityLayout.getBackground();
            convertView.setTag(holder);
        } else {
            holder = (CityRegionHolder) convertView.getTag();
        }

        if (source.equals("RecentPlaceActivity")) {
            holder.cityName.setText(city.getCityName() + "接种医院");
        }else {
            holder.cityName.setText(city.getCityName());
        }

        // A fresh grid adapter per bind keeps a recycled row from showing the regions of the city
        // it displayed before.
        regionAdapter = new RegionGridAdapter(context);
        holder.grid.setAdapter(regionAdapter);
        regionAdapter.setRegions(city.getRegionLists());
        // The last city hides its divider and padding so the list ends without a trailing line.
        if (position == cities.size() - 1) {
            holder.lineView.setVisibility(View.GONE);
            holder.paddingView.setVisibility(View.GONE);
        } else {
            holder.lineView.setVisibility(View.VISIBLE);
            holder.paddingView.setVisibility(View.VISIBLE);
        }

        // The grid's row count is set to the full region list size, so every region of the city is
        // shown.
        regionAdapter.setCount(city.getRegionLists().size());
        holder.arrow.setVisibility(View.GONE);
        // This overrides the last-row rule above for the line: the last city still shows its line
        // whenever it has regions. The click listener and clickable flag are cleared because a
        // recycled row may still carry the empty-city handler.
        if (city.getRegionLists().size() > 0) {
            holder.grid.setVisibility(View.VISIBLE);
            holder.lineView.setVisibility(View.VISIBLE);
            holder.allCityLayout.setBackgroundDrawable(holder.defaultBackground);
            holder.allCityLayout.setOnClickListener(null);
            holder.allCityLayout.setClickable(false);
        } else {
            // With no regions there is nothing for the grid to show, so the header row itself
            // becomes the tap target, with a selector background for touch feedback.
            holder.grid.setVisibility(View.GONE);
            holder.lineView.setVisibility(View.GONE);
            holder.allCityLayout.setBackgroundResource(R.drawable.list_view_item_selector);
            holder.allCityLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // A screen that sets no onEmptyAreaClickListener ignores the tap.
                    if (onEmptyAreaClickListener != null)
                        onEmptyAreaClickListener.onEmptyAreaClick(arg0,city);

                }
            });
        }

        // Mutates the city's region list in place: for example, tapping the second of three
        // regions leaves the list holding only that region, and the listener receives the city in
        // that state. A later rebind of this row then shows a single region.
        regionAdapter.setOnRegionClickListener(new RegionGridAdapter.OnRegionClickListener() {

            @Override
            public void onRegionClick(View view, RegionList region) {
                List<RegionList> regions = city.getRegionLists();
                regions.clear();
                regions.add(region);
                onRegionSelectedListener.onRegionSelected(view, city);
            }
        });

        holder.arrow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (city.isShowMore()) {
                    // Rotates from 180 back to 0 degrees when the city is expanded, and from 0 to
                    // 180 otherwise. Each run lasts 800 ms, and fillAfter keeps the arrow at its
                    // end angle.
                    RotateAnimation ra = new RotateAnimation(180, -0, Animation.RELATIVE_TO_SELF,
                            0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    ra.setDuration(800);
                    ra.setFillAfter(true);
                    holder.arrow.setAnimation(ra);
                    ra.start();
                    city.setShowMore(false);
                } else {
                    RotateAnimation ra = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF,
                            0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    ra.setDuration(800);
                    ra.setFillAfter(true);
                    holder.arrow.setAnimation(ra);
                    ra.start();
                    city.setShowMore(true);
                }

                notifyDataSetChanged();// 调用此方法会重新调用getView
            }
        });
        return convertView;
    }

    /**
     * The item passed on is the city after its region list has been cut down to the tapped region.
     */
    public interface OnRegionSelectedListener {
        public void onRegionSelected(View view, CityRegionsList item);
    }

    public void setOnRegionSelectedListener(OnRegionSelectedListener onRegionSelectedListener) {
        this.onRegionSelectedListener = onRegionSelectedListener;
    }

    /**
     * Called only for cities whose region list is empty, with the tapped header view.
     */
    public interface  OnEmptyAreaClickListener{
        public void onEmptyAreaClick(View view,CityRegionsList item);
    }

    public void setOnEmptyAreaClickListener(OnEmptyAreaClickListener onEmptyAreaClickListener) {
        this.onEmptyAreaClickListener = onEmptyAreaClickListener;
    }

    /**
     * Caches the row's views together with the header's original background, so a rebind does no
     * findViewById lookups.
     */
    private class CityRegionHolder {
        TextView cityName;
        ImageView arrow;
        GridViewForScrollView grid;
        View lineView;
        View paddingView;
        RelativeLayout allCityLayout;
        Drawable defaultBackground;
    }
}
