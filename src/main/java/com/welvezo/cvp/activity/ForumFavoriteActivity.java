/*
 * Shows the user's favorited forum posts in a list, opens one in DoctorChatDetailActivity on tap,
 * and removes a favorite either from a long-press popup or when that detail screen returns
 * RESULT_OK. Loading goes through FavoriteUtil, whose data listener parses the response into two
 * lists, questions and favorite records. Each question is then wrapped in a BbsQuestionBitmap for
 * ForumAdapter to render. The code treats index i in mQuestions, mBitmaps and mFavorites as the
 * same post, so every removal takes the same index from all three and then calls updateEmptyState
 * to refresh the label and adapter.
 */
package com.welvezo.cvp.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welvezo.cvp.BaseActivity;
import com.welvezo.cvp.R;
import com.welvezo.cvp.adapter.ForumAdapter;
import com.welvezo.cvp.entity.BbsQuestion;
import com.welvezo.cvp.entity.BbsQuestionBitmap;
import com.welvezo.cvp.entity.WebFavorite;
import com.welvezo.cvp.util.AppLogger;
import com.welvezo.cvp.util.DensityUtil;
import com.welvezo.cvp.util.TitleBarUtil;
import com.welvezo.cvp.util.asynchttp.FavoriteUtil;
import com.welvezo.cvp.util.asynchttp.FavoriteUtil.DelFavoriteListener;
import com.welvezo.cvp.util.asynchttp.FavoriteUtil.GetDataListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我收藏的帖子
 */
