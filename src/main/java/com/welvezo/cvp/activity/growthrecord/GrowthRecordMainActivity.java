/*
 * Shows the selected baby's growth records for the current day in a list, under a header that
 * shows the baby's avatar, name, age and a background picture. initViews wires the header, the
 * list and the pickers, then starts two asynchronous posts: one fills grbi with the background
 * image set, the other fills the shared records list that the adapter renders. Choosing a baby in
 * the popup updates selectedIndex, now and childId, saves the choice in preferences and reloads
 * the records. Results from the write screen (request 0) either reload the records, and results
 * from the history screens (request 1) remove deleted entries. A header picture from PicturePicker
 * is uploaded, and handler applies the URL the server returns.
 */
package com.welvezo.cvp.activity.growthrecord;

import cz.msebera.android.httpclient.Header;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welvezo.cvp.BackgroundUpdateTool;
import com.welvezo.cvp.BaseActivity;
import com.welvezo.cvp.MainFragment;
import com.welvezo.cvp.R;
import com.welvezo.cvp.activity.profile.BabySettingActivity;
import com.welvezo.cvp.activity.profile.WebViewFeedBackActivity;
import com.welvezo.cvp.adapter.GrowthRecordAdapter;
import com.welvezo.cvp.entity.ApiCallResult;
import com.welvezo.cvp.entity.ApptResultInfoModel;
import com.welvezo.cvp.entity.Baby;
import com.welvezo.cvp.entity.GrowthRecord;
import com.welvezo.cvp.entity.GrowthRecordBgImage;
import com.welvezo.cvp.entity.GrowthRecordBgImgUrl;
import com.welvezo.cvp.entity.MyBabyExt;
import com.welvezo.cvp.entity.User;
import com.welvezo.cvp.entity.VaccControl;
import com.welvezo.cvp.manager.ApiManagerUtil;
import com.welvezo.cvp.util.AppLogger;
import com.welvezo.cvp.util.DateUtil;
import com.welvezo.cvp.util.DateUtil2;
import com.welvezo.cvp.util.PrefsUtil;
import com.welvezo.cvp.util.TextTool;
import com.welvezo.cvp.util.TitleBarUtil;
import com.welvezo.cvp.util.asynchttp.InitAsyncHttp;
import com.welvezo.cvp.util.asynchttp.MyAsyncHttpResponseHandler;
import com.welvezo.cvp.util.asynchttp.UploadTaskUtil;
import com.welvezo.cvp.util.image.PicturePicker;
import com.welvezo.cvp.util.image.PicturePopupWindow;
import com.welvezo.cvp.widget.DialogManager;
import com.welvezo.cvp.widget.FriendGroupLayout;
import com.welvezo.cvp.widget.WishPopWindow3;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GrowthRecordMainActivity extends BaseActivity implements
		View.OnClickListener {

	private static String TAG = "GrowthRecordMainActivity";
	private LinearLayout dailyLayout;
	private LinearLayout growLayout;
	private LinearLayout historyLayout;
	private ListView listView;
	private List<GrowthRecord> records;

	public static boolean isRefresh = false;

	private WishPopWindow3 babyPopup;

	private FriendGroupLayout backgroundLayout;
	private PicturePopupWindow picturePopup;
	/**
	 * Index into babyList, saved under the "curBaby" preference; positions chosen in the popup
	 * over bNames are used directly as indexes into babyList.
	 */
	private int selectedIndex = 0;

	private GrowthRecordAdapter adapter;

	private static int REQUEST_CODE = 1;
	// 宝宝
	private ArrayList<MyBabyExt> babyList;
	/**
	 * Stays null until initBabyList finds at least one baby; refreshBabyHeader and getAgeInDays
	 * dereference it without a check.
	 */
	private MyBabyExt now = null;
	private List<ApptResultInfoModel> apptList = new ArrayList<ApptResultInfoModel>();
	private VaccControl cd = new VaccControl();
	/**
	 * Holds "0" until a baby is selected; loadRecords reads the baby id through
	 * MainFragment.getCurrentBaby, not through this field.
	 */
	private String childId = "0";
	private String today = "";

	private boolean isLoading = false;
	private List<String> bNames = new ArrayList<String>();
	private PicturePicker picturePicker;
	/**
	 * Starts as an empty instance and is replaced when parseBackgroundImg succeeds; it is passed
	 * to the write and history screens and is consulted on item clicks.
	 */
	private GrowthRecordBgImage grbi = new GrowthRecordBgImage();

	@Override
	public int getLayoutId() {
		return R.layout.activity_growth_main;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The picker gets the first chance to consume the result; when it does, the header shows
		// the new bitmap at once, and the upload response arrives later in handler as case 1000.
		if ((picturePicker != null)
				&& picturePicker.onActivityResult(requestCode, resultCode, data,
						context)) {

			backgroundLayout.setBackgroudImage(picturePicker.bitmap);
			UploadTaskUtil.uploadPic(picturePicker.photoPath, handler, context);
		} else {
			if (resultCode == Activity.RESULT_OK) {
				// Request 0 comes from the write screen opened by ll_daily; request 1 comes from
				// the record detail screen or the history list.
				if (requestCode == 0) {
					// 添加成功，刷新页面
					loadRecords();
				} else if (requestCode == 1) {
					// 浏览回来，刷新数据，删除了的需要移除掉
					ArrayList<String> deldats = data
							.getStringArrayListExtra("deldats");
					for (String id : deldats) {
						removeRecordById(id);
					}
					if (adapter.getCount() > 0) {
						listView.setVisibility(View.VISIBLE);
					} else {
						listView.setVisibility(View.GONE);
					}
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * Created without a Looper, so it runs on the thread that built the activity. Case 1000 reads
	 * the first URL in the "files" array of the upload response and passes it to
	 * BackgroundUpdateTool. A JSON error is only printed, and the bitmap is applied again either
	 * way.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1000: {
				DialogManager.dismissCurrent();
				String resp = (String) msg.obj;

				AppLogger.info(TAG, resp);

				if (TextTool.isNotEmpty(resp)) {
					ApiCallResult<Object> res = ApiManagerUtil
							.getCommonApiResult(context, resp);
					if (res.isSuccess()) {
						DialogManager.showTipAndDismiss(res.getMsg());
						JSONObject data;
						try {

							data = new JSONObject(res.getDataString());
							JSONArray fs = data.getJSONArray("files");
							// An empty "files" array throws a JSONException here, which the catch
							// below handles.
							String url = fs.getString(0);
							BackgroundUpdateTool.updateBackground(url, context,
									1, null);

						} catch (JSONException e) {
							e.printStackTrace();
						}
						backgroundLayout.setBackgroudImage(picturePicker.bitmap);
					} else {
						DialogManager.dismissCurrent();
					}
				} else {
					DialogManager.dismissCurrent();
				}
				break;
			}
			}
		}
	};

	private void removeRecordById(String id) {
		// Scans from the end and stops at the first match, so when ids repeat only the last
		// matching record is removed; an id that is not found leaves the list unchanged.
		for (int i = records.size() - 1; i >= 0; --i) {
			if (records.get(i).getId().equals(id)) {
				records.remove(i);
				break;
			}
		}
	}

	@Override
	public void initViews() {
		babyList = new ArrayList<MyBabyExt>();

		TitleBarUtil.setTitle(activity, "成长记录");
		TitleBarUtil.setLeftImageButton(activity, R.drawable.title_back)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 返回
						finish();
					}
				});

		dailyLayout = (LinearLayout) findViewById(R.id.ll_daily);
		listView = (ListView) findViewById(R.id.lv_one_viewpager);

		backgroundLayout = (FriendGroupLayout) findViewById(R.id.fgl_backgroup);

		growLayout = (LinearLayout) findViewById(R.id.ll_grow);
		historyLayout = (LinearLayout) findViewById(R.id.ll_history);

		// Names are filled before initBabyList so that the picker labels and babyList stay
		// index-aligned.
		MainFragment.syncBabyNames(bNames, this);
		initBabyList();

		// The adapter keeps this same list instance, so parseRecords and removeRecordById change
		// it in place and only notifyDataSetChanged is needed afterwards.
		records = new ArrayList<GrowthRecord>();
		listView.setDivider(null);
		adapter = new GrowthRecordAdapter(context, records);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent it = new Intent(context,
						GrowthRecordHistoryActivity.class);
				it.putExtra("growthRecord", records.get(position));
				// 判断选择的背景图片的地址是否存在，
				// 如果图片地址为空（为系统默认的背景图片），就取背景图片列表的第一张图片，此时应该为系统默认的背景图片
				// 如果图片的地址在服务器找不到了，那么还是系统默认的背景图片，
				// 如果图片的地址一切正常，返回该图片的地址
				if (grbi.getBgImgUrl().size() > 0) {
					String imgurl = "";
					if (records.get(position).getBackgroudimag() == null
							|| records.get(position).getBackgroudimag()
									.isEmpty()) {
						it.putExtra("bgImgUrl", grbi.getBgImgUrl().get(0).getUrl());
					} else {
						// The loop keeps the last equal URL, so a match always yields the record's
						// own URL.
						for (int i = 0; i < grbi.getBgImgUrl().size(); i++) {
							if (records.get(position).getBackgroudimag()
									.equals(grbi.getBgImgUrl().get(i).getUrl())) {
								imgurl = grbi.getBgImgUrl().get(i).getUrl();
							}
						}
						if (imgurl.isEmpty()) {
							it.putExtra("bgImgUrl", grbi.getBgImgUrl().get(0).getUrl());
						} else {
							it.putExtra("bgImgUrl", imgurl);
						}
					}
				} else {
					// 服务端没有背景图片
					it.putExtra("bgImgUrl", "");
				}
				// Request code 1 makes onActivityResult remove any records deleted on the detail
				// screen.
				startActivityForResult(it, 1);
			}
		});

		backgroundLayout.refreshImages();
		backgroundLayout.setListenerAvatar(new FriendGroupLayout.AvatarListener() {
			@Override
			public void onAvatarClick() {

				showBabyPicker();
			}
		});
		backgroundLayout.setListenerBackgroud(new FriendGroupLayout.BackgroundListener() {
			@Override
			public void onBackgroundClick() {

				// The picker and popup are created on the first background tap and reused on later
				// taps.
				if (picturePicker == null)
					picturePicker = new PicturePicker(activity, 800);

				if (picturePopup == null)
					picturePopup = new PicturePopupWindow(activity,
							picturePicker.clickListener);

				picturePicker.setPopup(picturePopup);
				picturePopup.showAtLocation(
						(View) activity.findViewById(R.id.ll_root),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});

		// Both posts are asynchronous and may finish in either order; grbi keeps its initial value
		// until the background response has been parsed.
		loadBackgroundImg();

		loadRecords();

	}

	private void showBabyPicker() {
		if (babyPopup == null) {
			babyPopup = new WishPopWindow3();
			babyPopup.setShowAddButton(false);
		}

		// The popup preselects the saved preference rather than the selectedIndex field.
		int savedIndex = PrefsUtil.getIntOrZero(context, "curBaby");
		babyPopup.setSelectedIndex(savedIndex);

		babyPopup.setItems(context, bNames,
				new WishPopWindow3.OnItemSelectListener() {
					@Override
					public void onItemSelected(int position) {
						// selectBaby reads the selectedIndex field, so the field must be assigned
						// before the call.
						selectedIndex = position;
						selectBaby(selectedIndex);
						// Saving the index lets initBabyList and later popups restore this choice.
						PrefsUtil.putInt(context, "curBaby", selectedIndex);
						PrefsUtil.putBoolean(context, "babyChange", true);

						childId = now.getBaby().getId();

						refreshBabyHeader();
						loadRecords();

					}
				}, null);

		babyPopup.setTitle("请选择宝宝");
		babyPopup.show(getSupportFragmentManager(), "pop");
	}

	/**
	 * 初始化宝宝列表
	 */
	private void initBabyList() {
		// The list is cleared before refilling, so repeated calls do not duplicate babies.
		if (babyList == null)
			babyList = new ArrayList<MyBabyExt>();
		babyList.clear();

		MainFragment.refillBabyList(context, babyList);

		if (!babyList.isEmpty()) {
			int savedIndex = PrefsUtil.getIntOrZero(context, "curBaby");
			// A saved index beyond the list falls back to 0 (for example, 3 with two babies). With
			// no babies, now stays null and no header is drawn.
			selectedIndex = savedIndex >= babyList.size() ? 0 : savedIndex;
			selectBaby(selectedIndex);
		}
	}

	private void selectBaby(int i) {
		// Any failure (an index out of range, a null baby) is only logged; fields assigned before
		// the failure keep their new values.
		try {
			now = babyList.get(selectedIndex);
			childId = now.getBaby().getId();
			AppLogger.info(TAG, "getbaby--mPosition:" + selectedIndex
					+ " childId:" + childId);
			refreshBabyHeader();
		} catch (Exception e) {
			AppLogger.info(TAG, "childId解析错误");

		}
	}

	private void refreshBabyHeader() {
		String urlAvatar = null;

		// The avatar URL is used only when getFgReal is 1; otherwise it stays null and the header
		// falls back to the gender default, the girl image for "2" and the boy image for any other
		// value.
		if (now.getFgReal() == 1) {
			urlAvatar = now.getBaby().getImageUrl();
		}

		if (now.getBaby().getGender().equals("2"))
			backgroundLayout.setDefaultAvatar(R.drawable.baby_girl);
		else
			backgroundLayout.setDefaultAvatar(R.drawable.baby_boy);

		// The background comes from the stored user's info, not from grbi.
		backgroundLayout.setUrlBackgroupd(PrefsUtil.getUser(context)
				.getUserInfo().getBabyBackgroud());

		backgroundLayout.setUrlAvatar(urlAvatar);

		backgroundLayout.setName(now.getBaby().getName());
		backgroundLayout.setAge(BabySettingActivity.formatAge(now.getBaby()
				.getBirthDate()));
		// Called last so the header redraws with every value set above.
		backgroundLayout.refreshImages();
	}

	@Override
	public void initData() {
		dailyLayout.setOnClickListener(this);
		growLayout.setOnClickListener(this);
		historyLayout.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		Intent it = null;
		switch (v.getId()) {
		case R.id.ll_daily:
			it = new Intent(context, GrowthRecordWriteActivity.class);
			it.putExtra("bgImage", grbi);
			AppLogger.error(TAG, "bgImage = " + grbi.toString());
			startActivityForResult(it, 0);
			break;
		case R.id.ll_grow:

			it = new Intent(context, WebViewFeedBackActivity.class);
			it.putExtra("title", "成长指标");
			// The age parameter is formatted as years-months-days by formatAgeDays.
			it.putExtra("url",
					"http://growth.example:8081/fit-integration/app-web/indicators_v2.html?age="
							+ formatAgeDays(getAgeInDays()));

			startActivity(it);
			break;
		case R.id.ll_history:
			it = new Intent(context, GrowthRecordHistoryListActivity.class);
			it.putExtra("bgImage", grbi);
			startActivityForResult(it, 1);
			break;
		default:
			break;
		}
	}

	private void loadRecords() {

		// The same body string goes to both the post and the handler.
		String jsonParams = buildQueryJson().toString();

		InitAsyncHttp.post(new com.loopj.android.http.AsyncHttpClient(), context,
				"/bbrecord/queryOfCurrStaff", jsonParams,
				new MyAsyncHttpResponseHandler(context,
						"/bbrecord/queryOfCurrStaff", jsonParams) {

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
						// The handler may still hold a parsed result after an HTTP failure, and
						// that result is bound like a success. Otherwise records are cleared and
						// the list is hidden.
						if (getApiCallResult() != null) {

							bindResult(getApiCallResult());
						} else {
							parseRecords(null);
							if (adapter.getCount() > 0) {
								listView.setVisibility(View.VISIBLE);
							} else {
								listView.setVisibility(View.GONE);
							}
							adapter.notifyDataSetChanged();
						}

					}

					@Override
					public void onFinish() {
						super.onFinish();
						isLoading = false;
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] resqonce) {
						super.onSuccess(statusCode, headers, resqonce);
						String res = new String(resqonce);

						AppLogger.info(TAG, "Success" + res);
						if (TextTool.isNotEmpty(res)) {
							ApiCallResult<Object> resu = ApiManagerUtil
									.getCommonApiResult(context, res);
							// A result that is not a success leaves the current records and list
							// untouched.
							if (resu.isSuccess()) {
								DialogManager
										.showTipAndDismiss(resu.getMsg());
								bindResult(resu);
							}
						} else {
							AppLogger.error(TAG, "resqonce is null");
							DialogManager.dismissCurrent();
						}
					}

					private void bindResult(ApiCallResult<Object> resu) {
						parseRecords(resu.getDataString());
						if (adapter.getCount() > 0) {
							listView.setVisibility(View.VISIBLE);
						} else {
							listView.setVisibility(View.GONE);
						}
						adapter.notifyDataSetChanged();
					}

				});

	}

	private JSONObject buildQueryJson() {
		MyBabyExt baby = MainFragment.getCurrentBaby(context);
		User user = PrefsUtil.getUser(context);
		JSONObject json = new JSONObject();
		JSONArray js = new JSONArray();
		try {
			json.put("babyid", baby.getBaby().getId());
			json.put("staffid", user.getUserInfo().getId());
			String currentdate = DateUtil.getNowDateTime();

			// The literal is used only for its length of 11 characters: the date and the space of
			// the current date-time are kept and 00:00:00 is appended, so the range runs from
			// midnight to now.
			js.put(currentdate.substring(0, "2017-01-01 ".length()) + "00:00:00");

			js.put(currentdate);

			json.put("recoredate", js);
		} catch (Exception e) {
		}

		return json;
	}

	// 解析成长记录
	private void parseRecords(String result) {

		// Clearing first means a null result or a parse error leaves an empty list.
		records.clear();
		if (result != null) {
			JSONObject data;
			try {
				data = new JSONObject(result);
				// The "data" field is read as text and parsed again as an array, and each element
				// is mapped to a GrowthRecord by Gson.
				JSONArray recordArr = new JSONArray(data.getString("data"));

				for (int i = 0; i < recordArr.length(); i++) {
					String s = recordArr.optString(i);
					Gson g = new Gson();
					GrowthRecord tc = g.fromJson(s,
							new TypeToken<GrowthRecord>() {
							}.getType());
					records.add(tc);
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@SuppressLint("SimpleDateFormat")
	private int getAgeInDays() {
		Baby baby = now.getBaby();
		String nowdate = DateUtil.getNowDateTime();
		int days = 0;
		try {
			SimpleDateFormat format = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			Date bir = format.parse(baby.getBirthDate());
			Date nowe = format.parse(nowdate);
			days = DateUtil2.daysBetween(bir, nowe);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return days;

	}

	private String formatAgeDays(int days) {
		String str = "";
		// Months are taken as 30 days and years as 12 months. For example, 400 days gives 13
		// months, so the result is "1-1-10"; 365 days gives "1-0-5".
		int months = days / 30;
		int year = months / 12;
		str = year + "-" + (months % 12) + "-" + (days % 30);
		return str;
	}

	// 获取背景图片列表
	private void loadBackgroundImg() {

		// The post sends an empty body; failures are passed to the base handler only, so grbi
		// keeps its previous value.
		InitAsyncHttp.post(new com.loopj.android.http.AsyncHttpClient(), context, "/sysParam/getBackgroundImg",
				"", new MyAsyncHttpResponseHandler(context, "/sysParam/getBackgroundImg",
				"") {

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
								  byte[] resqonce) {
				super.onSuccess(statusCode, headers, resqonce);
				String res = new String(resqonce);

				AppLogger.info(TAG, "Success bgImg " + res);
				if (TextTool.isNotEmpty(res)) {
					ApiCallResult<Object> resu = ApiManagerUtil
							.getCommonApiResult(context, res);
					if (resu.isSuccess()) {
						DialogManager
								.showTipAndDismiss(resu.getMsg());
						bindResult(resu);
					}
				} else {
					AppLogger.error(TAG, "resqonce is null");
					DialogManager.dismissCurrent();
				}
			}

			private void bindResult(ApiCallResult<Object> resu) {
				parseBackgroundImg(resu.getDataString());
			}
		});
	}

	// 解析背景图片列表
	private void parseBackgroundImg(String result) {
		// The "data" object is mapped by Gson into a new grbi, replacing the previous one. Its
		// "paramMdesc" text is then parsed as an array of URL entries, which becomes grbi's URL
		// list. A JSON error after the Gson step leaves the new grbi without the rebuilt list.
		if (result != null) {
			JSONObject data;
			JSONObject growthRecordObj;
			try {
				data = new JSONObject(result);

				growthRecordObj = new JSONObject(data.getString("data"));

				Gson g = new Gson();
				grbi = g.fromJson(data.getString("data"),
						new TypeToken<GrowthRecordBgImage>() {
						}.getType());

				JSONArray imaArray = new JSONArray(
						growthRecordObj.getString("paramMdesc"));

				List<GrowthRecordBgImgUrl> grbilist = new ArrayList<GrowthRecordBgImgUrl>();

				for (int i = 0; i < imaArray.length(); i++) {
					String s = imaArray.optString(i);
					Gson gson = new Gson();
					GrowthRecordBgImgUrl bgUrlTemp = gson.fromJson(s,
							new TypeToken<GrowthRecordBgImgUrl>() {
							}.getType());
					// Only the first entry starts as chosen, so a fresh selection defaults to the
					// first image.
					if (i == 0) {
						bgUrlTemp.setChoose(true);
					} else {
						bgUrlTemp.setChoose(false);
					}
					grbilist.add(bgUrlTemp);
				}

				grbi.setBgImgUrl(grbilist);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
	}
}
