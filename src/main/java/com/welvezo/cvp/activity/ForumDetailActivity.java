/*
 * Shows one forum topic passed in as a serializable BbsQuestion: title bar, poster and topic
 * images, and the reply list, with a reply box, emoji panel and favorite button. initView reads
 * the question and launch extras, starts the replies request keyed by the topic id, and fetches
 * both images through BitmapLoader, showing a cached bitmap at once and then loading
 * asynchronously. Replies go into the replies list that ForumReplyAdapter is built with; a
 * successful return from another screen clears them and requests them again. Static helpers taking
 * the activity query a doctor's topics, collect this topic's reply ids from myQuestions and post
 * them to be marked read.
 */
package com.welvezo.cvp.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welvezo.cvp.BaseActivity;
import com.welvezo.cvp.R;
import com.welvezo.cvp.adapter.ForumReplyAdapter;
import com.welvezo.cvp.entity.BbsQuestion;
import com.welvezo.cvp.entity.BbsQuestionBitmap;
import com.welvezo.cvp.entity.BbsReply;
import com.welvezo.cvp.entity.ForumDetailReplayModel;
import com.welvezo.cvp.entity.MyQuestion;
import com.welvezo.cvp.entity.User;
import com.welvezo.cvp.util.DateUtil;
import com.welvezo.cvp.util.AppLogger;
import com.welvezo.cvp.util.PrefsUtil;
import com.welvezo.cvp.util.TitleBarUtil;
import com.welvezo.cvp.util.asynchttp.FavoriteUtil;
import com.welvezo.cvp.util.asynchttp.InitAsyncHttp;
import com.welvezo.cvp.util.cache.BitmapLoader;
import com.welvezo.face.FaceListener;
import com.welvezo.face.FaceView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class ForumDetailActivity extends BaseActivity implements View.OnClickListener {

	private ImageView headIcon;
	TextView titleView;
	View facePanel;
	ImageView faceButton;
	FaceView faceView;
	ListView replyList;
	ForumReplyAdapter replyAdapter;

	BbsQuestion question;
	BbsQuestionBitmap questionBitmap;
	EditText replyInput;
	private TextView sendButton;

	User currentUser;
	ImageButton favoriteButton;
	String doctorId;
	private BitmapLoader imageDownloader = null;
	private Bitmap bitmap = null;
	String favoriteId = null;
	FavoriteUtil favoriteUtil = null;
	int from = 0;

	private final int flagNew = 1;
	String topicId = null;
	boolean loaded = true;
	int replyCount;
	List<MyQuestion> myQuestions = new ArrayList<MyQuestion>();

	static void markLoaded(ForumDetailActivity activity) {
		activity.loaded = true;
	}

	@Override
	public final int getLayoutId() {
		return R.layout.forum_detail;
	}

	@Override
	public final void initView() {
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// flag defaults to -1 and only picks the title when the poster's name is empty; favoriteId
		// is read only when from is 1, which also starts the favorite button as set below.
		int flag = getIntent().getIntExtra("flag", -1);
		from = getIntent().getIntExtra("from", 0);
		doctorId = getIntent().getStringExtra("doctorId");
		if (from == 1) {
			favoriteId = getIntent().getStringExtra("favoriteId");
		}

		question = (BbsQuestion) getIntent().getSerializableExtra("data");
		// topicId is kept separately because collectUnreadReplyIds compares each reply's topic id
		// against it.
		topicId = question.getId();
		AppLogger.info(getTag(), "data" + question.toString());
		currentUser = PrefsUtil.getUser(context);
		imageDownloader = new BitmapLoader(context);

		questionBitmap = new BbsQuestionBitmap();
		questionBitmap.setBbsQuestion(question);
		// Title choice: the poster's name when non-empty, else by flag, where 1 and 2 both give
		// FamilyDoc, 5 the ask-doctor text, and any other value, including the default -1, Nurse.
		if (question != null && !question.getUserName().isEmpty()) {
			titleView = TitleBarUtil.setTitle(activity, question.getUserName());
		} else if (flag == 1) {
			titleView = TitleBarUtil.setTitle(activity, R.string.FamilyDoc);
		} else if (flag == 2) {
			titleView = TitleBarUtil.setTitle(activity, R.string.FamilyDoc);
		} else if (flag == 5) {

			titleView = TitleBarUtil.setTitle(activity, "问医生");
		} else {
			titleView = TitleBarUtil.setTitle(activity, R.string.Nurse);
		}
		TitleBarUtil.setLeftButton(activity, R.drawable.title_icon_back).setOnClickListener(
				new ForumDetailBackClickListener(this));
		TitleBarUtil.setRightButton(activity, R.drawable.title_icon_refresh)
				.setOnClickListener(new ForumDetailRefreshClickListener(this));

		favoriteButton = TitleBarUtil.getRightImageButton(activity);
		favoriteButton.setOnClickListener(new ForumDetailFavoriteClickListener(this));
		headIcon = (ImageView) findViewById(R.id.head_img);
		replyList = (ListView) findViewById(R.id.reply_list);
		// questionBitmap is filled with images after the adapter is built from it; the
		// notifyDataSetChanged call after the image setup asks the adapter to redraw with whatever
		// was found in the cache.
		replyAdapter = new ForumReplyAdapter(context, this.replies, questionBitmap, replyList);
		loadReplies();
		replyInput = (EditText) findViewById(R.id.reply_input);
		sendButton = (TextView) findViewById(R.id.sendButton);

		/*** 下载图片 图标存放在详情里 **/

		BbsQuestion q = question;
		questionBitmap.setBbsQuestion(q);
		String url = q.getImageUrl();
		AppLogger.debug("user_i", "url=" + url);
		// A cache hit is shown at once, but loadAsync still runs either way and
		// ForumDetailHeadImageCallback handles the downloaded image; the topic image below follows
		// the same two steps.
		if (url != null && !url.isEmpty()) {

			Bitmap icon = imageDownloader.getBitmap(url, context);
			AppLogger.debug("user_i", "bitmap=" + icon);
			if (icon != null) {
				questionBitmap.setIconHead(icon);
			}
			imageDownloader.loadAsync(url, new ForumDetailHeadImageCallback(this));
		}
		// 获取帖子的大图 若有返回信息 对应的 设置 question 的 bitmap图像
		url = q.getTopicImg();
		if (url != null && !url.isEmpty()) {

			Bitmap icon = imageDownloader.getBitmap(url, context);
			AppLogger.debug("user_i", "bitmap=" + icon);
			if (icon != null) {
				questionBitmap.setIconContent(icon);
			}
			imageDownloader.loadAsync(url, new ForumDetailTopicImageCallback(this));
		}
		replyAdapter.notifyDataSetChanged();
		// 表情面板按钮
		facePanel = findViewById(R.id.face_panel);
		faceButton = (ImageView) findViewById(R.id.face_button);
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			faceButton.setOnClickListener(faceClickListener);
		} else {
			faceButton.setVisibility(View.GONE);
		}
		replyInput.setOnClickListener(new ForumDetailInputClickListener(this));

		// from == 1 starts the button filled with tag true and makes no server request; otherwise
		// it starts empty with tag false, and FavoriteUtil checks the topic under
		// TYPE_FAVORITE_BBS, reporting the favorite id through ForumDetailFavoriteIdListener.
		if (from == 1) {
			favoriteButton.setTag(true);
			favoriteButton.setImageResource(R.drawable.topright_favorite_ed);
		} else {
			favoriteButton.setTag(false);
			favoriteButton.setImageResource(R.drawable.topright_favorite);
			if (favoriteUtil == null) {
				favoriteUtil = new FavoriteUtil();
			}
			favoriteUtil.setIdListener(new ForumDetailFavoriteIdListener(this));

			favoriteUtil.isFavorite(context, topicId, null, FavoriteUtil.TYPE_FAVORITE_BBS,
					favoriteButton);
		}
		headIcon.setOnClickListener(new ForumDetailHeadClickListener(this));

		// With a doctorId extra the poster's head icon is hidden, although its click listener is
		// still attached above.
		if (doctorId != null) {
			headIcon.setVisibility(View.GONE);
		}
	}

	@Override
	public final void initListener() {
		sendButton.setOnClickListener(new ForumDetailSendClickListener(this));
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * Reply rows handed to ForumReplyAdapter; formatReplyTimes rewrites their time strings in
	 * place.
	 */
	List<ForumDetailReplayModel> replies = new ArrayList<ForumDetailReplayModel>();
	boolean needRefresh = false;

	/**
	 * Posts {"topicId": id, "date": ""} to /bbstopic/queryReplies; the handler receives the same
	 * path and JSON string.
	 */
	final void loadReplies() {
		String jsonString = buildTopicJson();
		InitAsyncHttp.post(new AsyncHttpClient(), context, "/bbstopic/queryReplies", jsonString,
				new ForumDetailRepliesHandler(this, context, "/bbstopic/queryReplies", jsonString));
	}

	/**
	 * 把未格式化的回复时间转成显示用的时间
	 */
	static void formatReplyTimes(ForumDetailActivity activity) {
		for (ForumDetailReplayModel model : activity.replies) {
			// A time that already contains '-' counts as formatted and is left alone; otherwise
			// createdate is formatted, and an empty result keeps the old value, so a second pass
			// changes nothing for rows already formatted.
			if (!model.getTime().contains("-")) {
				String time = DateUtil.format(model.getCreatedate());
				if (!time.isEmpty()) {
					model.setTime(time);
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private String buildTopicJson() {
		String jsonString = "";
		try {
			String id = "";
			// topicId falls back to the empty string when the question or its id is null or empty,
			// so the request is still built and sent.
			if (question != null) {
				if (question.getId() != null && !question.getId().equals("")) {
					id = question.getId();
				}
			}
			JSONStringer js = new JSONStringer();
			js = js.object().key("topicId").value(id).key("date").value("").endObject();

			jsonString = js.toString();
			AppLogger.info(getTag(), "init json " + jsonString);
		} catch (JSONException e) {
			AppLogger.info(getTag(), "initJson:" + e.toString());
		}
		return jsonString;
	}

	static void queryTopics(ForumDetailActivity activity) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("isRead", Boolean.toString(false));
		if (activity.doctorId != null) {
			param.put("doctorId", activity.doctorId);
			// Gson writes every map value as a string, so the quoted booleans are unquoted
			// afterwards: {"isRead":"false","doctorId":"d1"} becomes
			// {"isRead":false,"doctorId":"d1"}; with no doctorId no request is made.
			String content = new Gson().toJson(param).replaceAll("\"true\"", "true")
					.replaceAll("\"false\"", "false");
			InitAsyncHttp.post(new AsyncHttpClient(), activity.context, "/bbstopic/queryTopics_new",
					content, new ForumDetailTopicsHandler(activity, activity.context,
							"/bbstopic/queryTopics_new", content));
		}
	}

	protected final void parseTopics(List<BbsQuestion> l, String jsonString) {
		JSONObject result;
		try {
			result = new JSONObject(jsonString);

			// data is itself a string holding a JSON array; each element is read twice, once by
			// Gson into BbsQuestion and once as a JSONObject to pull its bbsreply array, which is
			// decoded reply by reply and set on the question.
			JSONArray array = new JSONArray(result.getString("data"));
			for (int i = 0; i < array.length(); i++) {
				String topicString = array.optString(i);

				BbsQuestion q = new Gson().fromJson(topicString,
						new TypeToken<BbsQuestion>() {
						}.getType());
				JSONObject json = new JSONObject(topicString);

				// 获取回复数据
				JSONArray replyArray = new JSONArray(json.getString("bbsreply"));
				List<BbsReply> bbsReplys = new ArrayList<BbsReply>();
				for (int j = 0; j < replyArray.length(); j++) {
					String string = replyArray.optString(j);
					AppLogger.debug("ForumDetailActivity", "bbsreply result:" + string);
					BbsReply reply = new Gson().fromJson(string,
							new TypeToken<BbsReply>() {
							}.getType());

					bbsReplys.add(reply);
				}
				q.setBbsreply(bbsReplys);
				AppLogger.debug("ForumDetailActivity", "bbsReplys:" + q.getBbsreply());
				l.add(q);
			}
		} catch (JSONException e) {
			// A JSONException, such as a topic without bbsreply, ends the whole loop; topics added
			// to l before it stay there.
			e.printStackTrace();
		}
	}

	/**
	 * Every reply item in myQuestions is counted into replyCount, but only ids of replies on this
	 * topic are joined: replies 7 and 9 here plus 3 on another topic give "7,9" and replyCount 3.
	 */
	final String collectUnreadReplyIds() {
		StringBuffer sb = new StringBuffer("");
		replyCount = 0;
		int count = 0;
		for (MyQuestion item : myQuestions) {
			if (item.getIsReply()) {
				replyCount++;
				if (item.getBbsReply().getTopicId().equals(topicId)) {
					AppLogger.debug("delMsg",
							"item.getBbsReply().getTopicId():"
									+ item.getBbsReply().getTopicId() + " idTopic:" + topicId);
					// count only marks the first id so that no leading comma is written.
					if (count == 0) {
						sb.append(item.getBbsReply().getId());
						count++;
					} else {
						sb.append("," + item.getBbsReply().getId());
					}
				}
			}
		}
		return sb.toString();
	}

	static void updateMyReply(ForumDetailActivity activity) {
		Map<String, String> param = new HashMap<String, String>();
		AppLogger.debug("delMsg", "updateMyReply()");
		String ids = activity.collectUnreadReplyIds();
		// An empty id string means no reply items matched this topic and no request is made;
		// otherwise the body is {"id":"7,9"}.
		if (!ids.isEmpty()) {
			param.put("id", ids);
			String content = new Gson().toJson(param);
			InitAsyncHttp.post(new AsyncHttpClient(), activity.context,
					"/bbstopic/updateRepliesIsRead", content, new ForumDetailReadHandler(activity,
							activity.context, "/bbstopic/updateRepliesIsRead", content));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any successful return drops the current replies and loads them again from the server.
		if (resultCode == RESULT_OK) {

			// replies is cleared in place, so the field still refers to the same list that was
			// passed to ForumReplyAdapter in initView.
			needRefresh = true;
			replies.clear();
			loadReplies();
		}
	}

	View.OnClickListener faceClickListener = new ForumDetailFaceClickListener(this);

	boolean facePanelShown;

	FaceListener faceListener = new ForumDetailFaceListener(this);

	@Override
	public void onBackPressed() {
		// Same back handling as the reply box's emoji panel elsewhere: close the panel first,
		// finish only when it is already hidden.
		if (facePanelShown) {
			facePanelShown = false;
			facePanel.setVisibility(View.GONE);
			faceButton.setImageResource(R.drawable.face_button);
		} else {
			finish();
		}
	}

	/**
	 * context must be an Activity; a null current focus or any other failure is caught and logged,
	 * so callers continue.
	 */
	static void hideInputManager(ForumDetailActivity activity, Context context) {
		try {
			((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(((Activity) context).getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
			Log.e("ForumDetailActivity", "hideInputManager Catch error,skip it!", e);
		}
	}

	static void toggleInputManager(ForumDetailActivity activity) {
		try {
			((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
					.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
			Log.e("ForumDetailActivity", "hideInputManager Catch error,skip it!", e);
		}
	}

}
