/*
 * Shows a pageable list of forum topics with pull-to-refresh, load-more and a popup for switching
 * topic categories. loadTopics builds a JSON request, may draw a cached response once, then posts
 * it. Results go through deliverResult to handleResult, which fills the reused questions list;
 * updateList then merges it into bitmapQuestions, the list the QuestionAdapter displays.
 * currentType, hotCount and selectedIndex are shared by the request, parse and update steps.
 * initData relies on the list view and adapter that initViews creates. Advert bars come from local
 * AppValue rows, which are loaded first when the "AppValue" preference is empty.
 */
package com.welvezo.cvp.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.google.gson.Gson;
import com.welvezo.cvp.BaseActivity;
import com.welvezo.cvp.R;
import com.welvezo.cvp.SplashActivity;
import com.welvezo.cvp.adapter.ForumTypeAdapter;
import com.welvezo.cvp.adapter.QuestionAdapter;
import com.welvezo.cvp.db.DbHelper;
import com.welvezo.cvp.entity.AdvBar;
import com.welvezo.cvp.entity.ApiCallResult;
import com.welvezo.cvp.entity.AppValue;
import com.welvezo.cvp.entity.BbsQuestion;
import com.welvezo.cvp.entity.BbsQuestionBitmap;
import com.welvezo.cvp.entity.WebFavorite;
import com.welvezo.cvp.manager.ApiManagerUtil;
import com.welvezo.cvp.manager.CachUtil;
import com.welvezo.cvp.util.DateUtil;
import com.welvezo.cvp.util.DensityUtil;
import com.welvezo.cvp.util.AppLogger;
import com.welvezo.cvp.util.PrefsUtil;
import com.welvezo.cvp.util.TitleBarUtil;
import com.welvezo.cvp.util.asynchttp.InitAsyncHttp;
import com.welvezo.cvp.util.cache.BitmapLoader;
import com.welvezo.cvp.widget.FooterRefreshListener;
import com.welvezo.cvp.widget.HeaderRefreshListener;
import com.welvezo.cvp.widget.LoadingDialog;
import com.welvezo.cvp.widget.PullToRefreshViewUD;
import com.welvezo.cvp.widget.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 论坛
 * 
 */
public class ForumActivity extends BaseActivity implements HeaderRefreshListener, FooterRefreshListener {

	/**
	 * Indexed by the "flag" extra in ForumCreateActivity to choose the topicType sent on publish;
	 * the last entry joins three types in one value.
	 */
	public static final String[] topicTypes = { "2", "1", "3", "4", "1,3,4" };

	/**
	 * advBars, advImages and advUrls are parallel: loadAdvBars clears all three and adds one entry
	 * to each per AppValue row.
	 */
	private List<AdvBar> advBars = new ArrayList<AdvBar>();
	private List<ImageView> advImages = new ArrayList<ImageView>();
	private List<String> advUrls = new ArrayList<String>();

	private TextView emptyView;
	private ListView listView;
	PullToRefreshViewUD refreshView;
	private LinearLayout footerLayout;

	QuestionAdapter adapter;
	/**
	 * Caps how many stick and how many data entries are parsed from one response, and is sent as
	 * pageSize for refresh and load-more.
	 */
	private final int pageSize = 40;
	/**
	 * Reset on refresh and increased on load-more, but never put into a request.
	 */
	int pageNo = 0;
	/**
	 * bitmapQuestions backs the adapter; questions is scratch space that handleResult clears for
	 * every response.
	 */
	List<BbsQuestionBitmap> bitmapQuestions = new ArrayList<BbsQuestionBitmap>();
	List<BbsQuestion> questions = new ArrayList<BbsQuestion>();
	private List<WebFavorite> favorites = new ArrayList<WebFavorite>();
	private BitmapLoader bitmapLoader = null;
	private Handler splashHandler = new AppValueHandler(this);

	int fromSource = 0;

