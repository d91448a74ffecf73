/*
 * Binds message notices into list rows showing who responded, what they wrote and the question it
 * relates to, plus a check icon for multi-selection. Each notice carries JSON strings that getView
 * decodes with Gson into a user, a question and, depending on the notice's object type, an answer.
 * Selection is driven from outside: setSelectMode toggles the check icons, setSelectedPosition
 * marks one row to toggle on its next bind, and getCheckedPositions exposes the live list of
 * checked positions. The constructor also installs a scroll listener that pauses image requests
 * during a fling.
 */
package com.welvezo.cvp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welvezo.cvp.GlideHelper;
import com.welvezo.cvp.R;
import com.welvezo.cvp.entity.MsgAnswer;
import com.welvezo.cvp.entity.MsgQuestion;
import com.welvezo.cvp.entity.MsgUser;
import com.welvezo.cvp.message.MessageBase;
import com.welvezo.cvp.message.MessageDat;
import com.welvezo.cvp.message.MessageNotice;
import com.welvezo.cvp.util.AppLogger;
import com.welvezo.cvp.util.DateUtil;
import com.welvezo.cvp.util.ImageLoadUtil;
import com.welvezo.cvp.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageAdapter2 extends BaseAdapter {

	protected Context context;
	protected LayoutInflater inflater;
	protected List<MessageNotice> notices;
	/**
	 * True hides the check icons; false shows them and enables toggling through selectedPosition.
	 */
	Boolean selectMode = true;
	/**
	 * -1 means no toggle is pending.
	 */
	int selectedPosition = -1;
	/**
	 * Positions currently checked, kept free of duplicates by the toggle logic in getView.
	 */
	List<Integer> checkedPositions = new ArrayList<Integer>();

	private ListView listView;

	@Override
	public Object getItem(int position) {
		return getNotice(position);
	}

	private Boolean initialFlag = false;

	public MessageAdapter2(Context context, List<MessageNotice> notices, ListView listView) {
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
		this.notices = notices;
		this.listView = listView;

		// 当ListView快速滚动(手指拨动屏幕)时，停止Glide加载图片的进程，优化性能体验。
		this.listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
					// 滚动时
					GlideHelper.getRequestManager(MessageAdapter2.this.context).pauseRequests();// 停止下载
				}

				// Touch scrolling resumes requests too, so only a fling keeps loading paused.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						|| scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
					// 闲置或者是按触滚动状态 加载任务
					GlideHelper.getRequestManager(MessageAdapter2.this.context).resumeRequests();// 重启下载
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}

		});
	}

	public void setNotices(List<MessageNotice> notices) {
		this.notices = notices;
		// Logs the whole list at error level on every update; notices must be non-null or toString
		// throws before the redraw.
		AppLogger.error(getClass().getName(), "adapterForumDetail:mDatas = " + notices.toString());
		this.notifyDataSetChanged();
	}

	public void setSelectMode(Boolean selectMode) {
		this.selectMode = selectMode;
		notifyDataSetChanged();
	}

	public List<Integer> getCheckedPositions() {
		return checkedPositions;
	}

	/**
	 * Only records the position and redraws; the actual toggle happens in getView when that row is
	 * bound, and only while selectMode is false.
	 */
	public void setSelectedPosition(int position) {
		this.selectedPosition = position;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return notices.size();
	}

	public MessageNotice getNotice(int position) {
		return notices.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("unused")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		MessageNotice mNotice = notices.get(position);
		MessageViewHolder view;
		if (convertView == null) {
			view = new MessageViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_my_message, parent, false);
			view.checkIcon = (ImageView) convertView.findViewById(R.id.iv_my_collection_state);
			view.avatarView = (ImageView) convertView.findViewById(R.id.rv_answer_avatar);
			view.answerName = (TextView) convertView.findViewById(R.id.tv_answer_name);
			view.answerContent = (TextView) convertView.findViewById(R.id.tv_answer_content);
			view.goodIcon = (ImageView) convertView.findViewById(R.id.iv_answer_good);
			view.doctorTag = (ImageView) convertView.findViewById(R.id.iv_docotortag);
			view.answerDate = (TextView) convertView.findViewById(R.id.tv_answer_date);
			view.askContent = (TextView) convertView.findViewById(R.id.tv_ask_content);
			view.askImage = (ImageView) convertView.findViewById(R.id.iv_ask_content);

			view.checked = false;
			convertView.setTag(view);
		} else {
			view = (MessageViewHolder) convertView.getTag();
		}

		MessageBase base = mNotice.getBase();
		MessageDat dat = mNotice.getDat();
		// The notice's title field holds the sender as JSON, and its content field holds the
		// question as JSON.
		MsgUser user = new Gson().fromJson(dat.getTitle(), new TypeToken<MsgUser>() {
		}.getType());
		MsgQuestion question = new Gson().fromJson(dat.getContent(), new TypeToken<MsgQuestion>() {
		}.getType());

		// Stays null for object types other than 3 and 4; those rows hide answerContent and never
		// read it.
		MsgAnswer answer = null;

		AppLogger.info("AdapterMyMessage", "msgBase.getObjectType():" + base.getObjectType());
		if (base.getObjectType() == 3)// 3：回答，4：提问
		{
			answer = new Gson().fromJson(dat.getName(), new TypeToken<MsgAnswer>() {
			}.getType());
		} else if (base.getObjectType() == 4) {
			// Type 4 has no separate answer, so one is built from the question's own text and
			// creation date to fill the same views.
			answer = new MsgAnswer();
			answer.setContexts(question.getContents());
			answer.setCreateDate(question.getCreateDate());
		}

		// The user type code "3" shows the tag view and any other value hides it; a null type
		// would throw here.
		if (user.getType().equals("3")) {
			view.doctorTag.setVisibility(View.VISIBLE);
		} else {
			view.doctorTag.setVisibility(View.GONE);
		}
		String url = user.getImageUrl();
		ImageLoadUtil.loadImageByType(context, url, view.avatarView,user.getGender());

		ViewUtils.setTextOrLog(view.answerName, user.getUserName(), "AdapterMyMessage");

		// Types 3 and 4 show the answer text; every other type shows the good icon instead and
		// hides the text.
		if (base.getObjectType() == 3 || base.getObjectType() == 4) {
			view.goodIcon.setVisibility(View.GONE);
			view.answerContent.setVisibility(View.VISIBLE);
			ViewUtils.setTextOrLog(view.answerDate, DateUtil.formatMonthDayWeekTime(base.getCreateDate()),
					"AdapterMyMessage");

			ViewUtils.setTextOrLog(view.answerContent, answer.getContexts(), "AdapterMyMessage");
		} else {
			view.goodIcon.setVisibility(View.VISIBLE);
			view.answerContent.setVisibility(View.GONE);
			ViewUtils.setTextOrLog(view.answerDate, DateUtil.formatMonthDayWeekTime(base.getCreateDate()),
					"AdapterMyMessage");
		}

		// Type 4 always shows a fixed drawable. Other types show the question's first media image
		// if one is present, and otherwise its text.
		if (base.getObjectType() == 4) {
			view.askImage.setVisibility(View.VISIBLE);
			view.askContent.setVisibility(View.GONE);
			view.askImage.setImageResource(R.drawable.first_problem);
		} else {
			if (question.getMedia() != null && !question.getMedia().isEmpty()) {
				String question_img = parseImageUrl(question.getMedia());
				ImageLoadUtil.loadImageByType(context, question_img, view.askImage,3);

				view.askImage.setVisibility(View.VISIBLE);
				view.askContent.setVisibility(View.GONE);
			} else {
				view.askImage.setVisibility(View.GONE);
				view.askContent.setVisibility(View.VISIBLE);
				ViewUtils.setTextOrLog(view.askContent, question.getContents(), "AdapterMyMessage");
			}
		}
		// While select mode is on, every bind also drops any pending toggle, so the toggle cannot
		// fire later when select mode is switched off.
		if (selectMode) {
			view.checkIcon.setVisibility(View.GONE);
			selectedPosition = -1;
		} else {
			view.checkIcon.setVisibility(View.VISIBLE);
			// The base icon comes from checkedPositions, so a recycled row shows its own
			// position's state rather than the holder's previous checked flag.
			if (checkedPositions.contains(position)) {
				view.checkIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.my_collection_btn_select));
				view.checked = true;
			} else {
				view.checkIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.my_collection_btn_pre));
				view.checked = false;
			}
			// The next bind of the row at selectedPosition flips its checked state, updates
			// checkedPositions to match and clears selectedPosition.
			if (selectedPosition != -1) {
				if (position == selectedPosition) {
					if (!view.checked) {
						view.checkIcon
								.setImageDrawable(context.getResources().getDrawable(R.drawable.my_collection_btn_select));
						view.checked = true;
						// Adds the position only if it is absent, keeping checkedPositions
						// duplicate-free; for example, toggling row 2 twice adds 2 and then
						// removes it.
						if(checkedPositions.size()>0){
							if(!checkedPositions.contains(position))
								checkedPositions.add(position);
						}else{
							checkedPositions.add(position);
						}
					} else {
						for (int i = 0; i < checkedPositions.size(); i++) {
							// Compares by int value after unboxing, removing the entry whose value
							// equals position rather than the element at that index.
							if (position==checkedPositions.get(i)) {
								checkedPositions.remove(i);
							}
						}

						view.checkIcon
								.setImageDrawable(context.getResources().getDrawable(R.drawable.my_collection_btn_pre));
						view.checked = false;
					}
					selectedPosition = -1;
				}
			}
		}

		return convertView;
	}

	/**
	 * Returns the url_large of the first object in the media JSON array, or null when the string
	 * is empty, the array is empty or parsing fails.
	 */
	private String parseImageUrl(String media) {
		String url = null;
		if (!media.isEmpty()) {
			JSONArray array = null;
			try {
				array = new JSONArray(media);
				if (0 < array.length()) {
					JSONObject mediaobject = array.getJSONObject(0);
					String contents = new String();
					url = mediaobject.getString("url_large");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return url;
	}

	private class MessageViewHolder {
		ImageView checkIcon;
		ImageView avatarView;
		TextView answerName;
		public ImageView goodIcon;
		TextView answerDate;
		TextView answerContent;
		ImageView doctorTag;
		TextView askContent;
		ImageView askImage;
		Boolean checked;
	}
}
