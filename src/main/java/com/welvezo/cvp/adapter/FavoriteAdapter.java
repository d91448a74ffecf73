/*
 * Renders saved favorites as list rows whose layout depends on each item's type code, together
 * with a creation date and an optional delete marker. setFavorites swaps in the list and triggers
 * a redraw. getView reuses recycled rows through a holder kept in the row's tag, then sets view
 * visibility per item, because a recycled row still carries the previous item's state. Type 2
 * shows text with an optional image, type 3 shows a forum question with the first image from its
 * media JSON, and type 5 shows a PDF marker instead of an image.
 */
package com.welvezo.cvp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welvezo.cvp.R;
import com.welvezo.cvp.entity.BbsQuestion;
import com.welvezo.cvp.entity.WebFavorite;
import com.welvezo.cvp.util.ImageLoadUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class FavoriteAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Starts empty, so getCount returns 0 before setFavorites is called.
	 */
	private List<WebFavorite> favorites = new ArrayList<WebFavorite>();
	
	private ListView listView;
	@Override
	public Object getItem(int position) {
		return getFavorite(position);
	}
  
	public FavoriteAdapter(Context context, ListView mListView) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.listView = mListView;
	}
	
	public void setFavorites(List<WebFavorite> favorites) {
		this.favorites = favorites;
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return favorites.size();
	}

	public WebFavorite getFavorite(int position) {
		return favorites.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
    
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final WebFavorite first = favorites.get(position);
		 FavoriteViewHolder holder;
		if(convertView == null) {
			    holder = new FavoriteViewHolder();
				convertView = inflater.inflate(R.layout.favorite_article_item, parent,false);
				holder.tileImage = (ImageView) convertView.findViewById(R.id.iv_tile);
				holder.tileTitle = (TextView) convertView.findViewById(R.id.tv_tile); 
				holder.deleteIcon = (ImageView) convertView.findViewById(R.id.iv_choose_delete);
				holder.picLayout = (LinearLayout)convertView.findViewById(R.id.ll_pic);
				holder.pdfView = (TextView)convertView.findViewById(R.id.tv_pdf_img);
				holder.timeView =  (TextView)convertView.findViewById(R.id.tv_time);
				convertView.setTag(holder);
		}else {
			holder = (FavoriteViewHolder)convertView.getTag();
		}
		
		String createDate = first.getCreateDate();
		// Keeps the first ten characters, the length of the date-pattern literal, which is the
		// date part of a longer timestamp. createDate must be non-null and at least that long, or
		// substring throws.
		holder.timeView.setText(createDate.substring(0,"2017-01-01".length()));
		// The delete icon shows only while the item is in delete-selection display, and its
		// drawable reflects whether the item is marked for deletion.
		if(first.isShowDelete()){
			holder.deleteIcon.setVisibility(View.VISIBLE);
			if(first.isDelete())
				holder.deleteIcon.setImageResource(R.drawable.my_collection_btn_select);
			else
				holder.deleteIcon.setImageResource(R.drawable.my_collection_btn_pre);
		}else{
			holder.deleteIcon.setVisibility(View.GONE);
		}
		// Reset on every bind because the type-5 branch hides the image and this row may be reused
		// for an item of another type.
		holder.tileImage.setVisibility(View.VISIBLE);
		if(first.getType() == 2){
			holder.pdfView.setVisibility(View.GONE);
			holder.tileTitle.setText(first.getConText());
			String imageurl = first.getImageurl();
			if(imageurl!=null && !imageurl.isEmpty()){
				holder.picLayout.setVisibility(View.VISIBLE);
				ImageLoadUtil.loadImageByType(context, imageurl,
						holder.tileImage,1);
			}else{
				holder.picLayout.setVisibility(View.GONE);
			}
		}else if(first.getType() == 3){
			holder.pdfView.setVisibility(View.GONE);
			BbsQuestion bbsQuestion = first.getBbsQuestion();
			convertView.setTag(holder);
			holder.tileTitle.setText(first.getConText());
			String question_img = bbsQuestion.getMedia();
			if(question_img!=null && !question_img.isEmpty()){
				holder.picLayout.setVisibility(View.VISIBLE);
				try {
					// Media is a JSON array of objects, and only the first entry's url_large is
					// loaded. An empty array leaves the image area visible without loading
					// anything. Malformed JSON or a missing key falls back to the placeholder
					// drawable.
					JSONArray array = new JSONArray(question_img);
					if(0<array.length()){
					String url = array.getJSONObject(0).getString("url_large");
					ImageLoadUtil.loadImageByType(context, url,
						     holder.tileImage,1); 
					}
				} catch (Exception e) {
					e.printStackTrace();
					holder.tileImage.setImageResource(R.drawable.logo_holder);
				}
			}else{
				holder.picLayout.setVisibility(View.GONE);
			}
			// Overrides the conText title set above with the question's title, or with its trimmed
			// contents when the title is null or empty.
			String content  = bbsQuestion.getTitle();
			if(content!=null && !content.isEmpty()){
				holder.tileTitle.setText(content);
			}else{
					content = bbsQuestion.getContents().trim();
				holder.tileTitle.setText(content);
			}
		}else if(first.getType() == 5){
			holder.picLayout.setVisibility(View.VISIBLE);
			holder.tileTitle.setText(first.getConText());
			holder.pdfView.setVisibility(View.VISIBLE);
			holder.tileImage.setVisibility(View.GONE);
		}

		return convertView;
	}
	
	private class FavoriteViewHolder {
		ImageView tileImage;
		TextView tileTitle;
		ImageView deleteIcon;
		LinearLayout picLayout;
		TextView pdfView;
		TextView timeView;
	}

}