	int titleIndex;
	/**
	 * Read as one-based: entry selectedIndex - 1 of bitmapQuestions is the one updated, and 0
	 * means onActivityResult updates nothing.
	 */
	protected int selectedIndex = 0;
	private int lastTopicId = Integer.MAX_VALUE;
	private final int modeRefresh = 0;
	private final int modeLoadMore = 1;
	private final int modeUpdate = 2;
	/**
	 * "0" sends no flag, counts stick topics into hotCount and skips updates of stick topics; "2"
	 * switches to the unread endpoint and the adapter's not-read mode.
	 */
	String currentType = "0";
	int categoryIndex = 0;
	LinearLayout titleBar;
	PopupWindow popupWindow;
	View popupView;
	ListView popupListView;
	/**
	 * True only until the first loadTopics call, so the response cache is consulted once per
	 * activity.
	 */
	private boolean loading = true;
	int unreadCount = 0;
	/**
	 * Number of stick topics at the head of the list, passed to the adapter on every updateList.
	 */
	private int hotCount = 0;

	@Override
	public final int getLayoutResId() {
		return R.layout.activity_forum;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 reloads the whole list from id "0"; code 1 re-fetches only the edited
		// topic, using update mode with page size 1.
		if (resultCode == RESULT_OK) {
			if (requestCode == 0) {
				loadTopics(modeRefresh, "0", true);
			} else if (requestCode == 1) {
				if (selectedIndex > 0) {// 更新一条数据
					// A stick topic in the default type gets no request.
					if (currentType.equals("0") && bitmapQuestions.get(selectedIndex - 1).getBbsQuestion().getStick()) {
					} else {
						loadTopics(modeUpdate, bitmapQuestions.get(selectedIndex - 1).getBbsQuestion().getId(), false);
					}
				}
			}
		}
	}

	@Override
	public final void initViews() {
		// "from" and "flag" extras; titleIndex picks one of three titles below, so values outside
		// 0 to 2 throw.
		fromSource = getIntent().getIntExtra("from", 0);
		titleIndex = getIntent().getIntExtra("flag", 0);
		emptyView = (TextView) findViewById(R.id.empty_text);
		bitmapLoader = new BitmapLoader(context);
		TitleBarUtil.setTitle(activity, new int[] { R.string.title_forum, 2131099938, R.string.title_forum_hot }[titleIndex]);
		titleBar = (LinearLayout) findViewById(R.id.ll_title);
		footerLayout = (LinearLayout) findViewById(R.id.footerPanel);
		listView = (ListView) findViewById(R.id.lstViewFeeds);
		TitleBarUtil.addRightButton(activity, R.drawable.btn_health_action).setOnClickListener(new TitleRightClickListener(this));
		TitleBarUtil.addLeftButton(activity, R.drawable.title_fall).setOnClickListener(new TitleLeftClickListener(this));
		// The adapter shares bitmapQuestions itself, so changes to that list appear after a
		// refresh or notify.
		adapter = new QuestionAdapter(context, bitmapQuestions, listView);
		listView.setAdapter(adapter);
		refreshView = (PullToRefreshViewUD) findViewById(R.id.post_refresh_view);
		refreshView.setOnFooterRefreshListener(this);
		refreshView.setOnHeaderRefreshListener(this);
		footerLayout.setOnClickListener(new FooterClickListener(this));
	}

	@Override
	public final void initData() {
		listView.setOnItemClickListener(new TopicItemClickListener(this));
		// The first load shows the loading dialog unless the cached response can be drawn.
		loadTopics(modeRefresh, "0", true);
		String keyName = "AppValue";
		String keystr = PrefsUtil.getString(context, keyName);
		// With the preference empty, app values are loaded through SplashActivity and
		// splashHandler; otherwise the bars are built from the local rows now.
		if (keystr.isEmpty()) {// 无缓存数据，做一次解析和入库操作
			SplashActivity.loadAppValues(context, splashHandler);
		} else {
			loadAdvBars();
		}
		// 计算待阅消息数
		InitAsyncHttp.post(new AsyncHttpClient(), this, "/bbstopic/queryNotReadToMe", "",
				new UnreadCountResponseHandler(this, this, "/bbstopic/queryNotReadToMe", "", this));
	}

