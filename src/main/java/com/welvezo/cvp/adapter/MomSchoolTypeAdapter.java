/*
 * Binds MomSchoolTypeListBean entries to category rows that show an image, a name and a subtitle.
 * The list starts empty and is replaced through setTypes, which triggers a redraw. The constructor
 * sets the same Glide pause-on-fling scroll listener as the article adapter. getView toggles
 * spacer views for the first and last rows. It also picks a taller image and extra text padding
 * when the list has fewer than fullScreenThreshold entries.
 */
package com.welvezo.cvp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvezo.cvp.GlideHelper;
import com.welvezo.cvp.R;
import com.welvezo.cvp.entity.MomSchoolTypeListBean;
import com.welvezo.cvp.util.DensityUtil;
import com.welvezo.cvp.util.ImageLoadUtil;
import com.welvezo.cvp.widget.MyListView2;

import java.util.ArrayList;
import java.util.List;

public class MomSchoolTypeAdapter extends BaseAdapter {
    private String tag = "MomSchooltypeAdapter";
    private Context context;
    private LayoutInflater inflater;
    /**
     * Starts empty, so getCount returns 0 before setTypes is called. A null passed to setTypes
     * would make getCount throw.
     */
    private List<MomSchoolTypeListBean> types = new ArrayList<>();
    private MyListView2 listView;
    /**
     * Lists with fewer than 5 entries get 125dp images and padded text, and lists with 5 or more
     * get 108dp images with no padding.
     */
    private int fullScreenThreshold = 5;

    public MomSchoolTypeAdapter(Context context, MyListView2 listView) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.listView = listView;
        // Pauses Glide while the list flings and resumes when it is idle or dragged by touch,
        // replacing any earlier scroll listener.
        this.listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_FLING) {
                    GlideHelper.getRequestManager(context).pauseRequests();
                }

                if (scrollState == SCROLL_STATE_IDLE || scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                	GlideHelper.getRequestManager(context).resumeRequests();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

    }

    public void setTypes(List<MomSchoolTypeListBean> types) {
        this.types = types;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return types.size();
    }

    @Override
    public Object getItem(int position) {
        return types.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MomSchoolTypeViewHolder holder;
        MomSchoolTypeListBean bean = types.get(position);
        if (convertView == null) {
            holder = new MomSchoolTypeViewHolder();
            convertView = inflater.inflate(R.layout.item_mom_school_type_list, null);
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_type_img);
            holder.title = (TextView) convertView.findViewById(R.id.tv_type_title);
            holder.content = (TextView) convertView.findViewById(R.id.tv_type_content);
            holder.bottomPadding = convertView.findViewById(R.id.bottom_padding);
            holder.topPadding = convertView.findViewById(R.id.top_padding);
            convertView.setTag(holder);
        } else {
            holder = (MomSchoolTypeViewHolder) convertView.getTag();
        }
        String url = "";
        url = bean.getImageurl();
        ImageLoadUtil.loadImageByType(context, url, holder.icon, 3);
        holder.title.setText(bean.getName());
        holder.content.setText(bean.getSubtitle());
        // The first row shows only the top spacer, the last only the bottom one, and middle rows
        // neither. In a one-entry list, position 0 is also the last, and the first branch wins, so
        // only the top spacer shows.
        if (position == 0) {
            holder.bottomPadding.setVisibility(View.GONE);
            holder.topPadding.setVisibility(View.VISIBLE);
        } else if (position == types.size() - 1) {
            holder.bottomPadding.setVisibility(View.VISIBLE);
            holder.topPadding.setVisibility(View.GONE);
        } else {
            holder.bottomPadding.setVisibility(View.GONE);
            holder.topPadding.setVisibility(View.GONE);
        }
        // With 4 entries the image is 125dp high, the title has 4dp top and bottom padding, and
        // the content has 2dp bottom padding. With 6 entries it is 108dp and all padding is zero.
        // Both branches set every value, so a recycled row never keeps the other size.
        if (types.size() < fullScreenThreshold) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dp2px(context, 125.0F));
            holder.icon.setLayoutParams(params);
            holder.title.setPadding(0, DensityUtil.dp2px(context, 4.0F), 0, DensityUtil.dp2px(context, 4.0F));
            holder.content.setPadding(0, 0, 0, DensityUtil.dp2px(context, 2.0F));
        } else {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dp2px(context, 108.0F));
            holder.icon.setLayoutParams(params);
            holder.title.setPadding(0, 0, 0, 0);
            holder.content.setPadding(0, 0, 0, 0);
        }
        return convertView;
    }

    /**
     * Holds the views looked up once per inflated category row, stored in the row's tag.
     */
    class MomSchoolTypeViewHolder {
        private ImageView icon;
        private TextView title;
        private TextView content;
        private View bottomPadding;
        private View topPadding;
    }
}
