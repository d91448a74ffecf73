/*
 * Shows a list of MyBabyBitmap entries. For each row it parses the baby stored as JSON text in
 * getMyBaby().getBaby() into a Baby with Gson, then shows its name and formatted age. The entry's
 * icon bitmap is used as the avatar, falling back to a girl or boy drawable by gender code. The
 * JSON is parsed again on every getView call, since no parsed Baby is kept.
 */
package com.welvezo.cvp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welvezo.cvp.R;
import com.welvezo.cvp.activity.profile.BabySettingActivity;
import com.welvezo.cvp.entity.Baby;
import com.welvezo.cvp.entity.MyBabyBitmap;

import java.util.List;

/**
 * 宝宝设置页面的 listview adapter
 */
public class BabySettingAdapter extends BaseAdapter {

    LayoutInflater inflater;
    List<MyBabyBitmap> babies;

    public BabySettingAdapter(Context context, List<MyBabyBitmap> myBabyBitmaps) {
        babies = myBabyBitmaps;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // The list must be non-null and is read directly.
        return babies.size();
    }

    @Override
    public Object getItem(int position) {
        // getItem returns null and getItemId returns 0, so callers read entries from their own
        // list.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BabySettingViewHolder holder = null;
        if (convertView == null) {
            holder = new BabySettingViewHolder();
            // Inflated with a null parent, so the parent's layout params are not applied.
            convertView = inflater.inflate(R.layout.adapter_baby_setting, null);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_babysettingitem_name);
            holder.ageText = (TextView) convertView.findViewById(R.id.tv_babysettingitem_age);
            holder.avatarImage = (ImageView) convertView.findViewById(R.id.rv_babysettingitem_avatar);

            convertView.setTag(holder);
        } else {
            holder = (BabySettingViewHolder) convertView.getTag();
        }

        // getBaby() supplies JSON text here, and the TypeToken gives Gson the Baby target type for
        // a new object.
        Baby baby = (Baby) new Gson().fromJson(babies.get(position).getMyBaby().getBaby(), new TypeToken<Baby>() {
        }.getType());

        holder.nameText.setText(baby.getName());
        holder.ageText.setText(BabySettingActivity.formatAge(baby.getBirthDate()));


        // A stored bitmap takes precedence. The gender fallback runs only when the icon is null.
        if (babies.get(position).getIcon() != null) {
            holder.avatarImage.setImageBitmap(babies.get(position).getIcon());
        } else {
            // Gender code "2" picks the girl drawable. Any other value picks the boy drawable, and
            // a null gender throws on equals.
            if (baby.getGender().equals("2")) {
                holder.avatarImage.setImageResource(R.drawable.baby_girl);
            } else {
                holder.avatarImage.setImageResource(R.drawable.baby_boy);
            }
        }

        return convertView;
    }

    /**
     * Caches the row's child views so findViewById runs only when a row is first inflated.
     */
    class BabySettingViewHolder {
        TextView nameText;
        TextView ageText;
        ImageView avatarImage;
    }
}
