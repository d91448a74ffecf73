/*
 * Backs a ListView that shows one forum thread. Row 0 binds the question, and every later row
 * binds one top-level reply, with the replies nested under it drawn as a single styled text block.
 * The constructor groups the flat reply list into commentList, starts a request for the users who
 * agreed with the question, and attaches a scroll listener that pauses image loading during
 * flings. getView uses one layout for both kinds of row through ForumDetailHolder and shows or
 * hides views per row type. Taps go to ForumItemListener or post a vote; a successful vote updates
 * the models in place, sets hasChanged and calls notifyDataSetChanged so the rows rebind.
 */
package com.welvezo.cvp.adapter;

import cz.msebera.android.httpclient.Header;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welvezo.cvp.GlideHelper;
import com.welvezo.cvp.R;
import com.welvezo.cvp.activity.profile.BabySettingActivity;
import com.welvezo.cvp.entity.ApiCallResult;
import com.welvezo.cvp.entity.BbsQuestion;
import com.welvezo.cvp.entity.BbsQuestionBitmap;
import com.welvezo.cvp.entity.ForumDetailReplayCommentModel;
import com.welvezo.cvp.entity.ForumDetailReplayModel;
import com.welvezo.cvp.entity.UserInfoName;
import com.welvezo.cvp.manager.ApiManagerUtil;
import com.welvezo.cvp.util.AppLogger;
import com.welvezo.cvp.util.ImageLoadUtil;
import com.welvezo.cvp.util.PrefsUtil;
import com.welvezo.cvp.util.TextTool;
import com.welvezo.cvp.util.ViewUtils;
import com.welvezo.cvp.util.asynchttp.InitAsyncHttp;
import com.welvezo.cvp.util.asynchttp.MyAsyncHttpResponseHandler;
import com.welvezo.cvp.widget.LinearGrid;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ForumDetailAdapter3 extends BaseAdapter {
	final private int replyMode;
	/**
	 * Only the first question bind that has media passes the first-item flag to the grid; the flag
	 * is cleared right after, so later rebinds skip setFirstFg.
	 */
	private boolean firstMedia = true;
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Flat list of every reply; commentList does not follow changes to it on its own, so
	 * buildCommentTree must run again after it changes.
	 */
	private List<ForumDetailReplayModel> replies;
	/**
	 * One entry per top-level reply, in the order they appear in replies; entry i is shown at list
	 * position i + 1 because position 0 is the question.
	 */
	private List<ForumDetailReplayCommentModel> commentList;
	private BbsQuestionBitmap question;
	private ForumItemListener listener;
	/**
	 * Set to true after any successful vote, so the host can tell through getHasChanged that
	 * counts or agree states changed.
	 */
	private Boolean hasChanged = false;
	/**
	 * Adapter positions whose reply-vote request has already been sent; positions are only ever
	 * added, so each row posts at most one vote request.
	 */
	private TreeSet<Integer> agreedPositions = new TreeSet<Integer>();
	/**
	 * Its scroll listener is set in the constructor to pause and resume Glide requests.
	 */
	private ListView listView;

	public ForumDetailAdapter3(Context context,
			List<ForumDetailReplayModel> replies, int replyMode,
			BbsQuestionBitmap question, ListView listView) {
		this.context = context;
		inflater = LayoutInflater.from(this.context);
		this.replies = replies;
		this.replyMode = replyMode;
		this.question = question;
		this.listView = listView;
		AppLogger.error(getClass().getName(),
				"adapterForumDetail:mDatas = " + replies.toString());
		buildCommentTree();
		// The request runs asynchronously; until it answers, agreeUsers is empty and row 0 shows
		// no names.
		loadVoteStatus(question.getBbsQuestion().getId());
		// setOnScrollListener replaces whatever scroll listener the list had before.
		this.listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// A fling pauses loading so images are not fetched for rows that only pass by;
				// idle or a finger-driven scroll resumes it.
				if (scrollState == SCROLL_STATE_FLING) {
					GlideHelper.getRequestManager(ForumDetailAdapter3.this.context).pauseRequests();
				}
				if (scrollState == SCROLL_STATE_IDLE
						|| scrollState == SCROLL_STATE_TOUCH_SCROLL) {
					GlideHelper.getRequestManager(ForumDetailAdapter3.this.context).resumeRequests();
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});

	}

	/**
	 * Users who agreed with the question, shown joined on row 0; loadVoteStatus replaces the list,
	 * and addThemeVote puts the current user at the front.
	 */
	private List<UserInfoName> agreeUsers = new ArrayList<UserInfoName>();

	public List<ForumDetailReplayCommentModel> getCommentList() {
		return commentList;
	}

	public void setListener(ForumItemListener listener) {
		this.listener = listener;
	}

	public Boolean getHasChanged() {
		return hasChanged;
	}

	public void setHasChanged(Boolean hasChanged) {
		this.hasChanged = hasChanged;
	}

	/**
	 * Works in two passes. First, every reply whose parent id is "0" becomes a top-level entry;
	 * then each other reply is appended to the comments of the top-level entry whose id equals its
	 * parent id. Only one level is kept: with A (parent "0"), B (parent A) and C (parent B), B
	 * lands under A, but C matches no top-level id and is not shown. Clearing commentList first
	 * makes a second call a full rebuild.
	 */
	public void buildCommentTree() {
		AppLogger.info("timelog", "start:" + System.currentTimeMillis());
		if (commentList == null) {
			commentList = new ArrayList<ForumDetailReplayCommentModel>();
		} else {
			commentList.clear();
		}

		for (ForumDetailReplayModel reply : replies) {
			if (reply.getParentId().equals("0")) {
				ForumDetailReplayCommentModel comment = new ForumDetailReplayCommentModel();
				comment.setReply(reply);
				commentList.add(comment);
			}
		}
		for (ForumDetailReplayModel reply : replies) {
			if (!reply.getParentId().equals("0")) {
				for (int i = 0; i < commentList.size(); i++) {
					ForumDetailReplayModel bbsRequestReply = commentList.get(i)
							.getReply();
					if (reply.getParentId().equals(bbsRequestReply.getId())) {
						List<ForumDetailReplayModel> replyComments = commentList
								.get(i).getComments();
						// The comments list is created lazily, so entries without nested replies
						// keep a null list, which getView treats like an empty one.
						if (replyComments == null) {
							replyComments = new ArrayList<ForumDetailReplayModel>();
							commentList.get(i).setComments(replyComments);
						}
						replyComments.add(reply);
						// Stops at the first matching top-level entry, so a reply is attached at
						// most once.
						break;
					}
				}
			}
		}
		AppLogger.info("timelog", "end  :" + System.currentTimeMillis());
	}

	/**
	 * One row more than commentList: with three top-level replies the list shows four rows, row 0
	 * being the question.
	 */
	@Override
	public int getCount() {
		// 提问不算Item
		return commentList.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		// Position 0 returns the question wrapper; any other position p returns commentList entry
		// p - 1.
		if (position == 0) {
			return question;
		} else {
			return commentList.get(position - 1);
		}
	}

	@Override
	public long getItemId(int position) {
		// Uses the same offset as getItem, so the question row gets id -1 and the first reply gets
		// id 0.
		return position - 1;
	}

	/**
	 * Caches a row's child views so a recycled row skips findViewById. The same holder serves
	 * question rows and reply rows, which is why getView sets every view's visibility on each
	 * bind.
	 */
	static final class ForumDetailHolder {
		LinearLayout rootLayout;
		TextView askNameText;
		TextView askDateText;
		TextView babyAgeText;
		TextView askContentText;
		ImageView avatarImage;
		LinearGrid contentGrid;
		TextView agreeCountText;
		ImageView agreeIcon;
		TextView answerCountText;
		ImageView forumGoodIcon;
		View limitView;
		TextView askTitleText;
		LinearLayout commentLayout;
		TextView answerCommentText;
		LinearLayout triangleLayout;
		TextView role1Text;
		TextView role2Text;
		TextView role3Text;
		TextView hotText;
		ImageView askAgreeIcon;

	}

	/**
	 * 绑定身份标签
	 * 
	 * @param holder
	 * @param strIdentityTags
	 */
	private void bindIdentityTags(ForumDetailHolder holder,
			String strIdentityTags) {
		// Shows at most three tags. If the special tag literal appears anywhere in the string, it
		// goes to role1Text, and the first two other comma-separated tags fill role2Text and
		// role3Text in order; for example "a,b,c" shows a and b and drops c. An empty string shows
		// none.
		if (!strIdentityTags.isEmpty()) {
			if (strIdentityTags.contains("管理员")) {
				holder.role1Text.setVisibility(View.VISIBLE);
				holder.role1Text.setText("管理员");
			}
			String[] identityTags = strIdentityTags.split(",");
			int count = 0;
			for (String tag : identityTags) {
				if (!tag.equals("管理员")) {
					if (count == 0) {
						holder.role2Text.setVisibility(View.VISIBLE);
						holder.role2Text.setText(tag);
						count++;
					} else if (count == 1) {
						holder.role3Text.setVisibility(View.VISIBLE);
						holder.role3Text.setText(tag);
						count++;
					} else {
						break;
					}
				}
			}
		}
	}

	/**
	 * Joins the names with a full-width comma and then deletes the trailing one: names a and b
	 * give "a，b", and an empty list gives an empty string.
	 */
	private String getAgreeUserNames() {
		StringBuffer strUserName = new StringBuffer("");
		for (UserInfoName userInfo : agreeUsers) {
			strUserName.append(userInfo.getUserName() + "，");
		}
		if (strUserName.length() > 0) {
			strUserName.deleteCharAt(strUserName.length() - 1);
		}

		return strUserName.toString();
	}

	/**
	 * New rows are tagged with their holder. Every bind first hides the role tags, then takes the
	 * question branch for position 0 or the reply branch for any other position.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ForumDetailHolder holder = null;
		AppLogger.info("onScroll", "position:" + position + " convertView:"
				+ convertView);
		if (convertView == null) {

			holder = new ForumDetailHolder();
			// Inflated without a parent, so the layout params on the root of the layout file are
			// not applied.
			convertView = inflater.inflate(
					R.layout.adapter_forum_question_family, null);
			holder.rootLayout = (LinearLayout) convertView
					.findViewById(R.id.ll_root);
			holder.askNameText = (TextView) convertView
					.findViewById(R.id.tv_ask_name);
			holder.askDateText = (TextView) convertView
					.findViewById(R.id.tv_ask_date);
			holder.babyAgeText = (TextView) convertView
					.findViewById(R.id.tv_baby_age);
			holder.askContentText = (TextView) convertView
					.findViewById(R.id.tv_ask_content);
			holder.avatarImage = (ImageView) convertView
					.findViewById(R.id.rv_ask_avatar);
			holder.contentGrid = (LinearGrid) convertView
					.findViewById(R.id.iv_ask_content);
			holder.agreeCountText = (TextView) convertView
					.findViewById(R.id.tv_agree_cnt);
			holder.agreeIcon = (ImageView) convertView
					.findViewById(R.id.iv_agree_good);
			holder.answerCountText = (TextView) convertView
					.findViewById(R.id.tv_answer_cnt);
			holder.limitView = convertView.findViewById(R.id.v_limit);
			holder.forumGoodIcon = (ImageView) convertView
					.findViewById(R.id.iv_forum_detail_good);
			holder.askTitleText = (TextView) convertView
					.findViewById(R.id.tv_ask_title);
			holder.answerCommentText = (TextView) convertView
					.findViewById(R.id.tv_answer_comment);
			holder.answerCountText = (TextView) convertView
					.findViewById(R.id.tv_answer_cnt);
			holder.commentLayout = (LinearLayout) convertView
					.findViewById(R.id.iv_comment);
			holder.triangleLayout = (LinearLayout) convertView
					.findViewById(R.id.ll_triangle);
			holder.role1Text = (TextView) convertView
					.findViewById(R.id.tv_role1);
			holder.role2Text = (TextView) convertView
					.findViewById(R.id.tv_role2);
			holder.role3Text = (TextView) convertView
					.findViewById(R.id.tv_role3);
			holder.hotText = (TextView) convertView.findViewById(R.id.tv_hot);
			holder.askAgreeIcon = (ImageView) convertView
					.findViewById(R.id.iv_ask_agree_good);
			
			
			
			convertView.setTag(holder);
		} else {
			holder = (ForumDetailHolder) convertView.getTag();
		}
		// Hidden on every bind because bindIdentityTags only makes views visible and never hides
		// them, so a recycled row would otherwise keep old tags.
		holder.role3Text.setVisibility(View.GONE);
		holder.role2Text.setVisibility(View.GONE);
		holder.role1Text.setVisibility(View.GONE);
		/**
		 * 提问
		 */
		if (position == 0) {
			final BbsQuestion bbsQuestion = question.getBbsQuestion();
			holder.commentLayout.setVisibility(View.GONE);
			holder.triangleLayout.setVisibility(View.VISIBLE);
			holder.askAgreeIcon.setVisibility(View.VISIBLE);
			holder.answerCommentText.setVisibility(View.VISIBLE);
			holder.agreeCountText.setVisibility(View.GONE);
			holder.agreeIcon.setVisibility(View.GONE);
			// 主题不用显示
			holder.answerCountText.setVisibility(View.GONE);
			holder.forumGoodIcon.setVisibility(View.GONE);
			holder.limitView.setVisibility(View.VISIBLE);
			holder.answerCommentText.setText(getAgreeUserNames());
			// Only a question not yet agreed gets a click handler. The check is repeated inside
			// the handler because the else branch does not clear a handler set on an earlier bind,
			// and the state can change after a successful vote.
			if (bbsQuestion.getIsAgree() == 0) {
				holder.askAgreeIcon.setImageResource(R.drawable.good);
				holder.askAgreeIcon.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (bbsQuestion.getIsAgree() == 0)
							addThemeVote(bbsQuestion.getId());

					}
				});

			} else {
				holder.askAgreeIcon.setImageResource(R.drawable.good_02);

			}

			String title = bbsQuestion.getTitle();

			if (title != null && !title.isEmpty()) {
				holder.askTitleText.setVisibility(View.VISIBLE);
				holder.askTitleText.setText(title);
			} else {
				holder.askTitleText.setVisibility(View.GONE);
			}

			// 身份标签
			bindIdentityTags(holder, bbsQuestion.getIdentityTags());

			if (bbsQuestion != null) {

				// With a non-null image URL, the preloaded bitmap from the question wrapper is
				// shown when present. Otherwise, and whenever the URL is null, a placeholder is
				// chosen by gender: person_icon for 1 and the other icon for any other value.
				if (bbsQuestion.getImageUrl() != null) {

					if (question.getIconHead() != null) {
						holder.avatarImage
								.setImageBitmap(question.getIconHead());

					} else {
						if (question.getBbsQuestion().getGender() == 1) {
							holder.avatarImage
									.setImageResource(R.drawable.person_icon);
						} else {
							holder.avatarImage
									.setImageResource(R.drawable.person_icon_woman);
						}
					}
				} else {
					holder.avatarImage.setImageResource(bbsQuestion.getGender() == 1
							? R.drawable.person_icon : R.drawable.person_icon_woman);
				}
				if (bbsQuestion.getMedia() == null
						|| bbsQuestion.getMedia().isEmpty()) {
					holder.contentGrid.setVisibility(View.GONE);
				} else {
					if (firstMedia) {
						holder.contentGrid.setFirstFg(firstMedia);
						firstMedia = false;
					}
					holder.contentGrid.setMedia(bbsQuestion
							.getMedia());
					holder.contentGrid.setVisibility(View.VISIBLE);
					holder.contentGrid.loadImages();
				}
				// Values shorter than 10 characters are treated as missing and blank the field, so
				// a reused row does not keep old text.
				if (bbsQuestion.getBaby_birthdate().length() > 9) {
					holder.babyAgeText.setText(BabySettingActivity
							.formatAge(bbsQuestion
							.getBaby_birthdate()));
				} else {
					holder.babyAgeText.setText("");
				}
				TextTool.setTextOrLogWithContext(holder.askNameText,
						bbsQuestion.getUserName(), context, "getUserName");
				// The shown date is cut to the length of the template literal, 16 characters, so a
				// 19-character timestamp loses its last three; Math.min keeps a shorter value
				// whole.
				if (bbsQuestion.getCreateDate().length() > 9) {
					TextTool.setTextOrLogWithContext(holder.askDateText,
							bbsQuestion.getCreateDate().substring(0, Math.min(bbsQuestion.getCreateDate().length(), "2016-01-01 21:30".length())),
							context, "getTime");
				} else {
					holder.askDateText.setText("");
				}

				TextTool.setTextOrLogWithContext(holder.askContentText,
						bbsQuestion.getContents(), context, "getContents");

			}
			// setBounds is needed because setCompoundDrawables draws with the drawable's own
			// bounds. The else branch clears the icon so a recycled row does not keep it.
			if (bbsQuestion.getIdentityTags().contains("administrator")) {
				Drawable drawable = context.getResources().getDrawable(
						R.drawable.admin);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
						drawable.getMinimumHeight());
				holder.askNameText.setCompoundDrawables(null, null, drawable,
						null);
			} else {
				holder.askNameText.setCompoundDrawables(null, null, null,
						null);
			}
			// The callback receives the adapter position, which is 0 for the question.
			holder.rootLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onItemClick(position);
					}

				}
			});
			if (bbsQuestion.getStick())
				holder.hotText.setVisibility(View.VISIBLE);
			else
				holder.hotText.setVisibility(View.GONE);
		}
		/**
		 * 回复
		 */
		else {
			holder.commentLayout.setVisibility(View.VISIBLE);
			holder.agreeCountText.setVisibility(View.VISIBLE);
			holder.agreeIcon.setVisibility(View.VISIBLE);
			holder.answerCountText.setVisibility(View.GONE);
			holder.forumGoodIcon.setVisibility(View.GONE);
			holder.limitView.setVisibility(View.GONE);
			holder.askTitleText.setVisibility(View.GONE);
			holder.hotText.setVisibility(View.GONE);
			holder.askAgreeIcon.setVisibility(View.GONE);
			// Row p reads commentList entry p - 1.
			ForumDetailReplayModel reply = commentList.get(position - 1)
					.getReply();
			List<ForumDetailReplayModel> comments = commentList
					.get(position - 1).getComments();

			// 身份标签
			bindIdentityTags(holder, reply.getIdentityTags());

			final String LOG_TAG = getClass().getName() + (position - 1);

			// The triangle and the nested-reply text appear only when the entry has nested
			// replies; a null list counts as empty.
			if (comments == null || comments.isEmpty()) {
				holder.triangleLayout.setVisibility(View.GONE);
				holder.answerCommentText.setVisibility(View.GONE);
			} else {
				holder.triangleLayout.setVisibility(View.VISIBLE);
				holder.answerCommentText.setVisibility(View.VISIBLE);
				holder.answerCommentText.setText(
						buildReplySpannable(comments),
						TextView.BufferType.SPANNABLE);
			}
			// 获取用户头像显示
			String avatar = reply.getReplyUserImageURL();

			ImageLoadUtil.loadImageByType(context, avatar,
					holder.avatarImage, 0);

			// 回复内容的图片
			String replyImg = reply.getReplyImg();
			// When a reply has an image but no media JSON, a one-photo media entry is built from
			// the image and stored on the reply, so later binds reuse it instead of building it
			// again.
			if (replyImg != null && !replyImg.isEmpty()) {
				if (reply.getMedia().isEmpty()) {
					reply.setMedia("[{\"type\":\"photo\",\"url_large\":"
							+ replyImg + "}]");
				}
				holder.contentGrid.setVisibility(View.VISIBLE);
				holder.contentGrid.setMedia(reply.getMedia());
				holder.contentGrid.loadImages();
			} else {

				holder.contentGrid.setVisibility(View.GONE);
			}
			holder.rootLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onItemClick(position);
					}

				}
			});
			holder.commentLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onCommentClick(position);
					}

				}
			});

			if (reply != null) {

				holder.babyAgeText.setText(BabySettingActivity.formatAge(reply
						.getBaby_birthdate()));
				ViewUtils.setTextOrLog(holder.askNameText,
						reply.getReplyUserName(), LOG_TAG);
				// Takes the first 16 characters of the creation date, the length of the template
				// literal.
				ViewUtils.setTextOrLog(holder.askDateText, reply
						.getCreateDate().substring(0, "2016-01-01 21:30".length()), LOG_TAG);
				ViewUtils.setTextOrLog(holder.askContentText,
						reply.getContexts(), LOG_TAG);
				ViewUtils.setTextOrLog(holder.agreeCountText,
						reply.getAgreeNum(), LOG_TAG);
				// 如果没有点过赞，则绑定一个监听事件
				if (reply.getIsAgree().equals("0")) {
					holder.agreeIcon
							.setImageResource(R.drawable.icon_good_gray);

					// The position is recorded before the request is sent, so further taps on the
					// same row send nothing, even before the response arrives.
					holder.agreeIcon.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							AppLogger.info("TagAgreed", "position:" + position);
							if (!agreedPositions.contains(position)) {
								agreedPositions.add(position);
								AppLogger.info("TagAgreed", "add position:"
										+ position);
								addReplyVote(position);
							}

						}
					});
				} else {
					holder.agreeIcon.setImageResource(R.drawable.icon_good);
					// Clearing the handler stops a recycled row from voting through a listener
					// that was set for another reply.
					holder.agreeIcon.setOnClickListener(null);
				}
			}
			// Same admin icon handling as the question row, including clearing it for recycled
			// rows.
			if (reply.getIdentityTags().contains("administrator")) {
				Drawable drawable = context.getResources().getDrawable(
						R.drawable.admin);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
						drawable.getMinimumHeight());
				holder.askNameText.setCompoundDrawables(null, null, drawable,
						null);
			} else {
				holder.askNameText.setCompoundDrawables(null, null, null,
						null);
			}
		}
		return convertView;
	}

	/**
	 * 点赞一个回复
	 * 
	 * @param position
	 */
	private void addReplyVote(final int position) {
		// Looks the reply up by adapter position; the success callback looks it up again by the
		// same position when the response arrives.
		ForumDetailReplayModel reply = commentList.get(position - 1).getReply();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("replyId", reply.getId());
		String paramString = new Gson().toJson(params);
		AsyncHttpClient rParams = new AsyncHttpClient();
		InitAsyncHttp.post(
				rParams,
				context,
				"/bbstopic/addByReplyVote",
				paramString,
				new MyAsyncHttpResponseHandler(context,
						"/bbstopic/addByReplyVote", paramString) {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						ForumDetailReplayCommentModel comment = commentList
								.get(position - 1);
						ForumDetailReplayModel reply = comment.getReply();
						String responsString = new String(responseBody);
						AppLogger.error(getClass().getName(), "successString"
								+ responsString);
						ApiCallResult<Object> commonApiResult = ApiManagerUtil
								.getCommonApiResult(context, responsString);
						// Only error code 0 changes state. The reply becomes agreed, its count
						// string is parsed and raised by one (for example "4" becomes "5"), and
						// the question's agreeNum is also raised. notifyDataSetChanged then
						// rebinds the row with the filled icon and no handler; any other code
						// leaves the models as they were.
						if (commonApiResult.getErrorCode() == 0) {
							BbsQuestion bbsQuestion = question.getBbsQuestion();
							reply.setIsAgree("1");
							reply.setAgreeNum((Integer.valueOf(reply
									.getAgreeNum()) + 1) + "");
							bbsQuestion.setAgreeNum(bbsQuestion.getAgreeNum() + 1);
							notifyDataSetChanged();
							hasChanged = true;
						}

					}

				});

	}

	/**
	 * Posts an agree for the question itself. On error code 0 it marks the question agreed, puts
	 * the current user's name first in agreeUsers and raises agreeThememNum. It then rebinds, so
	 * row 0 shows the filled icon and the new name list.
	 */
	private void addThemeVote(String themeId) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("themeId", themeId);
		String paramString = new Gson().toJson(params);
		AsyncHttpClient rParams = new AsyncHttpClient();
		InitAsyncHttp.post(
				rParams,
				context,
				"/bbstopic/addByThemeVote",
				paramString,
				new MyAsyncHttpResponseHandler(context,
						"/bbstopic/addByThemeVote", paramString) {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String responsString = new String(responseBody);
						ApiCallResult<Object> commonApiResult = ApiManagerUtil
								.getCommonApiResult(context, responsString);
						if (commonApiResult.getErrorCode() == 0) {
							String userName = PrefsUtil.getUser(context)
									.getUserInfo().getUserName();
							UserInfoName userInfoName = new UserInfoName(
									userName);
							BbsQuestion bbsQuestion = question.getBbsQuestion();
							bbsQuestion.setIsAgree(1);
							agreeUsers.add(0, userInfoName);
							bbsQuestion.setAgreeThememNum(bbsQuestion
									.getAgreeThememNum() + 1);
							notifyDataSetChanged();
							hasChanged = true;
						}

					}

				});

	}

	/**
	 * 查询主题的点赞用户
	 * 
	 * @param themeId
	 */
	private void loadVoteStatus(String themeId) {
		// Fetches the users who agreed with the question. A successful response replaces
		// agreeUsers and rebinds the list. A failed response does the same when the base handler
		// still exposes a parsed result.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("themeId", themeId);

		String paramString = new Gson().toJson(params);
		AsyncHttpClient rParams = new AsyncHttpClient();

		InitAsyncHttp.post(
				rParams,
				context,
				"/bbstopic/queryVoteByUserInfo",
				paramString,
				new MyAsyncHttpResponseHandler(context,
						"/bbstopic/queryVoteByUserInfo", paramString) {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {

						super.onFailure(statusCode, headers, responseBody,
								error);
						if (getApiCallResult() != null) {
							handleResult(getApiCallResult());
						}

					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String responsString = new String(responseBody);
						if (TextTool.isNotEmpty(responsString)) {
							ApiCallResult<Object> commonApiResult = ApiManagerUtil
									.getCommonApiResult(context, responsString);
							if (commonApiResult.isSuccess()) {
								handleResult(commonApiResult);
							}

						}
					}

					private void handleResult(
							ApiCallResult<Object> commonApiResult) {
						// Cleared first so each response replaces the names instead of adding to
						// them.
						agreeUsers.clear();
						parseAgreeUsers(agreeUsers,
								commonApiResult.getDataString());
						ForumDetailAdapter3.this.notifyDataSetChanged();
					}

				});

	}

	/**
	 * Expects the data string to be a JSON object whose "data" field holds a JSON array, and Gson
	 * turns each element into a UserInfoName. On a JSONException the stack trace is printed, and
	 * users added before the error stay in the list.
	 */
	private void parseAgreeUsers(List<UserInfoName> agreeUsers,
			String contentStr) {
		JSONObject jsonObj;
		try {
			jsonObj = new JSONObject(contentStr);

			String strData = jsonObj.getString("data");
			JSONArray jsonArray = new JSONArray(strData);
			for (int i = 0; i < jsonArray.length(); i++) {

				String jsonObjectString = jsonArray.optString(i);
				UserInfoName userInfoName = new Gson().fromJson(jsonObjectString,
						new TypeToken<UserInfoName>() {
						}.getType());
				agreeUsers.add(userInfoName);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 构建回复
	 * 
	 * @param replies
	 * @return
	 */
	private SpannableStringBuilder buildReplySpannable(
			List<ForumDetailReplayModel> replies) {
		// Builds one text block from the nested replies. Each entry is the name plus a full-width
		// colon, the contents, two spaces and a shortened date, and entries are separated by
		// newlines. preEnd tracks where the last span ended, so each span covers just the text
		// appended for it.
		SpannableStringBuilder builder = new SpannableStringBuilder();
		int preStart = 0, preEnd = 0;
		for (int i = 0; i < replies.size(); i++) {
			ForumDetailReplayModel reply = replies.get(i);
			builder.append(reply.getReplyUserName() + "：");
			// 设置字体样式
			builder.setSpan(
					new TextAppearanceSpan(context, R.style.style6),
					preEnd,
					(preEnd = builder.length()), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

			// 回复内容样式
			builder.append(reply.getContexts());
			builder.setSpan(
					new TextAppearanceSpan(context, R.style.style7),
					preEnd,
					(preEnd = builder.length()), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

			String lastTime = reply.getCreateDate();
			if (lastTime == null) {
				lastTime = "";
			}
			// A non-empty date keeps characters 5 through 15, which is 11 characters; a null date
			// becomes empty, so only the two spaces remain.
			if (!lastTime.isEmpty()) {
				lastTime = lastTime.substring(5, 16);
			}
			// For example, with name "Al", contents "hi" and an 11-character date, the spans cover
			// 0–3 for "Al：", 3–5 for "hi", and 5–19 for the two spaces, the date and the newline,
			// so the next entry starts at 19. The last entry gets no newline, so its date span is
			// one shorter.
			preStart = preEnd;
			if (i == replies.size() - 1) {
				builder.append("  " + lastTime);
				preEnd += (lastTime.length() + 2);

			} else {
				builder.append("  " + lastTime + "\n");
				preEnd += (lastTime.length() + 2 + 1);
			}
			// 设置日期样式
			builder.setSpan(
					new TextAppearanceSpan(context, R.style.style8),
					preStart, preEnd,
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		}
		return builder;
	}

	/**
	 * Receives adapter positions: onItemClick comes from any row, and onCommentClick only from
	 * reply rows, where position p maps to commentList entry p - 1.
	 */
	public interface ForumItemListener {
		void onItemClick(int position);

		void onCommentClick(int position);
	}
}
