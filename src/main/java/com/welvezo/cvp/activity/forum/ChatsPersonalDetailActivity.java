/*
 * Shows the detail screen for one chat partner: the name and staff id come from intent extras, the
 * avatar comes from a staff query, and confirmation popups let the user toggle the blacklist and
 * clear the chat history. initViews reads the extras, builds the image caches, then starts the
 * avatar and blacklist requests; initData wires the click listeners afterwards. The
 * blacklistStatus string is shared by checkBlacklist, the click handler and putBlacklist, and a
 * value of "2" shows the remove-from-blacklist label. Avatar bitmaps are looked up in the
 * in-memory LruCache, then in DiskCache, and only then downloaded by an ImageLoadTask that fills
 * both caches.
 */
package com.welvezo.cvp.activity.forum;

import cz.msebera.android.httpclient.Header;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.LruCache;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welvezo.cvp.BaseActivity;
import com.welvezo.cvp.R;
import com.welvezo.cvp.entity.ApiCallResult;
import com.welvezo.cvp.entity.UserInfoById;
import com.welvezo.cvp.manager.ApiManagerUtil;
import com.welvezo.cvp.util.ScreenUtil;
import com.welvezo.cvp.util.TextTool;
import com.welvezo.cvp.util.TitleBarUtil;
import com.welvezo.cvp.util.ViewUtils;
import com.welvezo.cvp.util.AppLogger;
import com.welvezo.cvp.util.DensityUtil;
import com.welvezo.cvp.util.asynchttp.InitAsyncHttp;
import com.welvezo.cvp.util.asynchttp.MyAsyncHttpResponseHandler;
import com.welvezo.cvp.util.cache.BitmapLoader;
import com.welvezo.cvp.util.cache.DiskCache;
import com.welvezo.cvp.widget.DialogManager;
import com.welvezo.cvp.widget.RoundImageView;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天个人详细界面
 */
public class ChatsPersonalDetailActivity extends BaseActivity implements View.OnClickListener {
	private Context mContext;

	private String TAG = "ChatsPersonalDetailActivity";

	//返回按钮
	private ImageButton backButton;
	/**
	 * Filled by setHeadImage, fetchHeadImage or the ImageLoadTask, or set to a gender-based
	 * placeholder when the staff record has no image url.
	 */
	private RoundImageView headImage;
	private TextView nameText;
	private TextView clearHistoryText;//清空聊天历史记录
	private TextView blacklistText;//加入黑名单
	private LinearLayout rootLayout;

	private String name = "";//该人的姓名
	private String staffId = "";//该人的employeeId,chat页面的to字段
	/**
	 * Sent by deleteChatHistory to say which conversation's messages the server removes.
	 */
	private String sessionId = "";

	private DiskCache diskCache;
	/**
	 * Keyed by the image url after any "{{{...}}}" prefix is removed, and sized in bytes so its
	 * limit is a byte budget.
	 */
	private LruCache<String, Bitmap> memoryCache;
	/**
	 * Holds each running download task: fetchHeadImage adds one and showBitmap removes it when the
	 * task finishes.
	 */
	private Set<ImageLoadTask> loadingTasks;

	/**
	 * Empty until checkBlacklist succeeds, so a tap before that reply arrives offers to add to the
	 * blacklist.
	 */
	private String blacklistStatus = "";
	/**
	 * Replaced by every showPopup call, so onClick must call showPopup before showing the window.
	 */
	private PopupWindow popupWindow;

	/**
	 * Starts as an empty record and is overwritten by each element of the staff query's data
	 * array.
	 */
	private UserInfoById userInfo=new UserInfoById();
	@Override
	public int getLayoutId() {
		return R.layout.activity_forum_chats_personal_detail;
	}

	/**
	 * Each extra is null if the caller did not supply it; staffId is then sent as-is to both
	 * server requests.
	 */
	private void readIntentExtras() {
		name = getIntent().getStringExtra("name");
		staffId = getIntent().getStringExtra("to");
		sessionId = getIntent().getStringExtra("sessionId");

	}

