/*
 * Shows background thumbnails for a growth record in a grid and marks the chosen one with a radio
 * icon. The data is a GrowthRecordBgImage with two lists, thumbnails and full-size images, matched
 * by index; setBgImage replaces it and refreshes. When getView binds the chosen row, it also
 * records that row's thumbnail URL and, if the full-size list is long enough, the full-size URL
 * that getSelectedImgUrl returns.
 */
package com.welvezo.cvp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.welvezo.cvp.R;
import com.welvezo.cvp.entity.GrowthRecordBgImage;
import com.welvezo.cvp.entity.GrowthRecordBgImgUrl;
import com.welvezo.cvp.util.ImageLoadUtil;

public class GrowthBgImageAdapter extends BaseAdapter {
	/**
	 * Thumbnail URL of the chosen item. It changes only as a side effect of getView.
	 */
	private String selectedUrl = "";
	/**
	 * Full-size URL at the chosen index. It keeps its previous value if the full-size list is
	 * shorter than that index.
	 */
	private String selectedImgUrl = "";
	private Context context;
	private LayoutInflater inflater;
	private GrowthRecordBgImage bgImage;
	private GridView gridView;

	public GrowthBgImageAdapter(Context context, GridView gridView) {
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
		bgImage = new GrowthRecordBgImage();
		this.gridView = gridView;
	}

	public GrowthRecordBgImage getBgImage() {
		return bgImage;
	}

	public void setBgImage(GrowthRecordBgImage bgImage) {
		this.bgImage = bgImage;
		notifyDataSetChanged();
	}

	public String getSelectedImgUrl() {
		return selectedImgUrl;
	}

	@Override
	public int getCount() {
		return bgImage.getBgThumbnailImgUrl().size();
	}

	@Override
	public Object getItem(int arg0) {
		return bgImage.getBgThumbnailImgUrl().get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(final int index, View convertView, ViewGroup arg2) {
		GrowthBgImageHolder holder;
		if (convertView == null) {
			holder = new GrowthBgImageHolder();
			convertView = inflater.inflate(R.layout.item_growth_record_write_bg, null);
			holder.chooseView = (ImageView) convertView.findViewById(R.id.item_iv_bg_choose);
			holder.imgView = (ImageView) convertView.findViewById(R.id.item_iv_bg_choose_img);
			convertView.setTag(holder);
		} else {
			holder = (GrowthBgImageHolder) convertView.getTag();
		}
		String bguUrl = bgImage.getBgThumbnailImgUrl().get(index).getUrl();
		// A null or empty URL shows the logo_holder drawable instead of loading an image.
		if (bguUrl != null && !bguUrl.isEmpty()) {
			ImageLoadUtil.loadImageByType(context, bguUrl, holder.imgView, index);
		} else {
			holder.imgView.setImageResource(R.drawable.logo_holder);
		}
		if (bgImage.getBgThumbnailImgUrl().get(index).isChoose()) {
			holder.chooseView.setImageResource(R.drawable.icon_radio_select);
			selectedUrl = bgImage.getBgThumbnailImgUrl().get(index).getUrl();
			// The bounds check stops a shorter full-size list from throwing. With three
			// thumbnails, two full images and index 2 chosen, selectedImgUrl is left unchanged.
			if (bgImage.getBgImgUrl().size() > index) {
				selectedImgUrl = bgImage.getBgImgUrl().get(index).getUrl();
			}
			// Unchosen rows hide the mark entirely, so the unselect icon set just below is never
			// seen.
			holder.chooseView.setVisibility(View.VISIBLE);
		} else {
			holder.chooseView.setImageResource(R.drawable.icon_radio_unselect);
			holder.chooseView.setVisibility(View.GONE);
		}
		return convertView;
	}

	class GrowthBgImageHolder {
		ImageView chooseView;
		ImageView imgView;
	}

}