public class ForumFavoriteActivity extends BaseActivity implements
		OnClickListener, OnItemLongClickListener {
	private ListView mListView;
	private TextView mEmptyView;
	private ForumAdapter mAdapter;
	/**
	 * This is the same list object passed to ForumAdapter, so it is changed in place and never
	 * reassigned, with notifyDataSetChanged after each change.
	 */
	private List<BbsQuestionBitmap> mBitmaps = new ArrayList<BbsQuestionBitmap>();
	private List<BbsQuestion> mQuestions = new ArrayList<BbsQuestion>(); // 问题数据
	private List<WebFavorite> mFavorites = new ArrayList<WebFavorite>();//收藏记录数据
	/**
	 * Created lazily by loadFavorites or by the delete handler; one instance carries both the data
	 * listener and the delete listener.
	 */
	private FavoriteUtil mFavoriteUtil;
	/**
	 * At most one popup is shown at a time, because each long press and each click dismisses the
	 * previous one first.
	 */
	private PopupWindow mPopupWindow;
	/**
	 * Read from intent extras in initViews and passed through unchanged to the detail screen.
	 */
	private int mFrom = 0;
	private int mFlag ;
	/**
	 * Row opened in the detail screen; onActivityResult removes this index when the result is
	 * RESULT_OK.
	 */
	private int mClickedPosition = 0;// 点选的条目

	@Override
	public int getLayoutId() {
		return R.layout.activity_forum_favorite;
	}

	@Override
	public void initViews() {
		// Missing extras default to 0.
		mFrom=getIntent().getIntExtra("from", 0);
		mFlag = getIntent().getIntExtra("flag", 0);
		mEmptyView = (TextView) findViewById(R.id.tv_nodata);
		TitleBarUtil.setTitleResource(activity, R.string.profile_collect);
		mListView = (ListView) findViewById(R.id.lv_ask_doctor);
		TitleBarUtil.setLeftImageButton(activity, R.drawable.back_btn)
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
		// The adapter is bound before any data arrives, so the list starts empty and fills when
		// the load callback runs.
		mAdapter = new ForumAdapter(context, mBitmaps, mListView);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemLongClickListener(this);
	}

	@Override
	public void initData() {
		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				intent.putExtra("flag", mFlag);
				// The same position indexes mBitmaps and mFavorites, which relies on both lists
				// having the same order and length.
				intent.putExtra("data", mBitmaps.get(position).getBbsQuestion());
				intent.putExtra("from", mFrom);
				intent.setClass(context, DoctorChatDetailActivity.class);
				intent.putExtra("favoriteId", mFavorites.get(position).getId());//传递收藏id
				// Stored before launching so onActivityResult knows which row to drop.
				mClickedPosition = position;
				startActivityForResult(intent, 0);
			}
		});

		loadFavorites();
	}

	/**
	 * 加载收藏
	 */
	private void loadFavorites() {
		// Only the first call builds the util and registers the listener; later calls reuse both.
		if (mFavoriteUtil == null) {
			mFavoriteUtil = new FavoriteUtil();
			mFavoriteUtil.setDataListener(new GetDataListener() {

				@Override
				public void getData(String result) {
					AppLogger.info("Query", "data:" + result);
					// Questions and favorites are cleared before parsing, so each response
					// replaces their contents.
					mQuestions.clear();
					mFavorites.clear();
					parseFavoriteData(mQuestions,mFavorites,result);
					buildBitmapList();
				}
			});
		}
		// Requests page 1 with Integer.MAX_VALUE as the page size, so all bbs favorites come back
		// in one page.
		mFavoriteUtil.listFavorite(context, 1, Integer.MAX_VALUE,
				FavoriteUtil.TYPE_FAVORITE_BBS, true);
	}

	/**
	 * 解析收藏数据，填入问题列表和收藏记录列表
	 */
	private void parseFavoriteData( List<BbsQuestion> mQuestions,List<WebFavorite> mFavorites,String json) {

		// Expects an object whose "bbstopic" key holds an array of posts and whose "data" key
		// holds an array of favorite records; getString returns each array's text, which is
		// reparsed as a JSONArray. The parameters shadow the fields of the same names, and the
		// caller passes those fields.
		try {
			JSONObject result = new JSONObject(json);

			String result1 = result.getString("bbstopic");
			AppLogger.info("ForumActivity", "result:" + result1);
			// 将JSONArray转换为List集合
			JSONArray jsonArray = new JSONArray(result1);
			for (int i = 0; i < jsonArray.length(); i++) {
				String jsonOutString = jsonArray.optString(i);
				AppLogger.info("ForumActivity", "result1:" + jsonOutString);
				// Each element is decoded separately with Gson into a BbsQuestion.
				Gson gson = new Gson();
				TypeToken<BbsQuestion> typeToken = new TypeToken<BbsQuestion>() {
				};
				BbsQuestion question = gson.fromJson(jsonOutString, typeToken
						.getType());
				mQuestions.add(question);
			}

			String result3 = result.getString("data");
			AppLogger.info("ForumActivity", "result:" + result3);
			// 将JSONArray转换为List集合
			JSONArray jsonArray2 = new JSONArray(result3);
			for (int i = 0; i < jsonArray2.length(); i++) {
				String jsonOutString = jsonArray2.optString(i);
				AppLogger.info("ForumActivity", "result2:" + jsonOutString);
				WebFavorite favorite = FavoriteUtil.parseWebFavorite(jsonOutString);
				mFavorites.add(favorite);
			}
		} catch (Exception e) {
			// Any failure, including a missing key, empties both lists, so no half-parsed data is
			// shown.
			e.printStackTrace();
			mQuestions.clear();
			mFavorites.clear();
		}
		AppLogger.info("ForumActivity", "msgs.size():" + mQuestions.size());
	}

	/**
	 * Appends one wrapper per parsed question with its images left unset, then refreshes the view;
	 * for example, three questions add three wrappers.
	 */
	private void buildBitmapList() {
		for (int i = 0; i < mQuestions.size(); i++) {
			BbsQuestion question = mQuestions.get(i);
			BbsQuestionBitmap bitmap = new BbsQuestionBitmap();
			bitmap.setBbsQuestion(question);
			mBitmaps.add(bitmap);
		}
		updateEmptyState();
	}

	/**
	 * Label visibility follows mQuestions, while the adapter displays mBitmaps.
	 */
	private void updateEmptyState() {
		if (mQuestions.size() > 0) {
			mEmptyView.setVisibility(View.GONE);
		} else {
			mEmptyView.setVisibility(View.VISIBLE);

		}
		mAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		AppLogger.info("user_i", "onActivityResult="+resultCode);
		// On RESULT_OK the row at mClickedPosition is dropped from all three lists in the same
		// order the delete handler uses; other result codes leave the list unchanged.
		if (resultCode == RESULT_OK) {
			mQuestions.remove(mClickedPosition);//移除问题
			mBitmaps.remove(mClickedPosition);
			mFavorites.remove(mClickedPosition);//移除收藏记录
			updateEmptyState();
		}
	}

	@Override
	protected void onDestroy() {
		// Recycles every wrapper's bitmaps before the base teardown runs.
		recycleBitmaps();
		super.onDestroy();
	}

	/**
	 * 回收图片,内存调整
	 */
	private void recycleBitmaps() {
		// Null checks cover wrappers whose images were never set, and isRecycled avoids recycling
		// twice.
		for (BbsQuestionBitmap bitmap : mBitmaps) {
			Bitmap iconHead = bitmap.getIconHead();
			if (iconHead != null && !iconHead.isRecycled()) {
				iconHead.recycle();
			}
			Bitmap iconContent = bitmap.getIconContent();
			if (iconContent != null && !iconContent.isRecycled()) {
				iconContent.recycle();
			}
		}
	}

	/**
	 * Nulling the field lets later calls treat the popup as gone.
	 */
	private void dismissPopup() {
		if (mPopupWindow != null) {
			mPopupWindow.dismiss();
			mPopupWindow = null;
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		dismissPopup();
		int[] location = new int[2];
		view.getLocationInWindow(location);// 获取在当前窗口内的绝对坐标，含虚拟键位的偏移量 ；
		// outLocation 将控件的x ,y坐标赋予 outLocation.
		int height = DensityUtil.dp2px(context, 70);
		int wx = location[0];
		int wy = location[1];
		View contentView = View.inflate(context, R.layout.popup_del_msg, null);
		LinearLayout ll_cancle = (LinearLayout) contentView
				.findViewById(R.id.ll_cancle);
		LinearLayout ll_delet = (LinearLayout) contentView
				.findViewById(R.id.ll_delet);
		// The row position travels on the delete button's tag so onClick knows which favorite to
		// remove.
		ll_delet.setTag(position);
		ll_cancle.setOnClickListener(this);
		ll_delet.setOnClickListener(this);
		LinearLayout ll_popup = (LinearLayout) contentView
				.findViewById(R.id.ll_popup);

		// Scales the popup content from zero to full size over 200ms.
		ScaleAnimation sa = new ScaleAnimation(0.0F, 1.0F, 0.0F, 1.0F);
		sa.setDuration(200);
		mPopupWindow = new PopupWindow(contentView, LayoutParams.WRAP_CONTENT,
				height);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
		Drawable drawable = getResources().getDrawable(R.drawable.bg_popup_del);// 设置PopupWindow的背景,否则点击外部区域无法关闭
		mPopupWindow.setBackgroundDrawable(drawable);
		// Placed at the row's window coordinates, so the popup's top-left sits on the row's
		// top-left.
		mPopupWindow.showAtLocation(view, Gravity.LEFT | Gravity.TOP, wx, wy);
		ll_popup.startAnimation(sa);
		// Returning true consumes the long press so the normal item click does not also fire.
		return true;
	}

	@Override
	public void onClick(View v) {
		// Both buttons dismiss the popup first; cancel does nothing more.
		dismissPopup();
		switch (v.getId()) {
		case R.id.ll_delet:
			final int position = (Integer) v.getTag();
			if (mFavoriteUtil == null) {
				mFavoriteUtil = new FavoriteUtil();
			}
			// A null id skips the delete request entirely.
			String id = mFavorites.get(position).getId();
			if(id != null){
				// The listener is replaced on each delete; the captured position is removed only
				// when the callback reports true, and the view refreshes either way.
				mFavoriteUtil.setDelFavoriteListener(new DelFavoriteListener() {
					
					@Override
					public void doAfterDel(boolean result) {
						if (result) {
							mQuestions.remove(position);//移除问题
							mBitmaps.remove(position);
							mFavorites.remove(position);
						}
						updateEmptyState();
					}
				});
				mFavoriteUtil.delFavorite(context, id, null);
			}
			break;
		case R.id.ll_cancle:

			break;
		}

	}
}
