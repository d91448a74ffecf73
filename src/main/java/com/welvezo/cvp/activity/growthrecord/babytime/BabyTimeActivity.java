/*
 * Shows a baby's most recent growth records in a list over a selectable background image, and
 * opens the screens for writing a record, browsing history and viewing growth indicators.
 * initViews sets up the bitmap caches and views and sends two posts: one fills growthRecords,
 * which the adapter displays, and the other fills bgImage with the background options. onResume
 * picks the background from a stored preference, falling back to the first fetched image, and
 * resolves it through the memory cache, then the disk cache, then a download task. Downloads are
 * tracked in loadingTasks so onDestroy can cancel them, and results from child screens either
 * reload the list or drop a deleted record locally.
 */
package com.welvezo.cvp.activity.growthrecord.babytime;

import cz.msebera.android.httpclient.Header;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.LruCache;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welvezo.cvp.BaseActivity;
import com.welvezo.cvp.MainFragment;
import com.welvezo.cvp.R;
import com.welvezo.cvp.activity.growthrecord.GrowthRecordHistoryActivity;
import com.welvezo.cvp.activity.growthrecord.GrowthRecordWriteActivity;
import com.welvezo.cvp.activity.profile.WebViewFeedBackActivity;
import com.welvezo.cvp.adapter.BabyTimeAdapter;
import com.welvezo.cvp.entity.ApiCallResult;
import com.welvezo.cvp.entity.Baby;
import com.welvezo.cvp.entity.GrowthRecord;
import com.welvezo.cvp.entity.GrowthRecordBgImage;
import com.welvezo.cvp.entity.GrowthRecordBgImgUrl;
import com.welvezo.cvp.entity.MyBabyExt;
import com.welvezo.cvp.entity.User;
import com.welvezo.cvp.manager.ApiManagerUtil;
import com.welvezo.cvp.util.CvpPreferences;
import com.welvezo.cvp.util.DateUtil;
import com.welvezo.cvp.util.DateUtil2;
import com.welvezo.cvp.util.AppLogger;
import com.welvezo.cvp.util.PrefsUtil;
import com.welvezo.cvp.util.PullRefreshHelper;
import com.welvezo.cvp.util.TextTool;
import com.welvezo.cvp.util.TitleBarUtil;
import com.welvezo.cvp.util.asynchttp.InitAsyncHttp;
import com.welvezo.cvp.util.asynchttp.MyAsyncHttpResponseHandler;
import com.welvezo.cvp.util.cache.BitmapLoader;
import com.welvezo.cvp.util.cache.DiskCache;
import com.welvezo.cvp.widget.DialogManager;
import com.welvezo.cvp.widget.MyListView2;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 宝宝时光
 */
public class BabyTimeActivity extends BaseActivity implements View.OnClickListener {

	private String logTag = "BabyTimeActivity";
	private MyListView2 listView;
	private ImageView backgroundImage;
	private BabyTimeAdapter adapter;
	private PullRefreshHelper helper = new PullRefreshHelper<GrowthRecord>();

