/*
 * Shows one diary entry passed in the launching intent and lets the user step to the previous or
 * next entry or delete the current one. Last and next taps set direction and call queryRecords,
 * which posts a one-record query bounded one second before or after the current entry's date, and
 * handleQueryResult either rebinds the screen via bindRecord or reacts to an empty result using
 * direction and the deleted flag. A background image is looked up in a memory LruCache, then a
 * disk cache, and failing both is fetched by a BitmapLoadTask, which fills both caches. Deleted
 * record ids go back to the caller as an activity result under "deldats".
 */
package com.welvezo.cvp.activity.growthrecord;

import cz.msebera.android.httpclient.Header;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.TextAppearanceSpan;
import android.util.LruCache;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvezo.cvp.BaseActivity;
import com.welvezo.cvp.MainFragment;
import com.welvezo.cvp.R;
import com.welvezo.cvp.adapter.GrowthRecordAdapter;
import com.welvezo.cvp.entity.ApiCallResult;
import com.welvezo.cvp.entity.GrowthRecord;
import com.welvezo.cvp.entity.MyBabyExt;
import com.welvezo.cvp.entity.User;
import com.welvezo.cvp.manager.ApiManagerUtil;
import com.welvezo.cvp.util.DateUtil;
import com.welvezo.cvp.util.VerticalCenterImageSpan;
import com.welvezo.cvp.util.AppLogger;
import com.welvezo.cvp.util.TextTool;
import com.welvezo.cvp.util.TitleBarUtil;
import com.welvezo.cvp.util.PrefsUtil;
import com.welvezo.cvp.util.asynchttp.InitAsyncHttp;
import com.welvezo.cvp.util.asynchttp.MyAsyncHttpResponseHandler;
import com.welvezo.cvp.util.cache.BitmapLoader;
import com.welvezo.cvp.util.cache.DiskCache;
import com.welvezo.cvp.widget.DialogManager;
import com.welvezo.cvp.widget.DialogUtil;
import com.welvezo.cvp.widget.LinearGrid;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 历史日记
 * 
 */
public class GrowthRecordHistoryActivity extends BaseActivity implements View.OnClickListener {

	private Button lastButton;
	private Button nextButton;
	private ImageView moodImage;
	private ImageView weatherImage;
	private TextView titleText;
	private TextView contentText;
	private TextView dateText;
	private TextView weekText;

	private LinearGrid mediaGrid;
	private GrowthRecord growthRecord;
	
	private LinearLayout rootLayout;
	private ImageView bgImage;
	private LruCache<String, Bitmap> bitmapCache;
	private DiskCache bitmapLoader;
	private Set<BitmapLoadTask> runningTasks;
	
	/**
	 * Set just before each query so handleQueryResult knows which empty-result message to show and
	 * whether to back out.
	 */
	private int direction = 1; // 1-->往后，-1-->往前;
	/**
	 * Holds the ids passed to deleteRecord, not dates. It is returned to the caller only when
	 * non-empty.
	 */
	private ArrayList<String> deletedDates = new ArrayList<String>();

	/**
	 * 是否正在删除某条历史日记，如果删除了，如果接下来的历史日记没有了，需要自动后退到主页面
	 */
	private boolean deleted = false;  
	
	/**
	 * Fallback background for entries without their own background image. It may become null if
	 * the intent lacks "bgImgUrl", and bindRecord checks for that.
	 */
	private String backgroundUrl = "";
	
	@Override
	public int getLayoutId() {
		return R.layout.activity_growthrecord_history;
	}
	
	@SuppressWarnings("unchecked")
	private void loadIntentExtras() {
		growthRecord = (GrowthRecord) getIntent().getSerializableExtra("growthRecord");
		backgroundUrl = getIntent().getStringExtra("bgImgUrl");
	}

