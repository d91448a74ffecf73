/*
 * Shows a list of AskDoctorModel entries as rows with an avatar image and question text, reusing
 * inflated rows through a holder stored in the view tag. Each getView call resets both the image
 * and the text, so a recycled row does not carry over data from the position it showed before.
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
import com.welvezo.cvp.entity.AskDoctorModel;
import com.welvezo.cvp.util.ImageLoadUtil;
import com.welvezo.cvp.util.TextTool;

import java.util.List;

/**
 * 问医生ListView adapter
 */
public class AskDoctorAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<AskDoctorModel> models;

	public AskDoctorAdapter(Context context, List<AskDoctorModel> list) {
		super();
		this.context = context;
		inflater = LayoutInflater.from(context);
		models = list;
	}

	@Override
	public int getCount() {
		// The list must be non-null. It is read directly, so changes to it appear once the
		// ListView refreshes.
		return models.size();
	}

	@Override
	public Object getItem(int position) {
		// getItem returns null and getItemId returns 0 for every row, so click handlers must look
		// models up in their own list by position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		AskDoctorViewHolder holder = null;
		if (convertView == null) {
			holder = new AskDoctorViewHolder();
			// Inflated against the parent without attaching it, so the parent's layout params
			// apply to the row.
			convertView = inflater.inflate(R.layout.adapter_ask_doc_child,
					parent, false);

			holder.contentText = (TextView) convertView
					.findViewById(R.id.tv_ask_content);
			holder.avatarImage = (ImageView) convertView
					.findViewById(R.id.rv_ask_avatar);

			convertView.setTag(holder);
		} else {
			holder = (AskDoctorViewHolder) convertView.getTag();
		}

		AskDoctorModel model = models.get(position);
		// 图片加载
		if (TextTool.isNotEmpty(model.getAvatarUrl())) {
			ImageLoadUtil.loadImage(context, model.getAvatarUrl(),
					holder.avatarImage);
		} else {
			// Clearing the drawable stops a recycled row from showing the avatar of its earlier
			// position.
			holder.avatarImage.setImageDrawable(null);
		}

		if (TextTool.isNotEmpty(model.getQuestion())) {
			holder.contentText.setText(model.getQuestion());
		} else {
			// Text is cleared for the same reason when the question is empty.
			holder.contentText.setText("");
		}

		return convertView;
	}

	private class AskDoctorViewHolder {
		TextView contentText;
		ImageView avatarImage;
	}
}
