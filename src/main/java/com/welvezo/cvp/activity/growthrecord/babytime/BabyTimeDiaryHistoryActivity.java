/*
 * Shows the diary dates, grouped by year, in an expandable list over a background image, and lets
 * the user open and delete single records. initViews sets up a memory LruCache and a DiskCache for
 * the background, then asks the server for the date groups; the reply is parsed into parallel year
 * and month lists and handed to the adapter. Tapping a record saves where it sits and opens the
 * detail screen with request code 1; a RESULT_OK reply removes that record from the adapter. The
 * background URL from preferences is looked up in memory, then through the DiskCache, and
 * otherwise downloaded by an AsyncTask that caches and shows it; onDestroy cancels downloads still
 * pending.
 */
package com.welvezo.cvp.activity.growthrecord.babytime;

import cz.msebera.android.httpclient.Header;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.LruCache;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welvezo.cvp.BaseActivity;
import com.welvezo.cvp.R;
import com.welvezo.cvp.activity.growthrecord.GrowthRecordHistoryActivity;
import com.welvezo.cvp.adapter.BabyTimeDiaryHistoryAdapter;
import com.welvezo.cvp.entity.ApiCallResult;
import com.welvezo.cvp.entity.BabyTimeMonthTimeBean;
import com.welvezo.cvp.entity.GrowthRecord;
import com.welvezo.cvp.manager.ApiManagerUtil;
import com.welvezo.cvp.util.AppLogger;
import com.welvezo.cvp.util.CvpPreferences;
import com.welvezo.cvp.util.TextTool;
import com.welvezo.cvp.util.TitleBarUtil;
import com.welvezo.cvp.util.asynchttp.InitAsyncHttp;
import com.welvezo.cvp.util.asynchttp.MyAsyncHttpResponseHandler;
import com.welvezo.cvp.util.cache.BitmapLoader;
import com.welvezo.cvp.util.cache.DiskCache;
import com.welvezo.cvp.widget.DialogManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BabyTimeDiaryHistoryActivity extends BaseActivity implements
		View.OnClickListener {
	private String logTag = BabyTimeDiaryHistoryActivity.class.getSimpleName();

	private ImageButton backButton;
	private ExpandableListView diaryListView;

	private BabyTimeDiaryHistoryAdapter diaryAdapter;

	private View footerView;

	/**
	 * Parallel to monthsByYear: monthsByYear.get(i) holds the months of years.get(i). Both lists
	 * are only appended to, in parseDiaryData, and never cleared.
	 */
	private List<String> years = new ArrayList<String>();

	private List<List<BabyTimeMonthTimeBean>> monthsByYear = new ArrayList<List<BabyTimeMonthTimeBean>>();

	private ImageView backgroundView;
	// 背景缓存start
	// 图片缓存
	private LruCache<String, Bitmap> bitmapCache;
	// 图片加载器
	private DiskCache imageLoader;
	/** The loading tasks. */
	private Set<ImageLoadTask> loadingTasks;

	// 背景缓存end

	private int groupPosition = -1;
	/**
	 * With groupPosition above and records below, this marks the last tapped record so
	 * onActivityResult can remove it; -1 means no record has been tapped yet.
	 */
	private int childPosition = -1;
	private int recordPosition = -1;
	private List<GrowthRecord> records = new ArrayList<GrowthRecord>();

	@Override
	public int getLayoutId() {

		return R.layout.activity_baby_time_diary_history;
	}

	@Override
	public void initViews() {

		// 图片缓存start
		imageLoader = new DiskCache(context);
		loadingTasks = new HashSet<ImageLoadTask>();

		// The cache limit is in bytes, because sizeOf returns each bitmap's byte count; for
		// example, a 268435456-byte heap gives a 33554432-byte cache.
		int maxSize = (int) Runtime.getRuntime().maxMemory() / 8;
		// 按图片字节数计算缓存大小：超过maxSize时移除最近最少使用的图片
		bitmapCache = new LruCache<String, Bitmap>(maxSize) {

			@Override
			protected int sizeOf(String key, Bitmap value) {
				return getSize(key, value);
			}

			// 返回每张图片占用的字节数
			protected int getSize(String s, Bitmap bitmap1) {
				return bitmap1.getByteCount();
			}
		};
		// 背景图片缓存end

		backButton = TitleBarUtil.setLeftImageButton(activity,
				R.drawable.back_btn);
		TitleBarUtil.setTitle(activity, "回忆过往");
		footerView = View.inflate(context,
				R.layout.foot_baby_time_padding, null);
		diaryListView = (ExpandableListView) findViewById(R.id.eplv_baby_time_diary_history);
		diaryListView.addFooterView(footerView);

		diaryAdapter = new BabyTimeDiaryHistoryAdapter(context);
		diaryListView.setAdapter(diaryAdapter);

		backgroundView = (ImageView) findViewById(R.id.iv_bg_bgby_time);
		String backgroundUrl = CvpPreferences.getString(context,
				"growth_record_bg_img");
		// An empty preference means no custom background, so the bundled default image is shown
		// instead.
		if (!backgroundUrl.isEmpty()) {
			backgroundView.setTag(backgroundUrl);
			showBackground(backgroundUrl);
		} else {
			backgroundView.setImageResource(R.drawable.bg_daily_record_2);
		}
		// The request is asynchronous, so the list stays empty until parseDiaryData hands the
		// parsed data to the adapter.
		loadDiaryDates();
	}

	@Override
	public void initData() {
		backButton.setOnClickListener(this);
		diaryAdapter
				.setOnRecordClickListener(new BabyTimeDiaryHistoryAdapter.OnDiaryRecordClickListener() {

					@Override
					public void onRecordClick(View view, List<GrowthRecord> records,
							int groupPosition, int childPosition, int position) {
						// Positions at or past the end of the list are ignored, so records.get
						// below cannot throw.
						if (position < records.size()) {
							// These fields must be set before the detail screen starts, because
							// onActivityResult reads them to find the record to remove.
							BabyTimeDiaryHistoryActivity.this.groupPosition = groupPosition;
							BabyTimeDiaryHistoryActivity.this.childPosition = childPosition;
							BabyTimeDiaryHistoryActivity.this.recordPosition = position;
							BabyTimeDiaryHistoryActivity.this.records = records;

							Intent intent = new Intent(context,
									GrowthRecordHistoryActivity.class);
							intent.putExtra("growthRecord",
									records.get(position));
							String backgroundUrl = CvpPreferences.getString(
									context,
									"growth_record_bg_img");
							intent.putExtra("bgImgUrl", backgroundUrl);
							// Request code 1 has to match the case handled in onActivityResult.
							startActivityForResult(intent, 1);
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_ib_left:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK for request 1 removes the record; any other result leaves the list as it
		// is.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				diaryAdapter.removeRecord(groupPosition, childPosition,
						recordPosition);
				// Passes RESULT_OK on, so this screen's caller also sees that a record was
				// removed.
				setResult(RESULT_OK);
				break;

			default:
				break;
			}
		}
	}

	/** 获得日记的日期分组。 */
	private void loadDiaryDates() {
		com.loopj.android.http.AsyncHttpClient params = new com.loopj.android.http.AsyncHttpClient();

		InitAsyncHttp.post(params, context, "/bbrecord/queryRecordDate", "",
				new MyAsyncHttpResponseHandler(context,
						"/bbrecord/queryRecordDate", "") {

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
					public void onFinish() {
						super.onFinish();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						super.onSuccess(statusCode, headers, responseBody);
						String responce = new String(responseBody);
						AppLogger.info(logTag, "Success diary time "
								+ responce);
						// An empty body dismisses the current dialog and skips parsing; a reply
						// that is not a success does nothing more here.
						if (TextTool.isNotEmpty(responce)) {
							ApiCallResult<Object> apiResult = ApiManagerUtil
									.getCommonApiResult(context, responce);
							if (apiResult.isSuccess()) {
								DialogManager.showTipAndDismiss(apiResult
										.getMsg());

								parseResult(apiResult);
							}
						} else {
							AppLogger.error(logTag, "resqonce is null");
							DialogManager.dismissCurrent();
						}
						return;
					}

					private void parseResult(ApiCallResult<Object> apiResult) {
						parseDiaryData(apiResult.getDataString());
					}
				});
	}

	/**
	 * 解析服务器返回日记的日期数据。
	 * 
	 * @param dataString
	 *            服务器返回的数据
	 */
	private void parseDiaryData(String dataString) {

		// A null data string leaves both lists and the adapter untouched.
		if (dataString != null) {
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(dataString);
				// Expects {"data":[{"year":...,"months":[...]}, ...]}; each months array is read
				// by Gson into month beans.
				JSONArray jsonArray = new JSONArray(jsonObject
						.getString("data"));
				for (int i = 0; i < jsonArray.length(); i++) {
					String item = jsonArray.optString(i);
					JSONObject itemObject = new JSONObject(item);
					years.add(itemObject.getString("year"));
					String monthList = itemObject.getString("months");
					List<BabyTimeMonthTimeBean> months = new Gson()
							.fromJson(monthList,
									new TypeToken<List<BabyTimeMonthTimeBean>>() {
									}.getType());
					monthsByYear.add(months);
				}
				// This is reached only if every item parses; a JSONException jumps past it, so the
				// adapter gets nothing, but the lists keep whatever was appended before the error.
				diaryAdapter.setData(years, monthsByYear);

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	@Override
	protected void onDestroy() {
		// Cancelled AsyncTasks never run onPostExecute, so no download touches the view after the
		// activity is gone.
		for (ImageLoadTask task : loadingTasks) {
			task.cancel(true);
		}
		loadingTasks.clear();
		super.onDestroy();
	}

	private void showBackground(String backgroundUrl) {
		Bitmap bitmap = loadBackground(backgroundUrl);
		if (bitmap != null) {
			backgroundView.setImageBitmap(bitmap);
		} else {
			bitmap = loadBackground(backgroundUrl);
		}
	}

	/** 把加载好的背景图片缓存起来 */
	public void cacheBitmap(String key, Bitmap bitmap) {
		// Stores a bitmap only if the key is absent, so an entry already cached is never replaced.
		if (getCachedBitmap(key) == null) {
			bitmapCache.put(key, bitmap);
		}
	}

	/** 从图片缓存中获取背景图片 */
	public Bitmap getCachedBitmap(String key) {
		return bitmapCache.get(key);
	}

	private Bitmap getBitmapForUrl(String uri) {
		Bitmap bitmap = null;
		// Cache keys drop a leading "{{{...}}}" part: for example, "{{{a}}}b.png" is looked up as
		// "b.png".
		if (uri.startsWith("{{{")) {

			int endPosition = uri.indexOf("}}}");
			uri = uri.substring(endPosition + 3);
			bitmap = getCachedBitmap(uri);
		} else {

			bitmap = getCachedBitmap(uri);
		}
		if (bitmap == null) {
			// On a memory miss, asks the DiskCache under the same stripped key; null here means
			// the image has to be downloaded.
			bitmap = imageLoader.load(uri, context);
		}
		return bitmap;
	}

	/**
	 * 载入Background
	 * 
	 * @param imageUrl
	 *            the image url
	 * @return the cached bitmap, or null while it is being downloaded
	 */
	private Bitmap loadBackground(String imageUrl) {
		// Returns null when a download has been started; a cache hit is shown right away.
		Bitmap bitmap = getBitmapForUrl(imageUrl);
		if (bitmap != null) {
			if (backgroundView != null && bitmap != null) {
				backgroundView.setImageBitmap(bitmap);
			}
		} else {
			// Each task is kept in loadingTasks so onDestroy can cancel it; showBitmap removes it
			// when it finishes.
			ImageLoadTask task = new ImageLoadTask();
			loadingTasks.add(task);
			// Passes the URL with any "{{{...}}}" part still on it; downloadBitmap strips that
			// part only to build the cache key.
			task.execute(imageUrl);
		}
		return bitmap;
	}

	/**
	 * 图片下载Task
	 */
	class ImageLoadTask extends AsyncTask<String, String, Bitmap> {
		// 正在下载的图片url
		private String url;

		/**
		 * Runs on a worker thread, so the network download stays off the UI thread.
		 */
		@Override
		protected Bitmap doInBackground(String... params) {
			// 图片的网络下载
			return downloadBitmap(params);
		}

		/**
		 * Runs on the UI thread, which allows showBitmap to set the image on the view.
		 */
		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// 设置图片
			showBitmap(bitmap);
		}

		// 利用工具类，获得指定url的Bitmap
		protected Bitmap downloadBitmap(String... params) {
			// The URL is saved in the field so showBitmap, which runs later on the UI thread, can
			// build the same key.
			String url = params[0];
			this.url = url;
			String imageUrl;
			// Only absolute http or https URLs are used as they are; any other value is appended
			// to a fixed download path.
			if (url.startsWith("http:") || url.startsWith("https:")) {
				imageUrl = url;
			} else {

				imageUrl = "http://storage.example:8081/file/down/" + url;
			}

			AppLogger.info("AdapterMonMain", "url:" + url + " imageUrl:"
					+ this.url);
			Bitmap bitmap = BitmapLoader.downloadUserBitmap(imageUrl, context);
			if (bitmap != null) {
				String key = url;
				if (url.startsWith("{{{")) {
					key = url.substring(url.indexOf("}}}") + 3);
				}
				// Called from the worker thread; LruCache synchronizes its own methods.
				cacheBitmap(key, bitmap);
			}

			return bitmap;
		}

		// 将图片显示到背景控件上并存入磁盘缓存
		protected void showBitmap(Bitmap bitmap) {
			super.onPostExecute(bitmap);
			if (backgroundView != null && bitmap != null) {
				backgroundView.setImageBitmap(bitmap);
				String key = url;
				if (url.startsWith("{{{")) {

					int endPosition = url.indexOf("}}}");
					key = url.substring(endPosition + 3);
				}
				// Writes to disk under the same stripped key that getBitmapForUrl later passes to
				// imageLoader.load.
				imageLoader.save(key, bitmap);

			}
			// The task removes itself whether or not the download produced a bitmap.
			loadingTasks.remove(this);
		}
	}
}
