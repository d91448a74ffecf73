/*
 * Backs a list of fan entries, where each row shows a user name and an age line worked out from a
 * birth date. setFans swaps in a whole new list and redraws. getView reuses recycled rows through
 * a holder object stored as the row view's tag.
 */
package com.welvezo.cvp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvezo.cvp.R;
import com.welvezo.cvp.entity.ForumFansList;
import com.welvezo.cvp.util.DateUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 初始化界面数据
 */
public class FansListAdapter extends BaseAdapter {

    private Context context;

    /**
     * Starts empty so getCount returns 0 before setFans is called. setFans keeps the caller's list
     * reference rather than building its own.
     */
    private List<ForumFansList> fans;

    private LayoutInflater inflater;

    public FansListAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        fans = new ArrayList<>();
    }

    public void setFans(List<ForumFansList> fans){
        this.fans = fans;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return fans.size();
    }

    @Override
    public Object getItem(int i) {
        return fans.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {

        FansViewHolder fansViewHolder;

        // The item is read first, so the position must be valid for the current list whether or
        // not the row is recycled.
        ForumFansList forumFollowList = fans.get(i);

        if(convertView == null){
            fansViewHolder = new FansViewHolder();
            convertView = inflater.inflate(R.layout.item_forum_follows_list, null);
            fansViewHolder.headImage = (ImageView) convertView.findViewById(R.id.item_iv_forum_follows_list_head_img);
            fansViewHolder.nameView = (TextView) convertView.findViewById(R.id.item_tv_forum_follows_list_name);
            fansViewHolder.introduceView = (TextView) convertView.findViewById(R.id.item_tv_forum_follows_introduce);
            fansViewHolder.container = (LinearLayout) convertView.findViewById(R.id.ll_forum_new_follow);
            // Stores the holder in the tag so a recycled row can skip the findViewById lookups
            // above.
            convertView.setTag(fansViewHolder);
        }else{
            fansViewHolder = (FansViewHolder) convertView.getTag();
        }

        fansViewHolder.nameView.setText(forumFollowList.getUserName());
        // getBirthDate must not be null. An empty date clears the text explicitly, so a recycled
        // row never keeps an age from an earlier item.
        if (!forumFollowList.getBirthDate().isEmpty()) {
            fansViewHolder.introduceView.setText("宝宝" + DateUtil.getAgeText(forumFollowList.getBirthDate()));
        } else fansViewHolder.introduceView.setText("");
        // The follow container is hidden on every fan row.
        fansViewHolder.container.setVisibility(View.GONE);

        return convertView;
    }

    class FansViewHolder {
        private ImageView headImage;
        private TextView nameView;
        private TextView introduceView;
        private LinearLayout container;
    }
}