	@Override
	public void initViews() {
		mContext = this;
		// Must run before the requests below, because queryUserInfo and checkBlacklist read
		// staffId from these extras.
		readIntentExtras();

		backButton = TitleBarUtil.setLeftImageButton(activity, R.drawable.back_btn);
		TitleBarUtil.setTitle(activity, "聊天详情");
		headImage = (RoundImageView) findViewById(R.id.rv_forum_chats_personal_detail_head_img);
		nameText = (TextView) findViewById(R.id.tv_forum_chats_personal_detail_name);
		clearHistoryText = (TextView) findViewById(R.id.tv_forum_chats_personal_detail_clear_chats_history);
		blacklistText = (TextView) findViewById(R.id.tv_forum_chats_personal_detail_join_blacklist);
		rootLayout = (LinearLayout) findViewById(R.id.ll_root);
		loadingTasks = new HashSet<ChatsPersonalDetailActivity.ImageLoadTask>();

		diskCache = new DiskCache(context);
		// maxMemory is in bytes, so a 256 MB heap gives a cache of 32 MB, one eighth of the heap.
		int memClass = (int) Runtime.getRuntime().maxMemory();
		int cacheSize = memClass / 8;
		memoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Counting each entry by its pixel byte count makes the LruCache limit a byte
				// total rather than an entry count.
				return sizeOfBitmap(key, bitmap);
			}

