/*
 * Shows a list of MyBabyBitmap2 entries with each baby's name, an age formatted by
 * BabySettingActivity.formatAge, and a selection mark taken from each entry's isFgSel flag. The
 * adapter holds the caller's list and reads the flag each time getView runs. To change the
 * selection, update the entries' flags and then refresh the list. Rows are recycled through a
 * holder kept in the view tag.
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
import com.welvezo.cvp.activity.profile.BabySettingActivity;
import com.welvezo.cvp.entity.Baby;
import com.welvezo.cvp.entity.MyBabyBitmap2;

import java.util.List;

/** 宝宝选择页面的 listView adapter */
public class BabySelectableAdapter extends BaseAdapter {

    LayoutInflater inflater;
    List<MyBabyBitmap2> babies;

    public BabySelectableAdapter(Context context, List<MyBabyBitmap2> list) {
        babies = list;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // The list must be non-null and is read directly, not copied here.
        return babies.size();
    }

    @Override
    public Object getItem(int position) {
        // getItem returns null and getItemId returns 0, so callers read entries from their own
        // list by position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BabySelectableViewHolder holder = null;
        if (convertView == null) {
            holder = new BabySelectableViewHolder();
            // Inflated with a null parent, so the parent's layout params are not applied.
            convertView = inflater.inflate(R.layout.adapter_baby_setting2, null);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_babysettingitem_name);
            holder.ageText = (TextView) convertView.findViewById(R.id.tv_babysettingitem_age);
            holder.avatarImage = (ImageView) convertView.findViewById(R.id.rv_babysettingitem_avatar);
            holder.selectIcon = (ImageView) convertView.findViewById(R.id.iv_sel);
            holder.dividerLine = convertView.findViewById(R.id.view_line);

            convertView.setTag(holder);
        } else {
            holder = (BabySelectableViewHolder) convertView.getTag();
        }

        Baby baby = babies.get(position).getBaby();

        holder.nameText.setText(baby.getName());
        // The age text comes from formatAge applied to the birth date stored on the Baby.
        holder.ageText.setText(BabySettingActivity.formatAge(baby.getBirthDate()));

        // This depends on the total count, not the position: with 3 or more babies every row shows
        // the divider, and with 1 or 2 no row does.
        if (babies.size() > 2) {
            holder.dividerLine.setVisibility(View.VISIBLE);
        } else {
            holder.dividerLine.setVisibility(View.GONE);
        }

        // Visibility is set in both branches so a recycled row does not keep the mark from its
        // previous position.
        if (babies.get(position).isFgSel()) {
            holder.selectIcon.setVisibility(View.VISIBLE);
        } else {
            holder.selectIcon.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Caches the row's child views so findViewById runs only when a row is first inflated.
     */
    class BabySelectableViewHolder {
        TextView nameText;
        TextView ageText;
        ImageView avatarImage;
        public ImageView selectIcon;    //是否已经选择
        View dividerLine;
    }
}