	@Override
	public void initViews() {
		// Must run first, because the bindRecord call at the end of this method reads growthRecord
		// and backgroundUrl.
		loadIntentExtras();
		lastButton = (Button) findViewById(R.id.btn_last);
		nextButton = (Button) findViewById(R.id.btn_next);
		moodImage = (ImageView) findViewById(R.id.iv_mood);
		weatherImage = (ImageView) findViewById(R.id.iv_weather);
		titleText = (TextView) findViewById(R.id.tv_title);
		contentText = (TextView) findViewById(R.id.tv_content);
		dateText = (TextView) findViewById(R.id.tv_date);
		weekText = (TextView) findViewById(R.id.tv_week);
		mediaGrid = (LinearGrid) findViewById(R.id.iv_content);
		mediaGrid.setmBackgroundColor(Color.parseColor("#ffFEFEF4"));
		mediaGrid.setItemBackgroundColor(Color.parseColor("#ffFEFEF4"));
		rootLayout = (LinearLayout) findViewById(R.id.ll_root);
		
		TitleBarUtil.setTitleSpannable(activity,buildTitleSpan(" 日记"));
		
		View deleteBtn = TitleBarUtil.setRightButton(activity,R.drawable.delete_white);
		deleteBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogUtil.showStyledDialog(context, "确定删除日志", "确定", "取消",
						true, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Deletes whichever record is bound when the user confirms, which
								// after navigation is not necessarily the one the screen opened
								// with.
								if (growthRecord != null) {
									deleteRecord(growthRecord.getId());
								}
							}
						}, "bbsgsc");
			}
		});
		
		View backBtn = TitleBarUtil.setLeftButton(activity,R.drawable.back_btn);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		// The disk cache, memory cache and task set are built before bindRecord below, because
		// bindRecord may reach setBackground, which uses all three.
		bitmapLoader = new DiskCache(context);
		this.runningTasks = new HashSet<BitmapLoadTask>();
		
		// The cache limit is one eighth of the maximum heap in bytes. sizeOf counts each entry by
		// its bitmap's byte count, so the limit caps the total pixel memory held.
		final int memClass = (int) Runtime.getRuntime().maxMemory() / 8;
		bitmapCache = new LruCache<String, Bitmap>(memClass) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return byteSize(key, value);
			}

			protected int byteSize(String key, Bitmap bitmap) {
				return bitmap.getByteCount();
			}
		};
		
		bgImage = (ImageView) findViewById(R.id.iv_grow_record_history_bg_img);
		if(this.growthRecord != null) {
			bindRecord(this.growthRecord);
		}
	}
	

	@Override
	public void onBackPressed() {
		
		// The result is set only when something was deleted, so a caller sees no "deldats" extra
		// after plain browsing.
		if(!this.deletedDates.isEmpty()) {
			Intent intent = new Intent();
			intent.putStringArrayListExtra("deldats", this.deletedDates);
			this.setResult(Activity.RESULT_OK, intent);
		}
		
		GrowthRecordHistoryActivity.this.finish();
	}
	
	private void bindRecord(GrowthRecord record) {
		GrowthRecordAdapter.setMoodIcon(moodImage, record.getMood());
		GrowthRecordAdapter.setWeatherIcon(weatherImage, record.getWeather());
		titleText.setText(record.getTitle());
		contentText.setText(record.getContent());
		// Keeps the first 11 characters, the date plus its trailing space. For example,
		// "2017-03-05 10:00:00" shows as "2017-03-05 ". Shorter strings would make subSequence
		// throw.
		dateText.setText(record.getRecoredate().subSequence(0, "2017-01-01 ".length()));
		weekText.setText(DateUtil.getWeekdayName(record.getRecoredate()));
		
		if(record.getUrlimages() != null) {
			mediaGrid.setMedia(record.getUrlimages());
		}else {
			mediaGrid.setMedia("");
		}
		
		mediaGrid.loadImages();
		
		// Background priority is the record's own image, then the URL from the intent, then the
		// bundled drawable.
		if(!record.getBackgroudimag().isEmpty()) {
			setBackground(record.getBackgroudimag());
		}else {
			if(this.backgroundUrl != null && !this.backgroundUrl.isEmpty()) {
				setBackground(this.backgroundUrl);
			}else {
				bgImage.setImageResource(R.drawable.bg_daily_record_2);
			}
		}
	}

	@Override
	public void initData() {
		lastButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		
	}

	@Override
	protected void onDestroy() {
		// Cancels pending downloads so none posts a bitmap to this activity after it is gone.
		for (BitmapLoadTask task : runningTasks) {
			task.cancel(true);
		}
		runningTasks.clear();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_last:
			direction = -1;
			queryRecords(direction);
			break;
		case R.id.btn_next:
			direction = 1;
			queryRecords(direction);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 
	 * @param dateDirect 要查询的日记的方向, 1-->查询日记日期镀锡growthRecord.recoredate之后的最近日记，-1-->查询growthRecord.recoredate之前的最近日记
	 */
	private void queryRecords(int dateDirect) {
		
		if (growthRecord == null) {
			return;
		}
		String from = "", to = "";
		if(dateDirect == -1) {
			String refdate = growthRecord.getRecoredate();
			to = shiftDate(refdate, -1);
		}else {
			String refdate = growthRecord.getRecoredate();
			from = shiftDate(refdate, 1);
		}
		
		JSONObject jsonObject = buildQueryParams(from, to);
		final String params = jsonObject.toString();
		
		InitAsyncHttp.post(new com.loopj.android.http.AsyncHttpClient(), context, "/bbrecord/queryOfCurrStaff", params,
				new MyAsyncHttpResponseHandler(context, "/bbrecord/queryOfCurrStaff", params) {

					@Override
					public void onStart() {
						super.onStart();
						AppLogger.debug("onSuccessesss", "请求成功xxxxxxxx：");

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						super.onFailure(statusCode, headers, responseBody, error);
						
						// If the base handler parsed an error result, its data string is used.
						// Otherwise null goes on, which fails to parse and is treated as no
						// record.
						if(getApiCallResult() != null) {
							 handleResult(getApiCallResult());
						}else {
							handleQueryResult(null);
						}
					}

					@Override
					public void onFinish() {
						super.onFinish();
					}

					@Override
					public void onSuccess(int statusCode,
							Header[] headers, byte[] responseBody) {
						super.onSuccess(statusCode, headers, responseBody);
						String responce = new String(responseBody);
						AppLogger.debug("GrowthRecordHistoryActivity", "Success" + responce);
						if (TextTool.isNotEmpty(responce)) {
							ApiCallResult<Object> callResult = ApiManagerUtil.getCommonApiResult(context, responce);
							// Only a successful API result is passed on. A failed one shows
							// nothing here and leaves the current entry on screen.
							if(callResult.isSuccess()) {
								DialogManager.showTipAndDismiss(callResult.getMsg());
								handleResult(callResult);
							}
						} else {
							AppLogger.error("GrowthRecordHistoryActivity", "resqonce is null");
							DialogManager.dismissCurrent();
						}
					}

					private void handleResult(ApiCallResult<Object> callResult) {
						handleQueryResult(callResult.getDataString());
					}
					
				});
	}
	
	/**
	 * 获取创建日记的相对时间
	 * 
	 * @param refdate 参考时间
	 * @param shift 时间增量
	 */
	private String shiftDate(String refdate, int shift) {
		Date desDate = DateUtil.parseDateWithPattern(refdate, DateUtil.dateTimePattern);
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(desDate);
		calendar.add(Calendar.SECOND, shift);
		String time = DateUtil.formatDate(calendar.getTime(), DateUtil.dateTimePattern);
		
		return time;
	}
	
	/**
	 * Requests page 1 with a page size of 1, so at most one entry comes back. babyid is added only
	 * when a current baby is known, and any JSON exception is swallowed, so the object returned
	 * holds whatever was put before it.
	 */
	private JSONObject buildQueryParams(String from, String to) {
		MyBabyExt currentBabyExt = MainFragment.getCurrentBaby(context);
		User user = PrefsUtil.getUser(context);
		JSONObject jsonObject = new JSONObject();
		JSONArray recodeDate = new JSONArray();
		try {
			jsonObject.put("pageSize", 1);
			jsonObject.put("currentPage", 1);
			if (currentBabyExt != null && currentBabyExt.getBaby() != null) {
				jsonObject.put("babyid",
						currentBabyExt.getBaby().getId());
			}

			jsonObject.put("staffid", user.getUserInfo().getId());
			recodeDate.put(from);
			recodeDate.put(to);
			jsonObject.put("recoredate", recodeDate);
			
		} catch (Exception e) {
		}
		
		return jsonObject;
	}
	
	
	/**
	 * Each element of the response's "data" array is read by Gson as a GrowthRecord. Any parse
	 * failure is printed and leaves the list empty, so it is handled as "no entry".
	 */
	private void handleQueryResult(String resqonce) {
		List<GrowthRecord> records = new ArrayList<GrowthRecord>();
		records.clear();
		try {
			JSONObject jsonObject = new JSONObject(resqonce);
			JSONArray data = new JSONArray(jsonObject.getString("data"));
			for (int i = 0; i < data.length(); i++) {
				String json = data.optString(i);
				com.google.gson.Gson gson = new com.google.gson.Gson();
				GrowthRecord record = gson.fromJson(json, new com.google.gson.reflect.TypeToken<GrowthRecord>() {
				}.getType());
				records.add(record);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		if(records.size() == 0) {
			// Going forward with nothing found shows a toast. If a delete happened, the handler
			// message 1 then asks for the previous entry instead.
			if(this.direction == 1) {
				DialogUtil.showToastWithDuration(context, "没有下一篇");
				if(this.deleted) {
					handler.sendEmptyMessage(1);
				}
			}else {
				if(this.deleted) {
					this.onBackPressed();
				}else {
					DialogUtil.showToastWithDuration(context, "没有上一篇");
				}
			}
		}else {
			// The grid is cleared before bindRecord so the old entry's media is not kept when the
			// new record is bound.
			this.mediaGrid.setMedia("");
			this.growthRecord = records.get(0);
			bindRecord(this.growthRecord);
		}
	}
	
	/**
	 * The request body is Gson JSON holding the record id and the stored user's staff id.
	 */
	private void deleteRecord(final String id) {

		
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("id", id);
		paramsMap.put("staffid", PrefsUtil.getUser(context).getUserInfo().getId());
		com.google.gson.Gson gson = new com.google.gson.Gson();
		String paramsJsonString = gson.toJson(paramsMap);
		final String params = paramsJsonString;
		InitAsyncHttp.post(new com.loopj.android.http.AsyncHttpClient(), context,
				"/bbrecord/delete", params,
				new MyAsyncHttpResponseHandler(context, "/bbrecord/delete", params) {

					@Override
					public void onStart() {
						super.onStart();
						AppLogger.debug("onSuccessesss", "请求成功xxxxxxxx：");

					}

					@Override
					public void onSuccess(int statusCode,
							Header[] headers, byte[] responseBody) {
						super.onSuccess(statusCode, headers, responseBody);
						String responce = new String(responseBody);
						AppLogger.debug("GrowthRecordHistoryActivity", "Success" + responce);
						if (TextTool.isNotEmpty(responce)) {
							ApiCallResult<Object> callResult = ApiManagerUtil.getCommonApiResult(context, responce);
							if(callResult.isSuccess()) {
								// On success the id is recorded, the flag is set and the activity
								// finishes at once with the updated list as its result.
								GrowthRecordHistoryActivity.this.deletedDates.add(id);
								GrowthRecordHistoryActivity.this.deleted = true;
								Intent intent = new Intent();
								// Like onBackPressed, this result carries the deleted ids as a
								// string list under "deldats".
								intent.putStringArrayListExtra("deldats", GrowthRecordHistoryActivity.this.deletedDates);
								GrowthRecordHistoryActivity.this.setResult(Activity.RESULT_OK, intent);
								GrowthRecordHistoryActivity.this.finish();
							}
						} else {
							AppLogger.error("GrowthRecordHistoryActivity", "resqonce is null");
							DialogManager.dismissCurrent();
						}
					}
				});
	}
	
	private void setBackground(String url) {
		Bitmap b = loadBackground(url);
		if (b != null) {
			bgImage.setImageBitmap(b);
		} else {
			loadBackground(url);
		}
	}

	/**
	 * Keeps the first bitmap stored for a URL, so a later download for the same key does not
	 * replace it.
	 */
	public void cacheBitmap(String url, Bitmap b) {
		if (getCachedBitmap(url) == null) {
			bitmapCache.put(url, b);
		}
	}

	public Bitmap getCachedBitmap(String url) {
		return bitmapCache.get(url);
	}

	/**
	 * A URL starting with "{{{" is cut after the first "}}}" before lookup. For example,
	 * "{{{x}}}a.jpg" looks up "a.jpg". A memory miss falls back to the disk cache.
	 */
	private Bitmap findBitmap(String url) {
		Bitmap b = null;
		if (url.startsWith("{{{")) {
			url = url.substring(url.indexOf("}}}") + 3);
			b = getCachedBitmap(url);
		} else {
			b = getCachedBitmap(url);
		}

		if (b == null) {
			b = bitmapLoader.load(url, context);
		}
		return b;
	}

	/**
	 * Sets the image right away when it is cached. Otherwise it returns null and starts a tracked
	 * download task that sets the image later.
	 */
	private Bitmap loadBackground(String url) {
		Bitmap b = findBitmap(url);
		if (b != null) {
			if(bgImage != null && b != null)
				bgImage.setImageBitmap(b);
		} else {
			BitmapLoadTask task = new BitmapLoadTask();
			this.runningTasks.add(task);
			task.execute(url);
		}
		return b;
	}
	
	
	private SpannableStringBuilder buildTitleSpan(String title) {
		SpannableStringBuilder ssb = new SpannableStringBuilder();
		String penIcon = "笔图";
		ssb.append(penIcon);
		Drawable imgDraw = context.getResources().getDrawable(R.drawable.baby_time_pen);
		imgDraw.setBounds(0, 0, imgDraw.getMinimumWidth(), imgDraw.getMinimumHeight());
		ssb.setSpan(new VerticalCenterImageSpan(imgDraw), 0, penIcon.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		int start = ssb.length();
		ssb.append(title);
		ssb.setSpan(new TextAppearanceSpan(context,R.style.TitleTV), start, start + title.length(),
				Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		
		return ssb;
	}
	
	
	/**
	 * Runs the download off the main thread. onPostExecute runs on the main thread, as does
	 * loadBackground's add, so runningTasks is only changed from one thread.
	 */
	class BitmapLoadTask extends AsyncTask<String, Void, Bitmap> {
		private String url;
		@Override
		protected Bitmap doInBackground(String... params) {
			return downloadBitmap(params);
		}
		
		@Override
		protected void onPostExecute(Bitmap result) {
			showBitmap(result);
		}

		/**
		 * The download uses the address as given, including any "{{{...}}}" prefix, while the
		 * memory-cache key has that prefix removed so it matches the key findBitmap looks up.
		 */
		protected Bitmap downloadBitmap(String... params) {
			this.url = params[0];
			Bitmap bitmap = null;

			String url2 = params[0];
			AppLogger.debug("AdapterMonMain", "url:" + url2 + " imageUrl:" + url);
			// Addresses that do not start with "http:" or "https:" are treated as file paths and are fetched
			// from the download endpoint.
			if (url2.startsWith("http:") || url2.startsWith("https:")) {
				bitmap = BitmapLoader.downloadUserBitmap(url2, context);
			} else {
				String trueUrl = "http://cloud.example:8081/file/down/" + url2;
				bitmap = BitmapLoader.downloadUserBitmap(trueUrl, context);
			}

			if (bitmap != null) {
				cacheBitmap(url2.startsWith("{{{") ? url2.substring(url2.indexOf("}}}") + 3) : url2, bitmap);
			}
			return bitmap;
		}

		/**
		 * The disk save uses the same stripped key as the memory cache. It happens only when a
		 * bitmap arrived and the view exists, and the task removes itself from runningTasks in
		 * every case.
		 */
		protected void showBitmap(Bitmap b) {
			super.onPostExecute(b);

			if (bgImage != null && b != null) {
				bgImage.setImageBitmap(b);
				String url2 = url;
				if (url2.startsWith("{{{")) {
					url2 = url2.substring(url2.indexOf("}}}") + 3);
				}

				bitmapLoader.save(url2, b);
			}
			runningTasks.remove(this);
		}
	}
	
	/**
	 * Message 0 queries the next entry and message 1 queries the previous one. Each sets direction
	 * first so the empty-result branch in handleQueryResult matches the query.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				direction = 1;
				queryRecords(direction);
				break;
			case 1:
				direction = -1;
				queryRecords(direction);
			default:
				break;
			}
		}
	};
	
}
