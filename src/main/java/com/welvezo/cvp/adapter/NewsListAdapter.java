/*
 * Shows news items as rows with a title, a detail text and an image that ImageLoadUtil loads from
 * the item's URL. The adapter starts with no list and shows zero rows until setNews supplies one.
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
import com.welvezo.cvp.entity.NewsModel;
import com.welvezo.cvp.util.ImageLoadUtil;

import java.util.List;

public class NewsListAdapter extends BaseAdapter {
    Context context;
    LayoutInflater inflater;
    List<NewsModel> newsList;

    public NewsListAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Stores the list by reference and triggers a rebind. Passing null empties the view.
     */
    public void setNews(List<NewsModel> newsList) {
        this.newsList = newsList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A missing list counts as zero rows, so the adapter is safe to attach before any data
        // arrives.
        return newsList == null ? 0 : newsList.size();
    }

    @Override
    public Object getItem(int position) {
        return getNews(position);
    }

    public NewsModel getNews(int position) {
        return newsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NewsItemHolder holder = null;
        if (convertView == null) {
            // Passing the parent with attachToRoot false applies the parent's layout params
            // without adding the view to it.
            convertView = inflater.inflate(R.layout.layout_news_item, parent, false);

            holder = new NewsItemHolder();
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.content = (TextView) convertView.findViewById(R.id.content);
            holder.image = (ImageView) convertView.findViewById(R.id.image);
            convertView.setTag(holder);
        } else {
            holder = (NewsItemHolder) convertView.getTag();
        }

        NewsModel item = getNews(position);
        // The image load is requested on every bind, so a recycled row gets a new load for its
        // current item's URL.
        ImageLoadUtil.loadImage(context, item.getImageUrl(), holder.image);
        holder.title.setText(item.getTitle());
        holder.content.setText(item.getDetail());

        return convertView;
    }

    /**
     * Caches the three child views so that rebinding skips the lookups.
     */
    private class NewsItemHolder {
        TextView title;
        TextView content;
        ImageView image;
    }

}
