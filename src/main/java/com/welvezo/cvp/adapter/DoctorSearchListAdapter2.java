/*
 * Binds search-result questions to the rows of a ListView and highlights the search keyword in
 * each row's title and content text. The constructor keeps the caller's list and keyword, then
 * installs a scroll listener on the given ListView. That listener pauses image requests on the
 * request manager from GlideHelper during a fling and resumes them once scrolling is idle or
 * touch-driven, so avatar loads started in getView wait while the list flies past. getView reuses
 * row views through a holder kept in the view tag, builds the highlighted text, and hands the
 * avatar URL and gender to ImageLoadUtil.
 */
package com.welvezo.cvp.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welvezo.cvp.GlideHelper;
import com.welvezo.cvp.R;
import com.welvezo.cvp.entity.BbsQuestion;
import com.welvezo.cvp.entity.BbsQuestionBitmap;
import com.welvezo.cvp.util.AppLogger;
import com.welvezo.cvp.util.ImageLoadUtil;
import com.welvezo.cvp.util.KeywordHighlighter;

import java.util.ArrayList;
import java.util.List;

public class DoctorSearchListAdapter2 extends BaseAdapter {
	private String tag = "DoctorSearchListAdapter";
	/**
	 * The constructor replaces this empty list with the caller's list itself, not a copy, so the
	 * rows reflect whatever that list holds when the ListView asks again.
	 */
	private List<BbsQuestionBitmap> datas = new ArrayList<BbsQuestionBitmap>();
	/**
	 * May hold several terms joined by "/", each highlighted separately; "heart/pain" marks both
	 * words.
	 */
	private String keyword = "";
	private LayoutInflater inflater;
	private Context context;
	private ListView listView;
	/**
	 * Caches the row's child views so recycled rows skip findViewById; it is stored as the row's
	 * tag when the row is first inflated.
	 */
	private class DoctorSearchViewHolder {
		// 标题
		TextView titleView;
		// 内容
		TextView contentView;
		// 用户头像
		ImageView avatarView;
		// 用户姓名
		TextView nameView;
		// 用户身份图标
		ImageView identityIconView;
		// 用户身份
		TextView identityView;
		// 查看更多按钮
		LinearLayout moreLayout;
		// 查看更多文本
		TextView showOrHideView;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable across changes to the list.
		return position;
	}

	public DoctorSearchListAdapter2(Context context, List<BbsQuestionBitmap> datas, String keyword, ListView listView, final Activity activity) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.datas = datas;
		this.keyword = keyword;
		this.listView = listView;

		// Calls toString on the list, so the constructor needs a non-null datas.
		AppLogger.info(tag, "mDatas = " + datas.toString());
		// A ListView holds a single scroll listener, so this replaces any listener set earlier on
		// the same ListView.
		this.listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == OnScrollListener.SCROLL_STATE_FLING) {
					GlideHelper.getRequestManager(DoctorSearchListAdapter2.this.context).pauseRequests();//暂停加载
				}

				// Touch scrolling also resumes loading, so only a fling keeps requests paused.
				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
						|| scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
					GlideHelper.getRequestManager(DoctorSearchListAdapter2.this.context).resumeRequests();//恢复加载
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		DoctorSearchViewHolder holder;
		BbsQuestion bbsQuestion = datas.get(position).getBbsQuestion();
		// A null view means the ListView has no recycled row, so a new row is inflated without
		// attaching it to the parent, and its holder is stored in the tag.
		if (view == null) {
			holder = new DoctorSearchViewHolder();
			view = inflater.inflate(R.layout.item_doctor_search_list, parent, false);
			holder.titleView = (TextView) view.findViewById(R.id.tv_doctor_title);
			holder.contentView = (TextView) view.findViewById(R.id.tv_doctor_content);
			holder.avatarView = (ImageView) view.findViewById(R.id.iv_doctor_img);
			holder.nameView = (TextView) view.findViewById(R.id.tv_doctor_name);
			holder.identityIconView = (ImageView) view.findViewById(R.id.iv_doctor_identity);
			holder.identityView = (TextView) view.findViewById(R.id.tv_doctor_identity);
			holder.moreLayout = (LinearLayout) view.findViewById(R.id.ll_show_more);
			holder.showOrHideView = (TextView) view.findViewById(R.id.tv_doctor_show_or_hide);
			view.setTag(holder);
		} else {
			holder = (DoctorSearchViewHolder) view.getTag();
		}
		// The title line shows getContents, not a separate title field.
		String title = bbsQuestion.getContents();
		// String.split drops trailing empty pieces, so "a/b" gives ["a","b"] and "a/" gives ["a"].
		// A keyword without "/" goes to the highlighter as a single term.
		if(keyword.contains("/")) {
			String[] keywords = keyword.split("/");
			SpannableStringBuilder highlight = KeywordHighlighter.highlight(context.getResources().getColor(R.color.holo_orange_dark), title, keywords);
			holder.titleView.setText(highlight);
		} else {
			SpannableStringBuilder highlight = KeywordHighlighter.highlight(context.getResources().getColor(R.color.holo_orange_dark), title, keyword);
			holder.titleView.setText(highlight);
		}

		// With context1 "Cause" and context "Details", the text becomes "Cause：Details"; an empty
		// or null context1 leaves only "Details".
		String content = "";
		// context1不为空时用：连接context，否则只有context
		if (bbsQuestion.getContext1() != null && !bbsQuestion.getContext1().isEmpty()) {
			content = bbsQuestion.getContext1() + "：";
		}
		content += bbsQuestion.getContext();

		// Uses the same keyword split as the title, so both lines highlight the same terms in the
		// same color.
		if(keyword.contains("/")) {
			String[] keywords = keyword.split("/");
			SpannableStringBuilder highlight = KeywordHighlighter.highlight(context.getResources().getColor(R.color.holo_orange_dark), content, keywords);
			holder.contentView.setText(highlight);
		} else {
			SpannableStringBuilder highlight = KeywordHighlighter.highlight(context.getResources().getColor(R.color.holo_orange_dark), content, keyword);
			holder.contentView.setText(highlight);
		}

		String imgUrl = bbsQuestion.getImageUrl();
		ImageLoadUtil.loadImageByType(context, imgUrl, holder.avatarView, bbsQuestion.getGender());
		 
		holder.nameView.setText(bbsQuestion.getReplyUserName());
		// The identity icon is set visible on every bind because rows are reused.
		holder.identityIconView.setVisibility(View.VISIBLE);
		holder.identityView.setText(bbsQuestion.getIdentityTags());

		return view;
	}

}