	/**
	 * Shared with the adapter by reference, so parseRecords and onActivityResult change it in
	 * place and then call notifyDataSetChanged instead of building a new list.
	 */
	private List<GrowthRecord> growthRecords = new ArrayList<GrowthRecord>();
	private ImageButton backButton= null;
	private LinearLayout diaryLayout;
	private TextView growthIndicatorsText;
	private TextView historyText;
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			// 点击事件
			if (position < growthRecords.size()) {
				Intent intent = new Intent(context,
						GrowthRecordHistoryActivity.class);
				intent.putExtra("growthRecord", growthRecords.get(position));
				intent.putExtra("bgImgUrl", CvpPreferences.getString(context,
						"growth_record_bg_img"));
				startActivityForResult(intent, 1);
			}
		}
	};
	/**
	 * Read once in initViews; both the record query and the age calculation skip the baby when
	 * this or its baby is null.
	 */
	private MyBabyExt babyInfo;
	/**
	 * Starts empty and is replaced by parseBackgroundImages when the background request succeeds,
	 * so it is passed to the diary and indicator screens in whatever state it has at the time of
	 * the click.
	 */
	private GrowthRecordBgImage bgImage = new GrowthRecordBgImage();
	private int currentPage = 1;
	/**
	 * parseRecords keeps at most this many records, taken from the end of the returned array.
	 */
	private int maxRecords = 7;
	
	@Override
	public int getLayoutId() {
		return R.layout.activity_baby_time;
	}

	

	private DiskCache imageLoader;
	private Set<BitmapLoadTask> loadingTasks;
	private LruCache<String, Bitmap> bitmapCache;

	@Override
	public void initViews() {
		imageLoader = new DiskCache(context);
		loadingTasks = new HashSet<BitmapLoadTask>();
		int maxMemory = (int) Runtime.getRuntime().maxMemory();
		// The capacity is measured in bytes because sizeOf returns the bitmap byte count. With a
		// 256 MB heap limit, for example, the cache holds about 32 MB of bitmaps.
		int mCacheSize = maxMemory / 8;
		bitmapCache = new LruCache<String, Bitmap>(mCacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmapSize(key, bitmap);
			}

			protected int bitmapSize(String key, Bitmap bitmap) {
				return bitmap.getByteCount();
			}
		};
		initPlaceholder();
		
		
		babyInfo = MainFragment.getCurrentBaby(context);
		backButton = TitleBarUtil.setLeftImageButton(activity,
				R.drawable.back_btn);
		TitleBarUtil.setTitle(activity, "宝宝时光");
		
		diaryLayout = (LinearLayout) findViewById(R.id.ll_diary);
		growthIndicatorsText = (TextView) findViewById(R.id.tv_growth_indicators);
		historyText = (TextView) findViewById(R.id.tv_history);
		
		listView = (MyListView2) findViewById(R.id.lv_baby_time2);
		backgroundImage = (ImageView) findViewById(R.id.iv_bg_bgby_time);
		// The list must be attached before loadGrowthRecords runs, because its callbacks call
		// notifyDataSetChanged on this adapter.
		adapter = new BabyTimeAdapter(context, growthRecords);
		listView.setAdapter(adapter);
		loadBackground();
		loadGrowthRecords();
	}

	@Override
	public void initData() {
		backButton.setOnClickListener(this);
		diaryLayout.setOnClickListener(this);
		growthIndicatorsText.setOnClickListener(this);
		historyText.setOnClickListener(this);
		listView.setOnItemClickListener(itemClickListener);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_ib_left:
			finish();
			break;
		case R.id.ll_diary:
			Intent intent = new Intent(context, GrowthRecordWriteActivity.class);
			intent.putExtra("bgImage", bgImage);
			// Request code 0 makes onActivityResult reload the whole list when the writer returns
			// RESULT_OK.
			startActivityForResult(intent, 0);
			
			break;
		case R.id.tv_growth_indicators:
			Intent intent2 = new Intent(context, WebViewFeedBackActivity.class);
			intent2.putExtra("title", "成长指标");
			intent2.putExtra("url",
					"http://server.example:8081/fit-integration/app-web/indicators_v2.html?age="+formatAge(getBabyAgeDays()));
			intent2.putExtra("from", 7);
			intent2.putExtra("bgImageUrl", bgImage);
			startActivity(intent2);
			break;
		case R.id.tv_history:
			Intent intent3 = new Intent(context, BabyTimeDiaryHistoryActivity.class);
			// Shares request code 0 with the diary writer, so a successful return from history
			// also reloads the list.
			startActivityForResult(intent3, 0);
			
			break;
		default:
			break;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();

		String bgImageUrl = CvpPreferences.getString(context, "growth_record_bg_img");
		// A stored URL always wins. Otherwise the first fetched image is saved as the choice, so
		// later resumes use the stored branch. Because loadBackground is asynchronous, this only
		// sees images parsed before this resume.
		if (!bgImageUrl.isEmpty()){
			showBackground(bgImageUrl);
		} else {
			if (bgImage.getBgImgUrl().size() > 0) {
				if (CvpPreferences.getString(context, "growth_record_bg_img").equals("")) {
					CvpPreferences.putString(context, "growth_record_bg_img", bgImage
							.getBgImgUrl().get(0).getUrl());
					showBackground(bgImage.getBgImgUrl().get(0).getUrl());
				} else {
					showBackground(CvpPreferences.getString(context, "growth_record_bg_img"));
				}
			} else{
				backgroundImage.setImageResource(R.drawable.bg_daily_record_2);
			}
		}
	}

	@Override
	protected void onDestroy() {
		// cancel(true) makes AsyncTask skip onPostExecute, so a cancelled download never touches
		// the view after the screen is gone.
		for (BitmapLoadTask task : loadingTasks) {
			task.cancel(true);
		}
		loadingTasks.clear();
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			// Code 0 comes from the diary writer and the history list, and refetches everything.
			// Code 1 comes from a record's detail screen, and only the first id in the "deldats"
			// extra is removed from the local list, with no new request.
			if (requestCode == 0) {
				// 重新加载
				loadGrowthRecords();
			} else if (requestCode == 1) {
				// 删除ID
				String id = data.getStringArrayListExtra("deldats").get(0);
				for (int i = 0; i < growthRecords.size(); i++) {
					if (growthRecords.get(i).getId().equals(id)) {
						growthRecords.remove(i);
					}
				}
				adapter.notifyDataSetChanged();
			}
		}
	}

	// 加载成长记录
	private void loadGrowthRecords() {
		// The query is built once per call, and the same string is given to the handler, which
		// receives the path and body.
		String jsonStr = buildRecordQuery().toString();
		AppLogger.info(logTag, "jsonStr : " + jsonStr);
		AsyncHttpClient request = new AsyncHttpClient();
		InitAsyncHttp.post(request, context, "/bbrecord/queryOfCurrStaff",
				jsonStr, new MyAsyncHttpResponseHandler(context,
						"/bbrecord/queryOfCurrStaff", jsonStr) {
					@Override
					public void onStart() {
						super.onStart();
						AppLogger.info("onSuccessesss", "start post");
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						super.onFailure(statusCode, headers, responseBody,
								error);
						// On failure, a result the handler managed to parse is still applied.
						// Without one, parseRecords(null) only clears the list, so the screen
						// shows no records rather than stale ones.
						if (this.getApiCallResult() != null) {
							handleResult(this.getApiCallResult());
						} else {
							parseRecords(null);
							adapter.notifyDataSetChanged();
						}

					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						super.onSuccess(statusCode, headers, responseBody);
						String resqonce = new String(responseBody);
						AppLogger.info(logTag, "Success" + resqonce);
						if (TextTool.isNotEmpty(resqonce)) {
							ApiCallResult<Object> result = ApiManagerUtil
									.getCommonApiResult(context, resqonce);
							// A response that is not a success leaves growthRecords as it was.
							if (result.isSuccess()) {
								DialogManager.showTipAndDismiss(result.getMsg());
								handleResult(result);
							}
						} else {
							AppLogger.error(logTag, "resqonce is null");
							DialogManager.dismissCurrent();
						}
					}

					private void handleResult(ApiCallResult<Object> result) {
						parseRecords(result.getDataString());
						adapter.notifyDataSetChanged();
					}
				});
	}

	/**
	 * 查询条件：宝宝、用户、截至明天的日期范围与分页
	 */
	private JSONObject buildRecordQuery() {
		// The fields are the staff id, an optional baby id, a two-element date array whose second
		// element is tomorrow's date-time, page 1, and Integer.MAX_VALUE as the page size, all
		// numbers sent as strings. Any exception is swallowed, so the object keeps only the fields
		// put before it was thrown.
		User user = PrefsUtil.getUser(context);
		JSONObject jsonObj = new JSONObject();
		JSONArray dateRange = new JSONArray();
		try {
			if (babyInfo != null && babyInfo.getBaby() != null) {
				jsonObj.put("babyid", babyInfo.getBaby().getId());
			}

			jsonObj.put("staffid", user.getUserInfo().getId());
			String jsonDate = DateUtil.getTomorrowDateTime();
			dateRange.put("");
			dateRange.put(jsonDate);

			jsonObj.put("recoredate", dateRange);
			jsonObj.put("currentPage", currentPage + "");
			jsonObj.put("pageSize", Integer.MAX_VALUE + "");
		} catch (Exception e) {
		}
		return jsonObj;
	}

	private void parseRecords(String resqonce) {
		// The list is cleared before parsing, so a null input or a JSON error part-way through
		// leaves an empty or partly filled list rather than the old records.
		growthRecords.clear();
		if (resqonce != null) {
			try {
				JSONObject jsonResult = new JSONObject(resqonce);

				JSONArray dataArray = new JSONArray(jsonResult
						.getString("data"));
				if (dataArray.length() > 0) {
					int count = 0;
					
					// 从最后一条开始，最多取 maxRecords 条
					for (int i = dataArray.length() - 1; i >= 0; i--) {
						String subJsonStr = dataArray.optString(i);
						if(count<maxRecords){
							Gson gson = new Gson();
							// 将json转成bean对象
							GrowthRecord record = gson.fromJson(subJsonStr,
									new TypeToken<GrowthRecord>() {
									}.getType());
							growthRecords.add(record);
							count++;
						}else{
							break;
						}

					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 加载可选的背景图
	 */
	private void loadBackground() {
		AsyncHttpClient request = new AsyncHttpClient();
		// The body is empty. Only a successful result changes bgImage; failures leave the previous
		// value, which starts out empty.
		InitAsyncHttp.post(request, context,
				"/sysParam/getBackgroundImg", "",
				new MyAsyncHttpResponseHandler(context,
						"/sysParam/getBackgroundImg", "") {
					@Override
					public void onFinish() {
						super.onFinish();
					}

					@Override
					public void onStart() {
						super.onStart();
						AppLogger.info("onSuccessesss", "请求成功xxxxxxxx：");
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						super.onFailure(statusCode, headers, responseBody,
								error);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						super.onSuccess(statusCode, headers, responseBody);

						String resqonce = new String(responseBody);
						AppLogger.info(logTag, "Success bgImg " + resqonce);
						if (TextTool.isNotEmpty(resqonce)) {
							ApiCallResult<Object> result = ApiManagerUtil
									.getCommonApiResult(context, resqonce);
							if (result.isSuccess()) {
								DialogManager.showTipAndDismiss(result.getMsg());
								handleResult(result);
							}
						} else {
							AppLogger.error(logTag, "resqonce is null");
							DialogManager.dismissCurrent();
						}
					}

					private void handleResult(ApiCallResult<Object> result) {

						parseBackgroundImages(result.getDataString());
					}

				});
	}
	
	private void parseBackgroundImages(String resqonce) {
		if (resqonce != null) {
			try {
				JSONObject jsonResult = new JSONObject(resqonce);

				// The "data" object is read twice: Gson builds the GrowthRecordBgImage from it,
				// and its "paramMdesc" string is parsed separately as an array of image entries. A
				// JSONException after the Gson step leaves bgImage as Gson built it, without the
				// lists set below.
				JSONObject data = new JSONObject(jsonResult
						.getString("data"));
				Gson gson = new Gson();
				bgImage = gson.fromJson(jsonResult.getString("data"), new TypeToken<GrowthRecordBgImage>() {
				}.getType());

				JSONArray dataArray = new JSONArray(data
						.getString("paramMdesc"));
				List<GrowthRecordBgImgUrl> bgImgs = new ArrayList<GrowthRecordBgImgUrl>();
				List<GrowthRecordBgImgUrl> bgThumbnailImgs = new ArrayList<GrowthRecordBgImgUrl>();
				
				for (int i = 0; i < dataArray.length() ; i++) {
					String subJsonStr = dataArray.optString(i);
					Gson growthRecordBgImgUrlGson = new Gson();
					GrowthRecordBgImgUrl bgImgUrl = growthRecordBgImgUrlGson.fromJson(subJsonStr, new TypeToken<GrowthRecordBgImgUrl>() {
					}.getType());
					// 默认选中第一张
					if(i==0) {
						bgImgUrl.setChoose(true);
					} else {
						bgImgUrl.setChoose(false);
					}

					// Entries typed "img" are full backgrounds; every other type goes to the
					// thumbnail list.
					if(bgImgUrl.getType().equals("img")){
						bgImgs.add(bgImgUrl);
					}else{
						bgThumbnailImgs.add(bgImgUrl);
					}
				}
				
				// Both lists replace whatever Gson put in bgImage, so the flags set above are the
				// ones other screens see.
				bgImage.setBgImgUrl(bgImgs);
				bgImage.setBgThumbnailImgUrl(bgThumbnailImgs);
				

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	@SuppressLint("SimpleDateFormat")
	private int getBabyAgeDays() {
		// Returns 0 when there is no baby or either date fails to parse. The birth date must match
		// "yyyy-MM-dd HH:mm:ss", including the time part.
		int days = 0;
		if (babyInfo != null && babyInfo.getBaby() != null) {
			Baby baby = babyInfo.getBaby();
			Date bir;
			Date now;
			String nowDateTime = DateUtil.getNowDateTime();
			try {
				SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				bir = sf.parse(baby.getBirthDate());
				now = sf.parse(nowDateTime);
				days = DateUtil2.daysBetween(bir, now);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return days;
	}
	
	// 年-月-日 格式的年龄，按每月30天计
	private String formatAge(int days) {
		// Every month counts as 30 days and every year as 12 months. For example, 400 days gives
		// 13 months, so the result is "1-1-10".
		int months = days / 30;
		return months / 12 + "-" + months % 12 + "-" + days % 30;
	}
	
	
	private void showBackground(String backgroundUrl) {
		// loadBackgroundImage already sets the image on a hit and starts a download on a miss, so
		// the second call only repeats the lookup.
		Bitmap bitmap = loadBackgroundImage(backgroundUrl);
		if (bitmap != null) {
			this.backgroundImage.setImageBitmap(bitmap);
		} else {
			loadBackgroundImage(backgroundUrl);
		}
	}
	
	public void cacheBitmap(String url, Bitmap bitmap) {
		// The first bitmap stored under a key is kept. LruCache get and put are synchronized, so
		// the download thread can call this while the UI thread reads.
		if (getCachedBitmap(url) == null) {
			this.bitmapCache.put(url, bitmap);
		}
	}
	
	public Bitmap getCachedBitmap(String url) {
		return this.bitmapCache.get(url);
	}
	
	// 先查内存缓存，再查磁盘缓存；"{{{...}}}" 前缀会被去掉
	private Bitmap resolveBitmap(String backgroundUrl) {
		Bitmap bitmap = null;
		// A "{{{...}}}" prefix is cut at the first "}}}", so "{{{x}}}abc" looks up "abc". The disk
		// cache is consulted only when the memory cache has no entry.
		if (backgroundUrl.startsWith("{{{")) {
			int pos = backgroundUrl.indexOf("}}}");
			backgroundUrl = backgroundUrl.substring(pos + 3);
			bitmap = getCachedBitmap(backgroundUrl);
		} else {
			bitmap = getCachedBitmap(backgroundUrl);
		}

		if (bitmap == null) {
			bitmap = this.imageLoader.load(backgroundUrl, context);
		}
		return bitmap;
	}
	
	// 命中缓存则直接显示，否则启动异步下载
	private Bitmap loadBackgroundImage(String backgroundUrl) {
		Bitmap bitmap = resolveBitmap(backgroundUrl);
		if (bitmap != null) {
			if (this.backgroundImage != null && bitmap != null) {
				this.backgroundImage.setImageBitmap(bitmap);
			}
		} else {
			// The task gets the URL as given, prefix included. It is added to loadingTasks before
			// execute so onDestroy can cancel it; it removes itself when it finishes.
			BitmapLoadTask task = new BitmapLoadTask();
			loadingTasks.add(task);
			task.execute(new String[] { backgroundUrl });
		}
		// Returns null when a download was started. The image is then set later by onBitmapLoaded.
		return bitmap;
	}
	
	class BitmapLoadTask extends AsyncTask<String, Integer, Bitmap> {
		
		private String imageUrl;

		@Override
		protected Bitmap doInBackground(String... params) {
			return downloadBitmap(params);
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			onBitmapLoaded(bitmap);
		}

		protected Bitmap downloadBitmap(String... params) {
			// Runs on the background thread. imageUrl is stored here so onBitmapLoaded can compute
			// the disk key on the UI thread.
			this.imageUrl = params[0];
			String cacheBgID = this.imageUrl;
			Bitmap bitmap;
			AppLogger.info("AdapterMonMain", "url:" + cacheBgID + " imageUrl:" + this.imageUrl);
			// Values starting with "http:" or "https:" are fetched as they are; anything else is treated as a
			// file id and appended to the file download path.
			if (cacheBgID.startsWith("http:") || cacheBgID.startsWith("https:")) {
				bitmap = BitmapLoader.downloadUserBitmap(cacheBgID, context);
			} else {
				bitmap = BitmapLoader.downloadUserBitmap("http://server.example:8081/file/down/" + cacheBgID,
						context);
			}
			if (bitmap != null) {
				// The memory cache key is the value with any "{{{...}}}" prefix removed.
				cacheBitmap(cacheBgID.startsWith("{{{") ? cacheBgID.substring(cacheBgID.indexOf("}}}") + 3) : cacheBgID, bitmap);
			}
			return bitmap;
		}

		protected void onBitmapLoaded(Bitmap bitmap) {
			super.onPostExecute(bitmap);
			// Runs on the UI thread. The disk save happens only when the view exists and the
			// download produced a bitmap, under the same prefix-stripped key resolveBitmap reads.
			if (BabyTimeActivity.this.backgroundImage != null && bitmap != null) {
				BabyTimeActivity.this.backgroundImage.setImageBitmap(bitmap);
				String cacheBgID = this.imageUrl;
				if (cacheBgID.startsWith("{{{")) {
					int pos = cacheBgID.indexOf("}}}");
					cacheBgID = cacheBgID.substring(pos + 3);
				}
				imageLoader.save(cacheBgID, bitmap);
			}
			// Reached on every normal completion, so finished tasks do not stay in the set that
			// onDestroy cancels.
			loadingTasks.remove(this);
		}
	}
	
	private void initPlaceholder() {
		
	}
}
