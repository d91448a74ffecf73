/*
 * Fills a list of doctors; each row shows an avatar, a name, fields parsed from the doctor's JSON
 * content string, a row of icons built from a tag string, an unread count and a follow toggle. The
 * constructor also installs a scroll listener on the given ListView that pauses image loading
 * during flings. Tapping the follow area posts a follow or an unfollow request, chosen by the
 * doctor's attention flag. On a successful API result, the handler updates that Doctor object in
 * place, saves the flag to preferences and calls notifyDataSetChanged, so getView redraws from the
 * changed object.
 */
package com.welvezo.cvp.adapter;

import cz.msebera.android.httpclient.Header;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welvezo.cvp.GlideHelper;
import com.welvezo.cvp.R;
import com.welvezo.cvp.entity.Content;
import com.welvezo.cvp.entity.Doctor;
import com.welvezo.cvp.entity.DoctorBitmap;
import com.welvezo.cvp.manager.ApiManagerUtil;
import com.welvezo.cvp.util.AppLogger;
import com.welvezo.cvp.util.DensityUtil;
import com.welvezo.cvp.util.ImageLoadUtil;
import com.welvezo.cvp.util.PrefsUtil;
import com.welvezo.cvp.util.TextTool;
import com.welvezo.cvp.util.asynchttp.InitAsyncHttp;
import com.welvezo.cvp.util.asynchttp.MyAsyncHttpResponseHandler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DoctorListAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	/**
	 * Kept by reference; getView reads the Doctor wrapped by each DoctorBitmap, and the follow
	 * handlers change those Doctor objects directly.
	 */
	private List<DoctorBitmap> doctors;
	private ListView listView;
	private String TAG = "DoctorListAdapter";
	private int checkedPosition = 0;

	private class DoctorViewHolder {
		public ImageView rvAvatar;
		public TextView tvCategory;
		public TextView tvName;
		public TextView tvCompanyName;
		public TextView tvLevelName;
		public TextView tvIntroduce;
		public TextView tvMsgNum;

		public Button btnAsk;
		public LinearLayout llStar;

		public LinearLayout llDoctorFollow;
		public TextView tvDoctorFollow;

		public View viewLine;
	}

	// Mapped icons
	private final HashMap<String, Integer> iconMap = new HashMap<String, Integer>() {
		{
			// Each key is one token produced by setStars from the tag string; a token with no
			// entry here draws nothing.
			put("X0", R.drawable.xingxing_06);
			put("X1", R.drawable.xingxing_01);
			put("X2", R.drawable.xingxing_02);
			put("X3", R.drawable.xingxing_03);
			put("X4", R.drawable.xingxing_04);
			put("X5", R.drawable.xingxing_05);
			put("Y0", R.drawable.yueliang_06);
			put("Y1", R.drawable.yueliang_01);
			put("Y2", R.drawable.yueliang_02);
			put("Y3", R.drawable.yueliang_03);
			put("Y4", R.drawable.yueliang_04);
			put("Y5", R.drawable.yueliang_05);
			put("T0", R.drawable.sun_06);
			put("T1", R.drawable.sun_01);
			put("T2", R.drawable.sun_02);
			put("T3", R.drawable.sun_03);
			put("T4", R.drawable.sun_04);
			put("T5", R.drawable.sun_05);
		}
	};

	public DoctorListAdapter(Context context,
			List<DoctorBitmap> doctors, final ListView listView) {
		super();
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.doctors = doctors;
		this.listView = listView;

		// This replaces any scroll listener already set on the ListView. Glide requests pause
		// while the list flings and resume as soon as it is idle or driven by touch again, so
		// avatar loads wait until scrolling settles.
		this.listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
					GlideHelper.getRequestManager(DoctorListAdapter.this.context).pauseRequests();
				}
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						|| scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
					GlideHelper.getRequestManager(DoctorListAdapter.this.context).resumeRequests();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
	}

	public void setDoctors(List<DoctorBitmap> doctors) {
		this.doctors = doctors;
		notifyDataSetChanged();
	}

	public int getCheckedPosition() {
		return checkedPosition;
	}

	public void setCheckedPosition(int checkedPosition) {
		this.checkedPosition = checkedPosition;
	}

	@Override
	public int getCount() {
		return doctors.size();
	}

	@Override
	public Object getItem(int position) {
		return doctors.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		DoctorViewHolder holder;
		final Doctor doctor = doctors.get(position).getDoctor();

		PrefsUtil.getUser(context);
		if (convertView == null) {
			holder = new DoctorViewHolder();
			// Passing the parent with attachToRoot false applies the list's layout params to the
			// row root without adding it to the list.
			convertView = inflater.inflate(R.layout.doctor_item, parent, false);
			holder.rvAvatar = (ImageView) convertView
					.findViewById(R.id.rv_avatar);
			holder.tvCategory = (TextView) convertView
					.findViewById(R.id.tv_category);
			holder.tvCompanyName = (TextView) convertView
					.findViewById(R.id.tv_company_name);
			holder.tvLevelName = (TextView) convertView
					.findViewById(R.id.tv_level_name);
			holder.tvIntroduce = (TextView) convertView
					.findViewById(R.id.tv_introduce);
			holder.tvMsgNum = (TextView) convertView
					.findViewById(R.id.tv_msg_num);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			holder.btnAsk = (Button) convertView.findViewById(R.id.btn_ask);
			holder.llStar = (LinearLayout) convertView
					.findViewById(R.id.ll_star);
			holder.llDoctorFollow = (LinearLayout) convertView
					.findViewById(R.id.ll_doctor_follow);
			holder.tvDoctorFollow = (TextView) convertView
					.findViewById(R.id.tv_doctor_follow);
			holder.viewLine = convertView.findViewById(R.id.view_line);
			convertView.setTag(holder);
		} else {
			holder = (DoctorViewHolder) convertView.getTag();
		}
		// A missing or non-numeric unread count is caught and treated as 0, which clears the
		// badge.
		int unreadCount = 0;
		try{
			unreadCount = Integer.valueOf(doctor.getUnreadcount());
		} catch(Exception e){
		}

		// Single digits get a leading space and zero shows nothing; for example, 7 shows as " 7"
		// while 12 shows as "12".
		if (unreadCount<10){
		    if (unreadCount==0){
                holder.tvMsgNum.setText("");
            }else{
                holder.tvMsgNum.setText(" " + unreadCount);
            }

        }else{
            holder.tvMsgNum.setText(unreadCount+"");
        }
		String avatar = doctor.getAvatar();
		ImageLoadUtil.loadImageByType(context, avatar, holder.rvAvatar, doctor.getGender());
		// setStars rebuilds the icon row on every bind, so a recycled row never keeps the previous
		// doctor's icons.
		setStars(holder, doctor.getTgtname());

		// The doctor's content field is a JSON string that is parsed again on every bind.
		// Category, level, company and expertise come from it rather than from the Doctor object.
		Gson gson = new Gson();
		Content content = gson.fromJson(doctor.getContent(),
				new TypeToken<Content>() {
				}.getType());

		holder.tvName.setText(doctor.getName());
		holder.tvCategory.setText(content.getCategory());
		holder.tvLevelName.setText(content.getLevel_name());
		holder.tvCompanyName.setText(content.getWork_company_name());
		holder.tvIntroduce.setText("专长：" + content.getExpertise());

		holder.tvIntroduce.setVisibility(View.GONE);

		// A flag of "2" is drawn in the gray style, and the click below then follows; any other
		// value is drawn in green, and the click unfollows. Both states keep the same label text.
		if (doctor.getIsattention().equals("2")) {
			holder.tvDoctorFollow.setText("关 注");
			holder.tvDoctorFollow.setTextColor(context.getResources()
					.getColor(R.color.textNewGray));
			holder.llDoctorFollow
					.setBackgroundResource(R.drawable.bg_corners_gray_line_2dp);
		} else {
			holder.tvDoctorFollow.setText("关 注");
			holder.tvDoctorFollow.setTextColor(context.getResources().getColor(
					R.color.app_theme_green_color));
			holder.llDoctorFollow
					.setBackgroundResource(R.drawable.bg_corners_green_line_2dp);
		}

		// The listener captures this bind's doctor and is replaced on each bind, so a recycled row
		// always acts on the doctor it now shows.
		holder.llDoctorFollow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (doctor.getIsattention().equals("2")) {
					followDoctor(doctor);
				} else {
					unfollowDoctor(doctor);
				}

			}

		});
		// Only the last row shows the bottom divider view.
		if (position == doctors.size() - 1) {
			holder.viewLine.setVisibility(View.VISIBLE);
		} else {
			holder.viewLine.setVisibility(View.GONE);
		}
		return convertView;
	}

	private void setStars(DoctorViewHolder holder, String tgtName) {
		// "\\x5b" and "\\x5d" are regex escapes for '[' and ']'. For example, "[x1][y2]" becomes
		// "X1]Y2]" after the '[' are removed and the text is upper-cased. Splitting on ']' then
		// gives {"X1","Y2"}, because split drops the trailing empty string. A null tgtName throws
		// here.
		String tag = tgtName.replaceAll("\\x5b", "").toUpperCase();
		String[] label = tag.split("\\x5d");
		int len = label.length;

		// If LinearLayout holds some Views, remove them
		holder.llStar.removeAllViews();

		// Sizes are converted from dp so each icon keeps the same physical size, 12 by 10 dp with
		// 1 dp of side padding, on any screen density.
		int mHeight = DensityUtil.dp2px(context, 10.0F);
		int mWidth = DensityUtil.dp2px(context, 12.0F);
		int margins = DensityUtil.dp2px(context, 1.0F);

		for (int i = 0; i < len; i++) {
			// Tokens missing from iconMap are skipped; this includes the single empty token that
			// an empty tag string produces.
			if (iconMap.get(label[i]) != null) {
				ImageView image = new ImageView(context);
				image.setLayoutParams(new ViewGroup.LayoutParams(mWidth, mHeight));
				image.setImageResource(iconMap.get(label[i]));
				image.setPadding(margins, 0, margins, 0);
				holder.llStar.addView(image);
			}
		}
	}

	/**
	 * Sends {"relationId": id} as JSON to the follow endpoint. The same path and body are also
	 * passed to the response handler. The doctor and row change only inside onSuccess.
	 */
	private void followDoctor(final Doctor doctor) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("relationId", doctor.getId());
		String jsonParams = new Gson().toJson(params);
		com.loopj.android.http.AsyncHttpClient requestParams = new com.loopj.android.http.AsyncHttpClient();
		InitAsyncHttp.post(requestParams, context,
				"/staffrelation/attentionDoctor", jsonParams,
				new MyAsyncHttpResponseHandler(context,
						"/staffrelation/attentionDoctor", jsonParams) {
					@Override
					public void onStart() {
						AppLogger.info(TAG, "post is Starting");
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						AppLogger.info(TAG,
								"Success" + new String(responseBody));
						String result = new String(responseBody);
						// An empty body is logged as an error and leaves the doctor's state
						// unchanged.
						if (TextTool.isNotEmpty(result)) {
							if (ApiManagerUtil.getCommonApiResult(context, result).isSuccess()) {
								doctor.setIsattention("1");

								PrefsUtil.putString(context, "countAttention",
										"1");
								PrefsUtil.putString(context, "isAttention",
										doctor.getIsattention());
								// The follower count is a numeric string raised by one, so "15"
								// becomes "16". A null or empty count is left alone, and a
								// non-numeric one makes parseInt throw.
								if (doctor.getAttention() != null
										&& !doctor.getAttention().isEmpty()) {
									int a = Integer.parseInt(doctor
											.getAttention()) + 1;
									doctor.setAttention(a + "");

								}
								// Redraws every row so the follow button picks up the new "1" flag
								// and therefore the green style.
								notifyDataSetChanged();
							}

						} else {
							AppLogger.error(TAG, "resqonce is null");
						}
					}
				});
	}

	/**
	 * Mirrors followDoctor against the unfollow endpoint. On success it sets the flag back to "2",
	 * which getView draws in gray, and lowers the follower count, for example from "16" to "15".
	 */
	private void unfollowDoctor(final Doctor doctor) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("relationId", doctor.getId());
		String jsonParams = new Gson().toJson(params);
		com.loopj.android.http.AsyncHttpClient requestParams = new com.loopj.android.http.AsyncHttpClient();
		InitAsyncHttp.post(requestParams, context,
				"/staffrelation/deleteAttentionDoctor", jsonParams,
				new MyAsyncHttpResponseHandler(context,
						"/staffrelation/deleteAttentionDoctor", jsonParams) {
					@Override
					public void onStart() {
						AppLogger.info(TAG, "post is Starting");
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						AppLogger.info(TAG,
								"Success" + new String(responseBody));
						String result = new String(responseBody);
						if (TextTool.isNotEmpty(result)) {
							if (ApiManagerUtil.getCommonApiResult(context, result).isSuccess()) {
								doctor.setIsattention("2");
								// countAttention is written as "1" after both a follow and an
								// unfollow, next to the current flag stored under isAttention.
								PrefsUtil.putString(context, "countAttention",
										"1");
								PrefsUtil.putString(context, "isAttention",
										doctor.getIsattention());
								if (doctor.getAttention() != null
										&& !doctor.getAttention().isEmpty()) {
									int a = Integer.parseInt(doctor
											.getAttention()) - 1;
									doctor.setAttention(a + "");
								}
								notifyDataSetChanged();
							}
						} else {
							AppLogger.error(TAG, "resqonce is null");
						}
					}
				});
	}

}