			protected int sizeOfBitmap(String key, Bitmap bitmap) {
				return bitmap.getByteCount();
			}
		};

		clearHistoryText.setVisibility(View.VISIBLE);

		nameText.setText(name);
		queryUserInfo();//获取头像
		checkBlacklist();//进入聊天页面进行判断是否加入黑名单
	}

	@Override
	public void initData() {
		clearHistoryText.setOnClickListener(this);
		blacklistText.setOnClickListener(this);

		backButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.title_ib_left:
				this.finish();
				break;
			case R.id.tv_forum_chats_personal_detail_clear_chats_history:
				showPopup("clear");
				popupWindow.showAtLocation(rootLayout, Gravity.CENTER, 0, 0);
				break;
			case R.id.tv_forum_chats_personal_detail_join_blacklist:
				// Status "2" means the person is already blacklisted, so the popup offers action
				// "1" (remove); any other status, including the initial empty one, offers "2"
				// (add).
				if(!blacklistStatus.isEmpty() && blacklistStatus.equals("2")){
					showPopup("1");
					popupWindow.showAtLocation(rootLayout, Gravity.CENTER, 0, 0);
				}else{
					showPopup("2");
					popupWindow.showAtLocation(rootLayout, Gravity.CENTER, 0, 0);
				}
				break;

		}

	}


	/**
	 * Builds a fresh confirmation popup whose hint text and confirm action depend on action: "1",
	 * "2" or "clear"; the caller shows it afterwards.
	 */
	private void showPopup(final String action) {


		// Popup width is the screen width minus 80dp, e.g. a 1080px screen at density 3 gives 1080
		// - 240 = 840px.
		final int w = ScreenUtil.getScreenWidth(mContext)
				- DensityUtil.dp2px(mContext, 80);
		View pop_window = LayoutInflater.from(mContext).inflate(R.layout.pop_forum_chats_del_group,
				null);
		popupWindow = new PopupWindow(pop_window, w,
				RelativeLayout.LayoutParams.WRAP_CONTENT, true);

		TextView tv_hint = (TextView) pop_window.findViewById(R.id.pop_window_hint);
		Button btn_cancel = (Button) pop_window.findViewById(R.id.pop_window_cancel);
		Button btn_confirm = (Button) pop_window.findViewById(R.id.pop_window_confirm);

		if(action.equals("1")){
			tv_hint.setText("将此人移出黑名单");
		}else if(action.equals("2")){
			tv_hint.setText("将此人加入黑名单");
		}else if(action.equals("clear")){
			tv_hint.setText("清除聊天记录");
		}

		popupWindow.setTouchable(true);
		popupWindow.setOutsideTouchable(true);

		// A non-null background drawable is set so that the outside-touchable setting can dismiss
		// the popup on a tap outside it.
		Drawable dw = new BitmapDrawable(mContext.getResources(), (Bitmap) null);
		popupWindow.setBackgroundDrawable(dw);
		// Dims the activity window while the popup is open; the dismiss listener restores full
		// opacity however the popup closes.
		ViewUtils.setWindowAlpha(activity, 0.4f);
		popupWindow.update();
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				ViewUtils.setWindowAlpha(activity, 1f);
			}
		});
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		btn_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Actions "1" and "2" go straight to the server as the relation value;
				// blacklistStatus and the label are refreshed once the server reports success.
				if(action.equals("1")){
					putBlacklist(action);
				}else if(action.equals("2")){
					putBlacklist(action);
				}else if(action.equals("clear")){
					deleteChatHistory();
				}
				popupWindow.dismiss();
			}
		});
	}

	/**
	 * Asks the server whether staffId is blacklisted and sets blacklistStatus and the label from
	 * the "status" field of the returned data.
	 */
	private void checkBlacklist()
	{
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("staffId", staffId);

		// A progress message is shown here and dismissed in both onFailure and onSuccess, so every
		// finished request clears it.
		DialogManager.showMessage(mContext,
				"数据提交中...");

		Gson gson = new Gson();
		String jsonStr = gson.toJson(map);
		AppLogger.info(TAG , "jsonStr:" + jsonStr);

		InitAsyncHttp.post(new com.loopj.android.http.AsyncHttpClient(), mContext,
				"/staffrelation/checkBlacklist", jsonStr,
				new MyAsyncHttpResponseHandler(mContext,
						"/staffrelation/checkBlacklist", jsonStr) {

					@Override
					public void onStart()
					{
						AppLogger.info(TAG , "post is Starting");
					};

					@Override
					public void onFailure(int statusCode, Header[] headers,
										  byte[] responseBody, Throwable error) {
						String ex = error.toString();
						DialogManager.dismissCurrent();
						AppLogger.error(TAG , "数据提交失败:" + ex);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
										  byte[] responseBody) {

						AppLogger.info(TAG , "Success checkBlackList :  " + new String(responseBody));

						String resqonce = new String(responseBody);
						DialogManager.dismissCurrent();
						if (TextTool.isNotEmpty(resqonce)) {
							ApiCallResult<Object> obj = ApiManagerUtil.getCommonApiResult(
									mContext, resqonce);
							if (obj.isSuccess()) {
								JSONObject result;
								try {
									result = new JSONObject(obj.getDataString());
									AppLogger.info(TAG , "result:" + result.toString());
									// On a JSON error the catch only prints the trace, leaving
									// blacklistStatus and the label unchanged.
									JSONObject dx = new JSONObject(result.toString());
									blacklistStatus = dx.getString("status");
									if(!blacklistStatus.isEmpty() && blacklistStatus.equals("2")){
										blacklistText.setText("移出黑名单");

									}else{
										blacklistText.setText("加入黑名单");
									}

								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						} else {
							AppLogger.error(TAG , "resqonce is null");
						}
					}

				});
	}




	/**
	 * Sends relation ("1" to remove, "2" to add) for staffId and, after a successful reply, stores
	 * it as blacklistStatus so the next tap offers the opposite action.
	 */
	private void putBlacklist(final String relation)
	{
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("staffId", staffId);
		map.put("relation", relation);

		DialogManager.showMessage(mContext,
				"数据提交中...");

		Gson gson = new Gson();
		String jsonStr = gson.toJson(map);
		AppLogger.info(TAG , "jsonStr:" + jsonStr);

		InitAsyncHttp.post(new com.loopj.android.http.AsyncHttpClient(), mContext,
				"/staffrelation/putBlacklist", jsonStr,
				new MyAsyncHttpResponseHandler(mContext,
						"/staffrelation/putBlacklist", jsonStr) {

					@Override
					public void onStart()
					{
						AppLogger.info(TAG , "post is Starting");
					};

					@Override
					public void onFailure(int statusCode, Header[] headers,
										  byte[] responseBody, Throwable error) {
						String ex = error.toString();
						DialogManager.dismissCurrent();
						AppLogger.error(TAG , "数据提交失败:" + ex);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
										  byte[] responseBody) {

						AppLogger.info(TAG , "Success putBlackList :  " + new String(responseBody));

						String resqonce = new String(responseBody);
						DialogManager.dismissCurrent();
						if (TextTool.isNotEmpty(resqonce)) {
							ApiCallResult<Object> obj = ApiManagerUtil.getCommonApiResult(
									mContext, resqonce);
							if (obj.isSuccess()) {
								// Local state is changed only after the server confirms, so a
								// failed request leaves the label and status as they were.
								blacklistStatus = relation;
								if (relation.equals("2")) {
									blacklistText.setText("移出黑名单");
								} else {
									blacklistText.setText("加入黑名单");
								}
								JSONObject result;
								try {
									result = new JSONObject(obj.getDataString());
									AppLogger.info(TAG , "result:" + result.toString());


								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						} else {
							AppLogger.error(TAG , "resqonce is null");
						}
					}

				});
	}

	/**
	 * Asks the server to delete the messages of sessionId; a successful reply is only logged and
	 * nothing on this screen changes.
	 */
	private void deleteChatHistory()
	{
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("sessionId", sessionId);

		DialogManager.showMessage(mContext,
				"数据提交中...");

		Gson gson = new Gson();
		String jsonStr = gson.toJson(map);
		AppLogger.info(TAG , "jsonStr:" + jsonStr);

		InitAsyncHttp.post(new com.loopj.android.http.AsyncHttpClient(), mContext,
				"/chatMessage/deleteChatHistory", jsonStr,
				new MyAsyncHttpResponseHandler(mContext,
						"/chatMessage/deleteChatHistory", jsonStr) {

					@Override
					public void onStart()
					{
						AppLogger.info(TAG , "post is Starting");
					};

					@Override
					public void onFailure(int statusCode, Header[] headers,
										  byte[] responseBody, Throwable error) {
						String ex = error.toString();
						DialogManager.dismissCurrent();
						AppLogger.error(TAG , "数据提交失败:" + ex);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
										  byte[] responseBody) {

						AppLogger.info(TAG , "Success putBlackList :  " + new String(responseBody));

						String resqonce = new String(responseBody);
						DialogManager.dismissCurrent();
						if (TextTool.isNotEmpty(resqonce)) {
							ApiCallResult<Object> obj = ApiManagerUtil.getCommonApiResult(
									mContext, resqonce);
							if (obj.isSuccess()) {
								JSONObject result;
								try {
									result = new JSONObject(obj.getDataString());
									AppLogger.info(TAG , "result:" + result.toString());


								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						} else {
							AppLogger.error(TAG , "resqonce is null");
						}
					}

				});
	}

	/**
	 * Downloads one avatar off the main thread; the url is passed to execute, and the result goes
	 * to the memory cache in the background and to the view and disk cache on the UI thread.
	 */
	class ImageLoadTask extends AsyncTask<String, Void, Bitmap> {
		private String imageUrl;

		@Override
		protected Bitmap doInBackground(String... params) {
			return downloadBitmap(params);
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			showBitmap(bitmap);
		}

		/**
		 * Runs on the background thread, so it only caches the bitmap here and leaves view updates
		 * to onPostExecute.
		 */
		protected Bitmap downloadBitmap(String... urls) {
			imageUrl = urls[0];
			String url;
			// strip the "{{{...}}}" prefix from the stored image url
			if (imageUrl.startsWith("{{{")) {
				// With "{{{a}}}x.png", indexOf("}}}") is 4, so the url becomes "x.png"; without a
				// closing marker indexOf gives -1 and the substring starts at index 2.
				url = imageUrl.substring(imageUrl.indexOf("}}}") + 3);
			} else {
				url = imageUrl;
			}
			AppLogger.info("loadBitmaps", "url:" + url + " imageUrl:" + imageUrl);
			Bitmap bitmap = null;
			try {
				// An "http:" or "https:" prefix is taken as a full address; anything else is treated
				// as a file name and appended to the file-download base path.
				if (url.startsWith("http:") || url.startsWith("https:")) {
					bitmap = BitmapLoader.downloadUserBitmap(url, context);
				} else {
					bitmap = BitmapLoader.downloadUserBitmap(
							"http://files.example:8081/file/down/" + url,
							context);
				}

			} catch (Exception e) {
				// Any download error yields a null bitmap, which skips caching and leaves the
				// placeholder in the view.
				bitmap = null;
			}
			if (bitmap != null) {
				cacheBitmap(url, bitmap);
			}
			return bitmap;
		}

		/**
		 * Called from onPostExecute on the UI thread, where the view may be changed and the task
		 * removed from loadingTasks.
		 */
		protected void showBitmap(Bitmap bitmap) {
			super.onPostExecute(bitmap);
			// Recomputes the stripped url because downloadBitmap's local url is out of scope; it
			// must match the key used in the caches.
			String url = imageUrl.startsWith("{{{")
					? imageUrl.substring(imageUrl.indexOf("}}}") + 3) : imageUrl;

			if (headImage != null && bitmap != null) {
				headImage.setImageBitmap(bitmap);

				// Saved to disk only after a successful download, so loadBitmap can find it on
				// later visits without a network call.
				diskCache.save(url, bitmap);
			}
			loadingTasks.remove(this);
		}
	}

	/**
	 * Shows a memory-cached bitmap at once; on a miss it starts fetchHeadImage and sets a gender
	 * placeholder, which a later download or disk hit replaces.
	 */
	private void setHeadImage(String imageUrl, ImageView headImage, String sexType){
		Bitmap bitmap = getCachedBitmap(imageUrl);
		if (bitmap != null) {
			headImage.setImageBitmap(bitmap);
		} else {
			fetchHeadImage(imageUrl);
			// Gender "1" gets the default person icon, empty, "0" or "2" get the woman icon, and
			// any other value gets the logo placeholder.
			if (sexType.equals("1")) {
				headImage.setImageResource(R.drawable.person_icon);
			} else if (sexType.isEmpty()|| sexType.equals("0")||sexType.equals("2")) {
				headImage.setImageResource(R.drawable.person_icon_woman);
			}else{
				headImage.setImageResource(R.drawable.logo_holder);
			}
		}
	}
	/**
	 * Only the first bitmap stored under a url is kept; later puts for the same key are ignored.
	 */
	public void cacheBitmap(String imageUrl, Bitmap bitmap) {
		if (getCachedBitmap(imageUrl) == null) {
			memoryCache.put(imageUrl, bitmap);
		}
	}

	public Bitmap getCachedBitmap(final String imageUrl) {
		return memoryCache.get(imageUrl);
	}

	/**
	 * Strips any "{{{...}}}" prefix so the lookup key matches what downloadBitmap caches, then
	 * tries memory first and disk second.
	 */
	private Bitmap loadBitmap(String imageUrl) {
		Bitmap bitmap;
		if (imageUrl.startsWith("{{{")) {
			imageUrl = imageUrl.substring(imageUrl.indexOf("}}}") + 3);
			bitmap = getCachedBitmap(imageUrl);
		} else {
			bitmap = getCachedBitmap(imageUrl);
		}
		if (bitmap == null) {
			bitmap = diskCache.load(imageUrl, mContext);
		}
		return bitmap;
	}

	/**
	 * A cache or disk hit is shown at once; only a miss on both starts a download task, which sets
	 * the view itself when it finishes.
	 */
	private Bitmap fetchHeadImage(String imageUrl) {

		Bitmap bitmap = loadBitmap(imageUrl);
		if (bitmap == null) {
			ImageLoadTask task = new ImageLoadTask();
			loadingTasks.add(task);
			task.execute(imageUrl);
		} else if (headImage != null && bitmap != null) {
			headImage.setImageBitmap(bitmap);
		}
		return bitmap;
	}
	/**
	 * Queries the staff record for staffId and shows its avatar, or a gender placeholder when the
	 * record has no image url.
	 */
	private void  queryUserInfo(){
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("id",staffId);

		Gson gson = new Gson();
		final String json = gson.toJson(map);
		AppLogger.info(TAG , "jsonStr : " + json);
		InitAsyncHttp.post(new com.loopj.android.http.AsyncHttpClient(), context,
				"/staff/query", json,
				new MyAsyncHttpResponseHandler(context, "/staff/query",json) {

					@Override
					public void onStart() {
						AppLogger.info(TAG , "post is Starting");
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
										  byte[] responseBody, Throwable error) {
						String ex = error.toString();
						// No progress dialog is opened for this request, so a failure is only
						// logged.
						AppLogger.error("ForumFragment", "数据提交失败:" + ex);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
										  byte[] responseBody) {
						AppLogger.info(TAG , "queryUserInfoById Success" + new String(responseBody));
						String resqonce = new String(responseBody);
						if (TextTool.isNotEmpty(resqonce)) {

							ApiCallResult<Object> obj = ApiManagerUtil
									.getCommonApiResult(context, resqonce);
							if (obj.isSuccess()) {

								JSONObject result;
								try {
									result = new JSONObject(obj.getDataString());
									AppLogger.info(TAG , "result:" + result.toString());
									JSONArray dataArr = new JSONArray(result.getString("data"));
									// Each element replaces userInfo, so the last element wins; an
									// empty array leaves the default record in place.
									for(int i = 0; i<dataArr.length(); i++){
										String str = dataArr.optString(i);//这个字符串 第i条数据
										userInfo = new Gson()
												.fromJson(str,
														new TypeToken<UserInfoById>() {
														}.getType());
									}
									// A non-empty image url goes through the cache and download
									// path; otherwise the same gender mapping as setHeadImage
									// picks a placeholder.
									if(!userInfo.getImageUrl().isEmpty()){
										setHeadImage(userInfo.getImageUrl(),headImage, userInfo.getGender());
									}else {
										if (userInfo.getGender().equals("1")) {
											headImage.setImageResource(R.drawable.person_icon);
										} else if (userInfo.getGender().isEmpty()|| userInfo.getGender().equals("0")||userInfo.getGender().equals("2")) {
											headImage.setImageResource(R.drawable.person_icon_woman);
										}else{
											headImage.setImageResource(R.drawable.logo_holder);
										}
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						} else {
							AppLogger.error(TAG, "resqonce is null");
						}
					}
				});

	}

}