	/**
	 * Builds {id, flag if currentType is not "0", pageSize}; mode 0 asks for 40 topics from id, 2
	 * asks for one, and 1 asks for 40 more after the id passed by the caller.
	 */
	final void loadTopics(final int mode, String id, boolean showLoading) {
		String currType = currentType;
		// Kept final so it can be handed to the response handler.
		final String lastTopicId = id;
		Map paramMap = new HashMap();
		paramMap.put("id", id);
		if (!"0".equals(currType)) {
			paramMap.put("flag", currType);
		}
		if (mode == 0) {
			pageNo = 0;
			paramMap.put("pageSize", String.valueOf(pageSize));
		} else if (mode == modeUpdate) {
			paramMap.put("pageSize", "1");
		} else {
			if (pageNo < Integer.MAX_VALUE) {
				pageNo++;
			}
			paramMap.put("id", lastTopicId);
			paramMap.put("pageSize", String.valueOf(pageSize));
		}
		String data = new Gson().toJson(paramMap);
		String url = "/bbstopic/queryTopics";
		if ("2".equals(currType)) {
			url = "/bbstopic/queryTopicNotReadToMe";
		}
		// On the first call a cached response is parsed right away and the dialog is skipped; a
		// failed parse is ignored and the dialog still shows. The network request is sent either
		// way.
		if (loading) {
			loading = false;
			String cache = CachUtil.getCachedResponse(context, url, data);
			if (cache != null) {
				try {
					handleResult(ApiManagerUtil.getCommonApiResult(cache), mode);
					showLoading = false;
				} catch (Exception e) {
				}
			}
		}
		if (showLoading) {
			LoadingDialog.show(context, "数据查询中...");
		}
		InitAsyncHttp.post(new AsyncHttpClient(), context, url, data,
				new TopicsResponseHandler(this, context, url, data, currType, lastTopicId, mode));
		// The "last updated" label takes the time the request was sent, not when it answered.
		refreshView.setLastUpdated(getString(R.string.pull_to_refresh_last_refresh_label) + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
	}

	/**
	 * Static entry so other classes can reach the private handleResult.
	 */
	static void deliverResult(ForumActivity activity, ApiCallResult result, int mode) {
		activity.handleResult(result, mode);
	}

	/**
	 * The mode is also passed as the start index, except that an update (2) starts at 0. A refresh (0) reads the data array from its
	 * first entry and also reads the stick list, while a load-more (1) skips the first data entry.
	 */
	private void handleResult(ApiCallResult<Object> result, int mode) {
		// Cleared first because parseTopics appends.
		questions.clear();
		parseTopics(mode, questions, result.getDataString(), mode == modeUpdate ? 0 : mode);
		for (BbsQuestion topic : questions) {
			// Times that already contain a dash are kept; others are replaced by the formatted
			// createDate when that result is not empty.
			if (topic.getTime().contains("-")) {
				continue;
			}
			String realDate = DateUtil.formatCreateDate(topic.getCreateDate());
			if (!realDate.isEmpty()) {
				topic.setTime(realDate);
			}
		}
		updateList(mode);
	}

	/**
	 * Always parses from index 0, which also reads the stick list when mode is refresh.
	 */
	static void parseTopicsFromStart(ForumActivity activity, int mode, List msgs, String result) {
		activity.parseTopics(mode, msgs, result, 0);
	}

	/**
	 * Appends to msgs: stick entries first, and only when eStart is 0 and mode is refresh, then
	 * data entries. At most pageSize of each are taken.
	 */
	final void parseTopics(int mode, List<BbsQuestion> msgs, String result, int eStart) {
		AppLogger.info("ForumActivity", "result begin iStart:" + eStart);
		try {
			JSONObject obj = new JSONObject(result);
			if (eStart == 0 && mode == modeRefresh) {
				try {
					hotCount = 0;
					if (currentType.equals("2")) {
						adapter.setNotReadMode(true);
					} else {
						adapter.setNotReadMode(false);
					}
					// A missing "stick" key throws, and the inner catch logs it, so data entries
					// are still parsed.
					String data = obj.getString("stick"); // 热门
					if (data != null) {
						JSONArray array = new JSONArray(data);
						int cntDatasHot = 0;
						for (int i = eStart; i < array.length(); ++i) {
							if (cntDatasHot >= pageSize) {
								break;
							}
							cntDatasHot++;
							String json = array.optString(i);
							BbsQuestion topic = (BbsQuestion) new Gson().fromJson(json, new StickTopicTypeToken(this).getType());
							msgs.add(topic);
						}
						if (currentType.equals("0")) {
							// msgs.size() equals the stick count here only because msgs starts
							// empty, as handleResult ensures.
							hotCount = msgs.size();
						}
						AppLogger.info("ForumActivity", "cntDatasHot:" + hotCount);
					}
				} catch (Exception ex) {
					AppLogger.info("ForumActivity", "result:" + ex.getMessage());
				}
			}
			// A missing "data" key or invalid JSON goes to the outer catch, keeping whatever
			// entries were already added.
			String data = obj.getString("data"); // 普通
			JSONArray array = new JSONArray(data);
			int cntDatas = 0;
			// Example: eStart 1 over 45 entries reads indexes 1 to 40, since the cap of 40 stops
			// the loop.
			for (int i = eStart; i < array.length(); ++i) {
				if (cntDatas >= pageSize) {
					break;
				}
				cntDatas++;
				String json = array.optString(i);
				BbsQuestion topic = (BbsQuestion) new Gson().fromJson(json, new TopicTypeToken(this).getType());
				msgs.add(topic);
			}
		} catch (Exception ex) {
			AppLogger.info("ForumActivity", "result:" + ex.getMessage());
			ex.printStackTrace();
		}
		AppLogger.info("ForumActivity", "msgs.size():" + msgs.size());
	}

	final void updateList(int mode) {
		adapter.setHotCount(hotCount);
		// Refresh recycles old bitmaps and clears the list. If empty, the empty view shows and the
		// code falls through to notify; otherwise the list is rebuilt, the adapter is set again,
		// and the method returns early.
		if (mode == modeRefresh) {
			recycleBitmaps();
			bitmapQuestions.clear();
			if (questions.isEmpty()) {
				emptyView.setVisibility(View.VISIBLE);
			} else {
				emptyView.setVisibility(View.GONE);
				buildBitmapQuestions();
				adapter.refresh();
				listView.setAdapter(adapter);
				return;
			}
		} else if (mode == modeLoadMore) {
			// An empty load-more shows a toast and leaves the list unchanged.
			if (questions.isEmpty()) {
				ToastUtil.show(context, "没有更多数据！");
				return;
			} else {
				buildBitmapQuestions();
			}
		} else if (mode == modeUpdate) {
			// Expects the response to hold at least one topic; the topic is swapped into the
			// existing wrapper at selectedIndex - 1.
			BbsQuestion msg = questions.get(0);
			BbsQuestionBitmap b = bitmapQuestions.get(selectedIndex - 1);
			b.setBbsQuestion(msg);
			adapter.refresh();
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Appends a wrapper for each parsed topic except removed ones, so the list can grow by fewer
	 * than questions.size().
	 */
	private void buildBitmapQuestions() {
		for (int i = 0; i < questions.size(); i++) {
			BbsQuestion msg = questions.get(i);
			if (msg.getIsRemove()) {
				continue;
			}
			BbsQuestionBitmap b = new BbsQuestionBitmap();
			b.setBbsQuestion(msg);
			bitmapQuestions.add(b);
		}
	}

	@Override
	public final void onHeaderRefresh() {
		// Defers the refresh by 300 ms to HeaderRefreshRunnable.
		refreshView.postDelayed(new HeaderRefreshRunnable(this), 300);
	}

	@Override
	public final void onFooterRefresh() {
		// Defers load-more by 500 ms to FooterRefreshRunnable.
		refreshView.postDelayed(new FooterRefreshRunnable(this), 500);
	}

	@Override
	protected void onDestroy() {
		recycleBitmaps();
		super.onDestroy();
	}

	/**
	 * Recycles head and content bitmaps of displayed entries, skipping null or already recycled
	 * ones. Called before the list is cleared on refresh and on destroy.
	 */
	private void recycleBitmaps() {
		for (BbsQuestionBitmap b : bitmapQuestions) {
			Bitmap iconHead = b.getIconHead();
			if (iconHead != null && !iconHead.isRecycled()) {
				iconHead.recycle();
			}
			Bitmap iconContent = b.getIconContent();
			if (iconContent != null && !iconContent.isRecycled()) {
				iconContent.recycle();
			}
		}
	}

	final void loadAdvBars() {
		advImages.clear();
		advUrls.clear();
		advBars.clear();
		// Selects rows whose paramKey is APPBARIMG and whose paramName starts with FAMILY.
		String sql = " paramKey=\"APPBARIMG\" and paramName LIKE 'FAMILY%'";
		List<AppValue> tmpList = (List<AppValue>) DbHelper.getDb(context).findAllByWhere(AppValue.class, sql);

		List<AppValue> appValues = new ArrayList<AppValue>();
		if (tmpList != null) {
			appValues.addAll(tmpList);
		}
		tmpList = null;
		if (appValues == null || appValues.isEmpty()) {
			appValues = null;
		}
		try {
			for (int i = 0; i < appValues.size(); i++) {
				AdvBar adv = new AdvBar();
				adv.setAppValue(appValues.get(i));
				adv.setTitle("");
				// A paramName such as "FAMILY1:Hi" becomes paramName "FAMILY1" with title "Hi";
				// without a colon the title stays "". The AppValue is changed in place.
				String[] names = adv.getAppValue().getParamName().split(":");
				if (names.length > 1) {
					adv.getAppValue().setParamName(names[0]);
					adv.setTitle(names[1]);
				}
				advBars.add(adv);
				ImageView image = new ImageView(context);
				image.setScaleType(ImageView.ScaleType.FIT_XY);
				image.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
				advImages.add(image);
				// One empty URL per bar keeps the three lists the same length.
				advUrls.add("");
			}
			adapter.setAdvData(advBars, advImages, advUrls);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 在标题栏下方弹出分类列表
	static void showTypePopup(ForumActivity activity, View view, List list) {
		// Builds a popup of categories, marking categoryIndex and showing unreadCount, and anchors
		// it under the title bar.
		activity.popupView = ((LayoutInflater) activity.getSystemService("layout_inflater")).inflate(2130903296, null);
		activity.popupListView = (ListView) activity.popupView.findViewById(2131297117);
		ForumTypeAdapter typeAdapter = new ForumTypeAdapter(activity, list);
		typeAdapter.setSelectedIndex(activity.categoryIndex);
		typeAdapter.setUnreadCount(activity.unreadCount);
		activity.popupListView.setAdapter(typeAdapter);
		activity.popupWindow = new PopupWindow(activity.popupView, DensityUtil.dp2px(activity.context, 200.0F), -2);
		activity.popupWindow.setFocusable(true);
		activity.popupWindow.setOutsideTouchable(true);
		// Set together with focusable and outside-touchable so a touch outside closes the popup.
		activity.popupWindow.setBackgroundDrawable(new BitmapDrawable());
		activity.getSystemService("window");
		int[] location = new int[2];
		activity.titleBar.getLocationOnScreen(location);
		activity.popupWindow.setAnimationStyle(2131165213);
		// Y is the title bar's screen top plus its height plus 10 dp; e.g. top 50 px, height 96 px
		// and 10 dp = 30 px give 176 px.
		activity.popupWindow.showAtLocation(view, 49, 0,
				location[1] + activity.titleBar.getHeight() + DensityUtil.dp2px(activity.context, 10.0F));
		// The click handler gets the same list the adapter shows, so positions match entries.
		activity.popupListView.setOnItemClickListener(new TypeItemClickListener(activity, list));
	}

	@Override
	protected void onPause() {
		adapter.pause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		// Re-read on every resume so the next category popup shows the current unread count;
		// adapter is null-checked before use.
		unreadCount = PrefsUtil.getIntOrZero(context, "numUnReadAboutMe");
		if (adapter != null) {
			adapter.resume();
		}
		super.onResume();
	}

}
