/*
 * Shows a course web page in a CustomWebView with share and favorite buttons in the title bar,
 * plus panels for the exam score, an exam popup and the error-question screen. afterInitViews
 * picks the start url from a stored category value. The page loads only when the network is
 * available; otherwise an error layout shows. Each page load decides whether share and favorite
 * are offered. Favorite state lives in the collect button's Boolean tag plus favoriteId, updated
 * by FavoriteUtil callbacks and a registered broadcast. The score panel uses the best local exam
 * record or, if there is none, asks the server.
 */
package com.welvezo.cvp.activity;

import cz.msebera.android.httpclient.Header;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.UtilShare;

import com.welvezo.cvp.BaseActivity;
import com.welvezo.cvp.R;
import com.welvezo.cvp.activity.mom.MomErrorQuestionActivity;
import com.welvezo.cvp.activity.mom.MomExamActivity;
import com.welvezo.cvp.activity.mom.MyTestRecordResultActivity;
import com.welvezo.cvp.db.DatabaseFactory;
import com.welvezo.cvp.entity.ApiCallResult;
import com.welvezo.cvp.entity.AppValue;
import com.welvezo.cvp.entity.ExamineRecord;
import com.welvezo.cvp.entity.User;
import com.welvezo.cvp.manager.ApiManagerUtil;
import com.welvezo.cvp.manager.AppValueUtil;
import com.welvezo.cvp.util.AppLogger;
import com.welvezo.cvp.util.DensityUtil;
import com.welvezo.cvp.util.NetworkUtil;
import com.welvezo.cvp.util.PrefsUtil;
import com.welvezo.cvp.util.ScreenUtil;
import com.welvezo.cvp.util.TextTool;
import com.welvezo.cvp.util.TitleBarUtil;
import com.welvezo.cvp.util.ViewUtils;
import com.welvezo.cvp.util.asynchttp.FavoriteUtil;
import com.welvezo.cvp.util.asynchttp.FavoriteUtil.AddFavoriteListener;
import com.welvezo.cvp.util.asynchttp.FavoriteUtil.DelFavoriteListener;
import com.welvezo.cvp.util.asynchttp.FavoriteUtil.IdListener;
import com.welvezo.cvp.util.asynchttp.InitAsyncHttp;
import com.welvezo.cvp.util.asynchttp.MyAsyncHttpResponseHandler;
import com.welvezo.cvp.widget.CustomWebView;
import com.welvezo.cvp.widget.CustomWebView.PageLoadListener;
import com.welvezo.cvp.widget.CustomWebView.TitleListener;
import com.welvezo.cvp.widget.DialogManager;
import com.welvezo.cvp.widget.DialogUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalDb;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MomActivity extends BaseActivity implements OnClickListener {

	private CustomWebView webView;// 加载url 显示
	private ProgressBar progressBar;// 进度
	private String url;
	private Button webErrorBackButton;
	private LinearLayout webErrorLayout;
	private RelativeLayout webLayout;//网页布局

	private PopupWindow popupWindow;
	private LinearLayout momLayout, scoreLayout, examLayout,errorTitleLayout;
	private ImageButton shareButton;// 分享
	private ImageButton collectButton;// 收藏

	private final String logTag = "MomActivity";

	/**
	 * Set from the received page title minus its last two characters; it stays null until a title
	 * longer than two characters arrives, and is passed to the share and favorite calls.
	 */
	private String articleTitle = null;
	private String articleUrl = null;
	/**
	 * When 1, a loaded article is shown as already favorited without asking the server, and a
	 * successful delete returns RESULT_OK and closes the screen.
	 */
	private int fromFavorite = 0;
	/**
	 * Id of the current favorite, filled by the add and isFavorite callbacks and by the collect
	 * broadcast; a delete tap does nothing while it is null.
	 */
	private String favoriteId = null;
	private FavoriteUtil favoriteUtil = null;
	/**
	 * When true, each article page load shows a large-video toast and releases the portrait lock.
	 */
	private boolean showWifiTip = false;
	@Override
	public int getLayoutId() {
		return R.layout.activity_mom;
	}

	@Override
	public void initViews(){

		AppLogger.info(logTag, "initView");

		webErrorLayout = (LinearLayout) findViewById(R.id.ll_web_error);
		webLayout = (RelativeLayout) findViewById(R.id.rl_web);
		webErrorBackButton = (Button) findViewById(R.id.btn_web_error_back);// 出错页返回按钮

		progressBar = (ProgressBar) findViewById(R.id.pb);// 进度条
		webView = (CustomWebView) findViewById(R.id.webView);// 加载的网页

		momLayout = (LinearLayout) findViewById(R.id.ll_mom);
		scoreLayout = (LinearLayout) findViewById(R.id.ll_mom_score);
		examLayout = (LinearLayout) findViewById(R.id.ll_mom_exam);
		errorTitleLayout = (LinearLayout) findViewById(R.id.ll_mom_error_title);

		// 左按钮
		TitleBarUtil.setLeftImageButton(activity,
				R.drawable.back_btn).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {

						// Back in the title bar walks the WebView history first and closes the
						// screen only when there is none.
						if (webView.canGoBack()) {
							webView.goBack();
						} else {
							finish();
						}
					}
				});

		shareButton = TitleBarUtil.setRightImageButton(activity,
				R.drawable.share_white_line);

		shareButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				AppLogger.error(getClassName(),
						"browser.getUrl():" + webView.getUrl());
				// Shares the live WebView url rather than articleUrl, and does nothing while no
				// url is loaded; articleTitle may still be null at this point.
				if (TextTool.isNotEmpty(webView.getUrl())) {
					UtilShare.showShare(context, articleTitle,
							webView.getUrl(), "", articleTitle, 2, -1, "",
							null);
				}
			}
		});
		collectButton = TitleBarUtil.setSecondRightImageButton(activity,
				R.drawable.icon_collection);

		collectButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Stays unclickable until a FavoriteUtil callback turns it back on, so taps while
				// a request is pending are ignored.
				collectButton.setClickable(false);
				// The tag holds the Boolean favorite state; initViews sets it to false before any
				// click can arrive, so this unboxing cast does not meet null.
				if ((boolean) collectButton.getTag()) {
					AppLogger.info("Test", "favoriteId:" + favoriteId);
					if (favoriteUtil == null) {
						favoriteUtil = new FavoriteUtil();
					}
					if (favoriteId != null) {
						favoriteUtil
								.setDelFavoriteListener(new DelFavoriteListener() {

									@Override
									public void doAfterDel(boolean isSuccess) {
										collectButton.setClickable(true);
										// For screens opened with fromFavorite 1, a successful
										// delete reports RESULT_OK and closes the screen; in every
										// other case the page stays open.
										if (isSuccess && fromFavorite == 1) {
											setResult(Activity.RESULT_OK);
											finish();
											AppLogger.info("flowdo",
													"onBackPressed7 finish():");
										}
									}
								});
						favoriteUtil.delFavorite(context, favoriteId,
								collectButton);
					}

				} else {

					if (favoriteUtil == null) {
						favoriteUtil = new FavoriteUtil();
					}
					favoriteUtil
							.setAddFavoriteListener(new AddFavoriteListener() {

								@Override
								public void doAfterAdd(String favoriteId) {
									// Keeps the new id so a later tap on the now-favorited button
									// can delete it.
									MomActivity.this.favoriteId = favoriteId;
									collectButton.setClickable(true);
								}
							});
					favoriteUtil.addFavorite(context, articleTitle, articleUrl,
							FavoriteUtil.TYPE_FAVORITE_ARTICLE, collectButton,
							"", "");

				}
			}
		});

		// Starts unfavorited and hidden; both buttons appear only after an article page, one whose
		// link lacks cat=, has loaded.
		collectButton.setTag(false);
		shareButton.setVisibility(View.GONE);
		collectButton.setVisibility(View.GONE);

		webView.setListenerLinkJump(new PageLoadListener() {

			@Override
			public void onPageLoaded(WebView view, String doLinkString) {
				AppLogger.error(getClassName(), "doLink url:" + doLinkString);
				// Links carrying cat= are treated as category listings: no share or favorite, and
				// the screen is locked to portrait. Any other link is handled as an article.
				if (doLinkString.contains("cat=")) {
					shareButton.setVisibility(View.GONE);
					collectButton.setVisibility(View.GONE);
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					AppLogger.error(getClassName(), "SCREEN_ORIENTATION_PORTRAIT:");
					
				}else{
					
					//视频提醒
					if(showWifiTip){
						DialogUtil.showToastWithDuration(context, "视频较大，请在wifi环境下观看”");
						activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
						AppLogger.error(getClassName(), "SCREEN_ORIENTATION_UNSPECIFIED:");
					}

					// The loaded url becomes the key for the add and isFavorite calls.
					articleUrl = webView.getUrl();
					// From the favorites list the article is taken as favorited, so no check is
					// made; otherwise isFavorite asks for the state and the IdListener keeps the
					// matching id.
					if (fromFavorite == 1) {
						collectButton.setTag(true);
						collectButton
								.setImageResource(R.drawable.icon_collection_on);
					} else {
						collectButton.setTag(false);
						collectButton
								.setImageResource(R.drawable.icon_collection);
						if (favoriteUtil == null) {
							favoriteUtil = new FavoriteUtil();
						}
						favoriteUtil.setIdListener(new IdListener() {

							@Override
							public void set(String id, boolean isSuccess) {
								favoriteId = id;
							}
						});
						favoriteUtil.isFavorite(context, articleTitle,
								articleUrl, FavoriteUtil.TYPE_FAVORITE_ARTICLE,
								collectButton, "");
					}
                    shareButton.setVisibility(View.VISIBLE);
					collectButton.setVisibility(View.VISIBLE);
				}
			}
		});
		webView.setTitle("妈妈班课件");
		webView.setListenerListenerGetTitle(new TitleListener() {
			
			@Override
			public void onTitleReceived(WebView view, String title) {
				AppLogger.info("Query", "title:" + title + " title.length:"
						+ title.length());
				// Drops the last two characters, e.g. a 7-character title keeps its first 5;
				// titles of two characters or fewer leave articleTitle unchanged.
				if (title.length() > 2) {
					articleTitle = title.substring(0, title.length() -2);
				}
			}
		});

		//判断是否设置网络
		if (NetworkUtil.isNetworkAvailable(context)) {
			// With a connection, the web area replaces the error layout and loads url, whose value
			// afterInitViews sets; without one, only the error layout shows.
			webErrorLayout.setVisibility(View.GONE);
			webLayout.setVisibility(View.VISIBLE);
			webView.setProgressBar(progressBar);
			webView.loadUrl(url);
		} else {
			webErrorLayout.setVisibility(View.VISIBLE);
			webLayout.setVisibility(View.GONE);
		}

		//注册广播接收者
		registerShareReceiver();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 监听回退键事件
		boolean tag = true;
		// Only a non-repeated back press steps back in history; repeats of a held key are
		// ignored. A page with no history closes the screen.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			if (event.getRepeatCount() > 0) {
				return true;
			}
			webView.goBack();

		} else if ((keyCode == KeyEvent.KEYCODE_BACK)) {

			// Back with no history closes the screen and is reported as handled through tag.
			finish();

		} else {
			tag = super.onKeyDown(keyCode, event);
		}
		return tag;
	}

	

	@Override
	public void afterInitViews() {
		// Looks up the stored value for the named category. Its mdesc parameter is the start url,
		// and a fixed address is used when no value is stored.
		AppValue mValue=AppValueUtil.getCategoryWidget("妈妈班",context);
		 if(null!=mValue)
			 url=mValue.getParamMdesc();
		 else
			 url="http://courses.example:81/info/?cat=10";
	}
	@Override
	public void afterInitData() {

		// Same network check as in initViews; with a connection, the page at url is loaded here as
		// well.
		TitleBarUtil.setTitleResource(activity, R.string.main_func_7);
		//判断是否设置网络
		if (NetworkUtil.isNetworkAvailable(context)) {
			webErrorLayout.setVisibility(View.GONE);
			webLayout.setVisibility(View.VISIBLE);
			webView.setProgressBar(progressBar);
			webView.loadUrl(url);
		} else {
			webErrorLayout.setVisibility(View.VISIBLE);
			webLayout.setVisibility(View.GONE);
		}
	}
	@Override
	public void initData(){

		// The three panels route through onClick below; the error page's back button only closes
		// the screen.
		scoreLayout.setOnClickListener(this);
		examLayout.setOnClickListener(this);
		errorTitleLayout.setOnClickListener(this);
		webErrorBackButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();

			}
		});	}



	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.ll_mom_score:

			openExamResult();
			break;
		case R.id.ll_mom_exam:
			// showExamPopup builds a new popupWindow on each call, so it has to run before
			// showAtLocation; the popup is centred over momLayout.
			showExamPopup();
			popupWindow.showAtLocation(momLayout, Gravity.CENTER, 0, 0);
			break;
		case R.id.ll_mom_error_title:
			startActivityOf(MomErrorQuestionActivity.class);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppLogger.info(logTag, "onResume");
	}

	private void openExamResult() {

		// Takes the current user's local exam records sorted by score descending, so the first is
		// the best; e.g. records of 70 and 85 give 85, which opens the detailed result.
		FinalDb momDb = DatabaseFactory.createExaminationDb(context);
		User user = PrefsUtil.getUser(context);
		List<ExamineRecord> list = momDb.findAllByWhere(
				ExamineRecord.class,
				" userId=\""
						+ user.getUserInfo().getId()
						+ "\" order by score desc");
		ExamineRecord momDbModel = null;
		if (list.size() != 0) {
			momDbModel = list.get(0);

		}

		// With no local record the score is fetched from the server, and the response handler
		// opens the result screen itself.
		if (momDbModel == null) {// 手机 数据库 数据为空
			fetchExamScore();
		} else {

			// 手机本地有数据,分数不低于80，跳转答题记录
			if (momDbModel.getScore() >= 80) {

				openResultPage(momDbModel, user);
				// 手机本地有数据,分数小于80，跳转成绩页面
			} else {

				openResultPageWithScore(momDbModel.getScore());
			}
		}
	}

	// ------------------------------------PopWindow相关设置---------------------------------------------------
	@SuppressLint("InflateParams")
	private void showExamPopup() {

		// Popup width is the screen width minus 40 dp converted to pixels.
		int with = ScreenUtil.getScreenWidth(context)
				- DensityUtil.dp2px(context, 40.0f);

		View popuWindowView = getLayoutInflater().inflate(R.layout.ppw_mom,
				null);
		TextView momTestTextView = (TextView) popuWindowView
				.findViewById(R.id.tv_mom_test_ppw);

		momTestTextView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the exam and closes the popup, which also restores the window alpha
				// through the dismiss listener.
				Intent intent = new Intent(context, MomExamActivity.class);
				intent.putExtra("title", "预防接种知识试题");
				startActivity(intent);
				popupWindow.dismiss();
			}
		});

		popupWindow = new PopupWindow(popuWindowView, with,
				LayoutParams.WRAP_CONTENT, true);

		popupWindow.setTouchable(true);
		popupWindow.setOutsideTouchable(true);
		// A background drawable, here one with no bitmap, is what lets outside touches dismiss the
		// popup on older Android versions.
		popupWindow
				.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
		// Dims the activity to 0.4 alpha while the popup shows; the dismiss listener restores full
		// alpha on any dismissal.
		ViewUtils.setWindowAlpha(activity, 0.4f);
		popupWindow.update();
		popupWindow.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				ViewUtils.setWindowAlpha(activity, 1f);
			}
		});

	}

	// 获取考试信息
	private void fetchExamScore() {

		User user = PrefsUtil.getUser(context);
		Map<String, String> param = new HashMap<String, String>();
		param.put("staffId", user.getUserInfo().getId());
		param.put("type", "6");
		com.google.gson.Gson gson = new com.google.gson.Gson();

		String jsons = gson.toJson(param);
		InitAsyncHttp.post(new com.loopj.android.http.AsyncHttpClient(), context,
				"/staffinfo/query", jsons,
				new MyAsyncHttpResponseHandler(context,
						"/staffinfo/query", jsons) {

					@Override
					public void onStart() {

					}

					@Override
					public void onSuccess(int statusCode, Header[] header,
							byte[] resqonce) {

						AppLogger.info(logTag,
								"Success" + new String(resqonce));
						ExamineRecord examineRecord = null;
						String resultStr = new String(resqonce);
						// An empty body, an unsuccessful result and a failed call each open the
						// result screen with score -1.
						if (TextTool.isNotEmpty(resultStr)) {
							ApiCallResult<Object> result = ApiManagerUtil
									.getCommonApiResult(context, resultStr);
							if (result.isSuccess()) {
								JSONArray arry;
								JSONObject object;
								// These defaults remain when the data field is missing, malformed
								// or an empty array: a fixed date and score 0, which leads to the
								// score-only page.
								String date = "2015-10-10";

								int score = 0;
								try {
									object = new JSONObject(
											result.getDataString());
									// The data field holds a JSON array in string form; only its
									// first entry is used, read as createDate and then conText.
									String resultE = object.getString("data");
									AppLogger.info("data", "result:"
											+ resultE);
									arry = new JSONArray(resultE);
									if (arry != null && arry.length() > 0) {
										object = arry.optJSONObject(0);
										date = object.getString("createDate");
										score = object.getInt("conText");
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
								examineRecord = new ExamineRecord();
								User user = PrefsUtil.getUser(context);
								examineRecord.setUserId(user.getUserInfo()
										.getId());
								examineRecord.setTime(date);
								examineRecord.setScore(score);
								examineRecord.setTitle("");

								// Same 80-point split as for local records. A score of 80 or more
								// can only come from a parsed entry whose createDate was read
								// first, so openResultPage gets the server's date.
								if (examineRecord.getScore() >= 80) {
									openResultPage(examineRecord, user);
								} else {
									openResultPageWithScore(examineRecord.getScore());
								}
							} else {
								openResultPageWithScore(-1);
							}
						} else {

							AppLogger.error(logTag,
									"resqonce is null");
							// 获取考试信息出错
							openResultPageWithScore(-1);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {

						DialogManager.showTipAndDismiss("");
						openResultPageWithScore(-1);

					}
				});
	}

	private void openResultPage(ExamineRecord examineRecord, User user) {

		Intent intent = new Intent(context,
				MyTestRecordResultActivity.class);
		// Expects a time shaped like YYYY-MM-DD: characters 0-3, 5-6 and 8-9 become year, month
		// and day, so a time shorter than 10 characters throws here.
		String data = examineRecord.getTime().substring(0, 4)
				+ "年"
				+ examineRecord.getTime().substring(5, 7)
				+ "月"
				+ examineRecord.getTime().substring(8, 10) + "日";
		intent.putExtra("title", examineRecord.getTitle());
		intent.putExtra("resultExamine", examineRecord.getScore());// 分数
		intent.putExtra("date", data);// 答题时间
		intent.putExtra("history", "香洲区人民");// 答题机构
		intent.putExtra("from", "mom");
		intent.putExtra("userName", user.getUserInfo().getUserName());

		startActivity(intent);
	}

	private void openResultPageWithScore(int score) {

		// Score-only result page with a fixed title, no date and no institution; callers pass -1
		// when no score could be obtained.
		User user = PrefsUtil.getUser(context);
		Intent intent = new Intent(context,
				MyTestRecordResultActivity.class);

		intent.putExtra("date", "0");// 答题时间
		intent.putExtra("title", "预防接种试题");
		intent.putExtra("resultExamine", score);
		intent.putExtra("history", "");// 答题机构
		intent.putExtra("from", "mom");
		intent.putExtra("userName", user.getUserInfo().getUserName());

		startActivity(intent);

	}
	
	//收藏成功的广播接收者
			private BroadcastReceiver collectReceiver = new BroadcastReceiver() {

				@Override
				public void onReceive(Context context, Intent intent) {

					// The registered filter holds only share_collect_success, so getAction is
					// non-null here. The broadcast marks the article as favorited and takes the
					// new favorite id from the id extra.
					switch (intent.getAction()) {
					case "share_collect_success":
						collectButton.setImageResource(R.drawable.icon_collection_on);
						collectButton.setTag(true);
						favoriteId = intent
								.getStringExtra("id");
						break;

					default:
						break;
					}

				}

			};
	
	/**
	 * Called at the end of initViews; onDestroy unregisters the receiver, so it lives only as long
	 * as this screen.
	 */
	private void registerShareReceiver() {
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("share_collect_success");// 收藏 成功
		// 注册收藏成功的广播接收者
		context.registerReceiver(collectReceiver, filter);
		
	}
	
	@Override
	protected void onDestroy() {
		
		if (collectReceiver != null) {
			unregisterReceiver(collectReceiver);
		}
		super.onDestroy();
	}

}
