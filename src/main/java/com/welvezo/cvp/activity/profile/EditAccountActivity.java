/*
 * Shows and edits the signed-in user's profile: avatar, nickname, login name, phone, gender,
 * region and relative, all read from the user stored in preferences. initViews draws the avatar
 * and gender, and initData wires the listeners and fills the text fields. Taps toggle gender,
 * start picker activities whose results return through onActivityResult, or save. Saving posts
 * only the changed name, mobile and gender to /staff/updateEx, and a changed mobile sends the user
 * back to login. A newly picked avatar is uploaded, its returned URL is posted through
 * uploadAvatarUrl and the bumped version is persisted; finishWithResult hands name and image URL
 * back to the caller only after such an avatar change.
 */
package com.welvezo.cvp.activity.profile;

import cz.msebera.android.httpclient.Header;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.google.gson.Gson;
import com.welvezo.cvp.AppController;
import com.welvezo.cvp.BaseActivity;
import com.welvezo.cvp.R;
import com.welvezo.cvp.activity.iamdoctor.ByteLimitTextWatcher;
import com.welvezo.cvp.activity.login.LoginActivity;
import com.welvezo.cvp.activity.main.RegionProvinceActivity;
import com.welvezo.cvp.entity.ApiCallResult;
import com.welvezo.cvp.entity.RegionModel;
import com.welvezo.cvp.entity.User;
import com.welvezo.cvp.manager.ApiManagerUtil;
import com.welvezo.cvp.util.AppLogger;
import com.welvezo.cvp.util.AppUtil;
import com.welvezo.cvp.util.CvpPreferences;
import com.welvezo.cvp.util.ImageLoadUtil;
import com.welvezo.cvp.util.PrefsUtil;
import com.welvezo.cvp.util.ActivityTransitionUtil;
import com.welvezo.cvp.util.TextTool;
import com.welvezo.cvp.util.TitleBarUtil;
import com.welvezo.cvp.util.cache.BitmapLoader;
import com.welvezo.cvp.util.asynchttp.InitAsyncHttp;
import com.welvezo.cvp.util.asynchttp.MyAsyncHttpResponseHandler;
import com.welvezo.cvp.util.asynchttp.UploadTaskUtil;
import com.welvezo.cvp.util.image.PicturePicker;
import com.welvezo.cvp.util.image.PicturePopupWindow;
import com.welvezo.cvp.widget.DialogManager;
import com.welvezo.cvp.widget.DialogUtil;
import com.welvezo.cvp.widget.RoundImageView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人资料页面
 */
public class EditAccountActivity extends BaseActivity implements OnClickListener {
	/**
	 * Request codes matched in onActivityResult; any other request code is handed to the picture
	 * picker.
	 */
	public static int REQUEST_LOCATION = 15;
	public static int REQUEST_RELATIVE = 16;
	public static int REQUEST_PHONE = 17;
	/**
	 * Extra key under which EditInfoActivity reads its starting text.
	 */
	public static String EXTRA_PARAM = "param";

	private LinearLayout relativeLayout;
	private LinearLayout locationLayout;
	private LinearLayout phoneLayout;
	private Button saveButton;

	private TextView relativeText;
	private TextView locationText;
	private TextView phoneText;

	private TextView babyNameText;
	private EditText nicknameEdit;
	private EditText usernameEdit;

	private ImageView relativeIcon;
	private ImageView locationIcon;

	private LinearLayout babyGenderLayout;
	private RadioGroup genderGroup;
	private RadioButton maleRadio, femaleRadio;
	private AsyncHttpClient httpClient;
	private RoundImageView headImage;

	private User user;
	/**
	 * Last position returned for REQUEST_RELATIVE, sent back out as relPos; -1 before any has been
	 * returned.
	 */
	private int relativePos = -1;

	private Bitmap headBitmap = null;
	private PicturePopupWindow avatarPopup = null;
	private PicturePicker imagePicker = null;
	/**
	 * Set once a picked picture is accepted; finishWithResult only returns RESULT_OK with name and
	 * image URL when this is true.
	 */
	private boolean avatarChanged = false;
	private BitmapLoader imageLoader;

	@Override
	public int getLayoutId() {
		return R.layout.activity_edit_account;
	}

	@Override
	public void initViews() {
		// Client used by the profile save request; the avatar URL update and logout each create
		// their own client.
		httpClient = new AsyncHttpClient();
		TitleBarUtil.setTitle(activity, "我的信息");
		TitleBarUtil.setLeftImageButton(activity, R.drawable.title_back).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finishWithResult();
			}
		});
		// 关联信息Layout
		relativeLayout = (LinearLayout) findViewById(R.id.ll_edit_relative);
		locationLayout = (LinearLayout) findViewById(R.id.ll_edit_location);
		phoneLayout = (LinearLayout) findViewById(R.id.ll_edit_phone);
		saveButton = (Button) findViewById(R.id.btn_edit_save);

		relativeText = (TextView) findViewById(R.id.tv_edit_relative);
		locationText = (TextView) findViewById(R.id.tv_edit_location);
		phoneText = (TextView) findViewById(R.id.tv_edit_phone);
		relativeIcon = (ImageView) findViewById(R.id.iv_edit_relative);
		locationIcon = (ImageView) findViewById(R.id.iv_edit_location);
		headImage = (RoundImageView) findViewById(R.id.rv_edit_account);
		babyGenderLayout = (LinearLayout) findViewById(R.id.ll_baby_gender);
		genderGroup = (RadioGroup) findViewById(R.id.rg_baby_gender);
		maleRadio = (RadioButton) findViewById(R.id.rb_baby_male);
		femaleRadio = (RadioButton) findViewById(R.id.rb_baby_female);
		nicknameEdit = (EditText) findViewById(R.id.et_nickname);
		usernameEdit = (EditText) findViewById(R.id.et_username);
		babyNameText = (TextView) findViewById(R.id.tv_baby_name);

		// Every field below is read from this stored user, and successful saves write back into
		// the same object before persisting it.
		user = PrefsUtil.getUser(context);

		imageLoader = new BitmapLoader(context);
		// 显示大图
		AppController mApplication = (AppController) getApplication();
		// The application-wide bitmap is shown first, so the view has an image while the cached or
		// remote avatar is fetched.
		Bitmap bm = mApplication.bitmap;
		if (bm != null) {
			headImage.setImageBitmap(bm);
		}

		// 显示头像，同步方法。
		String headUrl = user.getUserInfo().getImageUrl();
		AppLogger.info("EditAccountActivity", "headUrl:" + headUrl);
		if (headUrl != null && !headUrl.isEmpty()) {
			// The cached copy is drawn synchronously, then replaced by the asynchronous result; a
			// null asynchronous result falls back to the gender default.
			Bitmap cacheBm = imageLoader.getBitmap(headUrl, context);
			AppLogger.info("EditAccountActivity", "bm:" + cacheBm);
			if (cacheBm != null) {
				headImage.setImageBitmap(cacheBm);
			}
			// 异步获取头像
			imageLoader.loadAsync(headUrl, new BitmapLoader.BitmapCallback() {
				@Override
				public void onBitmapLoaded(Bitmap bitmap, String imgUrl) {
					if (bitmap != null) {
						headImage.setImageBitmap(bitmap);
					} else {
						setDefaultHead();
					}
				}
			});
		} else {
			setDefaultHead();
		}
		// Gender "1" checks male; any other value, including "2", checks female. The checked
		// button gets white text and the other gets black.
		if (user.getUserInfo().getGender().equals("1")) {
			genderGroup.check(R.id.rb_baby_male);
			maleRadio.setTextColor(getResources().getColor(R.color.textWhite));
			femaleRadio.setTextColor(getResources().getColor(R.color.textBlack));
		} else {
			genderGroup.check(R.id.rb_baby_female);
			maleRadio.setTextColor(getResources().getColor(R.color.textBlack));
			femaleRadio.setTextColor(getResources().getColor(R.color.textWhite));
		}

	}

	private void setDefaultHead() {
		// Default avatar by gender code: "1" gives the male icon, anything else the female one.
		if (user.getUserInfo().getGender().equals("1")) {
			headImage.setImageResource(R.drawable.person_icon);
		} else {
			headImage.setImageResource(R.drawable.person_icon_woman);
		}
	}

	@Override
	public void initData() {
		relativeLayout.setOnClickListener(this);
		locationLayout.setOnClickListener(this);
		phoneLayout.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		headImage.setOnClickListener(this);
		babyGenderLayout.setOnClickListener(this);
		genderGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The avatar is only repainted with a gender default when the user has no image
				// URL, so toggling gender does not replace a loaded avatar.
				if (checkedId == R.id.rb_baby_male) {
					maleRadio.setTextColor(getResources().getColor(R.color.textWhite));
					femaleRadio.setTextColor(getResources().getColor(R.color.textBlack));
					if (user.getUserInfo().getImageUrl() == null || user.getUserInfo().getImageUrl().isEmpty()) {
						headImage.setImageResource(R.drawable.person_icon);
					}
				} else if (checkedId == R.id.rb_baby_female) {
					maleRadio.setTextColor(getResources().getColor(R.color.textBlack));
					femaleRadio.setTextColor(getResources().getColor(R.color.textWhite));

					if (user.getUserInfo().getImageUrl() == null || user.getUserInfo().getImageUrl().isEmpty()) {
						headImage.setImageResource(R.drawable.person_icon_woman);
					}
				}
			}
		});

		// The watcher is attached before setText, so the stored nickname is also seen by it, with
		// its limit of 20.
		nicknameEdit.addTextChangedListener(new ByteLimitTextWatcher(nicknameEdit, 20));
		nicknameEdit.setText(user.getUserInfo().getUserName());

		phoneText.setText(user.getUserInfo().getMobile());

		usernameEdit.addTextChangedListener(new ByteLimitTextWatcher(usernameEdit, 20));
		usernameEdit.setText(user.getUserInfo().getLoginName());
	}

	private void finishWithResult() {
		// 如果有改动
		if (avatarChanged) {
			// Without an avatar change no result is set, so the caller receives RESULT_CANCELED.
			Intent intent = new Intent();
			intent.putExtra("name", user.getUserInfo().getUserName());
			intent.putExtra("imgUrl", user.getUserInfo().getImageUrl());
			setResult(RESULT_OK, intent);
		}
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key goes through finishWithResult so an avatar change is still reported, then
		// the event is passed on to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishWithResult();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_LOCATION) {
			// 返回成功
			if (resultCode == 1) {
				// 选择城市后的处理
				RegionModel province = (RegionModel) data.getSerializableExtra("province");
				// The region picker signals success with result code 1; the text becomes the
				// province name, a space, then the city name.
				RegionModel city = (RegionModel) data.getSerializableExtra("city");
				locationText.setVisibility(View.VISIBLE);
				locationText.setText(province.getName() + " " + city.getName());
			}
		} else if (requestCode == REQUEST_RELATIVE) {
			// Any result code is accepted here as long as data is present; the position is 1-based,
			// as BabyRelativeActivity returns it.
			if (data != null) {
				AppLogger.error("EditAccountActivity", "start 20");
				Bundle bundle = data.getBundleExtra("Key");
				// Example: a returned Region of 2 reads index 1 of relative_pop_title, the second
				// entry, and the text is only shown when that entry is not empty.
				int position = bundle.getInt("Region");
				relativePos = position;
				AppLogger.error("EditAccountActivity", "" + position);
				if (TextTool.isNotEmpty(context.getResources().getStringArray(R.array.relative_pop_title)[position - 1])) {
					relativeText.setVisibility(View.VISIBLE);
					relativeText.setText(context.getResources().getStringArray(R.array.relative_pop_title)[position - 1]);
				}
			} else {
				AppLogger.error("EditAccountActivity", "LOCREQdata为空");
			}
		} else if (requestCode == REQUEST_PHONE) {
			// 获取到了新号码
			if (resultCode == RESULT_OK && data != null) {
				String newMobile = data.getStringExtra("newMobile");
				phoneText.setText(newMobile);
			}
		} else {
			// Any other request code belongs to the picture picker, which only exists after the
			// avatar has been tapped; results arriving before that are ignored.
			if (imagePicker != null && data != null) {
				// When the picker accepts the result, the preview is shown at once and the file at
				// photoPath is uploaded, with the reply delivered to uploadHandler.
				if (imagePicker.onActivityResult(requestCode, resultCode, data, context)) {
					headImage.setImageBitmap(imagePicker.bitmap);
					avatarChanged = true;
					// 上传图片
					UploadTaskUtil.uploadPic(imagePicker.photoPath, uploadHandler, context);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();

		switch (v.getId()) {
		case R.id.ll_baby_gender:
			// 切换性别
			if (genderGroup.getCheckedRadioButtonId() == R.id.rb_baby_male) {
				genderGroup.check(R.id.rb_baby_female);
			} else {
				genderGroup.check(R.id.rb_baby_male);
			}
			break;
		case R.id.ll_edit_relative:// 关联信息
			// Sends the last position returned for REQUEST_RELATIVE, or -1 before any.
			intent.putExtra("relPos", relativePos);
			intent.setClass(context, BabyRelativeActivity.class);
			startActivityForResult(intent, REQUEST_RELATIVE);
			break;
		case R.id.rv_edit_account:
			// Picker and popup are created on the first avatar tap and reused afterwards, which
			// also keeps the picker available for onActivityResult.
			if (imagePicker == null) {
				imagePicker = new PicturePicker(activity, 160);
			}
			if (avatarPopup == null) {
				avatarPopup = new PicturePopupWindow(activity, imagePicker.clickListener);
			}
			// 处理图片前必须给popup
			imagePicker.setPopup(avatarPopup);
			avatarPopup.showAtLocation((View) activity.findViewById(R.id.main_user_account), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.ll_edit_phone:
			intent.setClass(context, NewMobileAuthActivity.class);
			startActivityForResult(intent, REQUEST_PHONE);
			break;
		case R.id.ll_edit_location:
			intent.setClass(context, RegionProvinceActivity.class);
			startActivityForResult(intent, REQUEST_LOCATION);
			break;
		case R.id.btn_edit_save:
			String nickname = nicknameEdit.getText().toString().trim();
			String loginname = usernameEdit.getText().toString().trim();
			// Only the nickname is required; an empty trimmed nickname stops here with a toast.
			if (nickname.isEmpty()) {
				DialogUtil.showToastWithDuration(context, "请输入昵称");
				return;
			}
			saveProfile();
			// saveProfile returns before any network reply, so the transition is applied while the
			// request runs, or after finishWithResult when nothing changed.
			ActivityTransitionUtil.overridePageTransition(2, activity);
			break;
		default:
			break;
		}
	}

	// 上传用户信息
	private void saveProfile() {
		// Builds a partial update: id is always sent, and each of userName, mobile and gender only
		// when it differs from the stored user.
		String username = nicknameEdit.getText().toString().trim();
		Map<String, String> dataMap = new HashMap<String, String>();
		String mobile = phoneText.getText().toString().trim();
		// Gender codes: "1" for male by default, "2" when the female button is checked.
		String gen = "1";

		if (genderGroup.getCheckedRadioButtonId() == R.id.rb_baby_female) {
			gen = "2";
		}
		final String gender = gen;
		dataMap.put("id", user.getUserInfo().getId());
		// Counts unchanged fields out of three. Example: editing only the nickname gives ret 2 and
		// a body of id and userName; 3 means nothing to send, so the screen just closes.
		int ret = 0;
		if (!username.equals(user.getUserInfo().getUserName())) {
			dataMap.put("userName", username);
		} else {
			ret++;
		}
		if (!mobile.equals(user.getUserInfo().getMobile())) {
			dataMap.put("mobile", mobile);
		} else {
			ret++;
		}
		if (!gender.equals(user.getUserInfo().getGender())) {
			dataMap.put("gender", gender);

		} else {
			ret++;
		}
		// 没有改动
		if (ret == 3) {
			finishWithResult();
		} else {
			String saveText = new Gson().toJson(dataMap);
			InitAsyncHttp.post(httpClient, context, "/staff/updateEx", saveText, new MyAsyncHttpResponseHandler(context, "/staff/updateEx", saveText) {
				@Override
				public void onStart() {
					AppLogger.info("EditAccountActivity", "post is Starting");
					// The progress message is dismissed in onSuccess, whether the reply is empty
					// or not.
					DialogManager.showMessage(context, "修改中...");
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					AppLogger.info("EditAccountActivity", "Success" + new String(responseBody));
					String response = new String(responseBody);
					if (TextTool.isNotEmpty(response)) {
						ApiCallResult result = ApiManagerUtil.getCommonApiResult(context, response);
						DialogManager.dismissCurrent();
						if (result.isSuccess()) {
							DialogUtil.showToastWithDuration(context, "修改资料成功");
							// User自己更新
							if (mobile.equals(user.getUserInfo().getMobile())) {
								user.getUserInfo().setUserName(username);
								user.getUserInfo().setMobile(mobile);
								user.getUserInfo().setGender(gender);

								int n = new Integer(user.getUserInfo().getVersion()) + 1;
								user.getUserInfo().setVersion("" + n);
								PrefsUtil.putString(context, "user", AppUtil.toJson(user));
								Intent intent = new Intent();
								intent.putExtra("name", user.getUserInfo().getUserName());
								intent.putExtra("imgUrl", user.getUserInfo().getImageUrl());
								setResult(RESULT_OK, intent);
								finish();
							} else {
								AppController.finishAllActivity();
								Intent intent = new Intent(context, LoginActivity.class);
								context.startActivity(intent);
							}
							// Runs in both branches; in the mobile-changed branch the user object
							// was not updated, so Nick_Name keeps the old name.
							CvpPreferences.putString(context, "UserName", mobile);
							CvpPreferences.putString(context, "Nick_Name", user.getUserInfo().getUserName());
						}
					} else {
						AppLogger.error("EditAccountActivity", "resqonce is null");
						DialogManager.dismissCurrent();
					}
				}

			});
		}
	}

	/**
	 * Receives the avatar upload reply from UploadTaskUtil; only what 1000 is handled, with obj
	 * holding the raw response text.
	 */
	private Handler uploadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1000:
				DialogManager.dismissCurrent();
				String url = (String) msg.obj;
				AppLogger.info("EditAccountActivity", url);
				if (TextTool.isNotEmpty(url)) {
					ApiCallResult result = ApiManagerUtil.getCommonApiResult(context, url);
					// 上传成功
					if (result.isSuccess()) {
						DialogManager.showTipAndDismiss(result.getMsg());
						try {
							// The upload data holds a files array whose first entry is the stored
							// image URL, which is then written to the profile.
							JSONObject j = new JSONObject(result.getDataString());
							JSONArray array = j.getJSONArray("files");
							String finalUrl = array.getString(0);
							uploadAvatarUrl(finalUrl);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						headImage.setImageBitmap(imagePicker.bitmap);
					} else {
						DialogManager.dismissCurrent();
					}
				} else {
					DialogManager.dismissCurrent();
				}
				break;
			}
		}
	};

	private void uploadAvatarUrl(String finalHeadUrl) {

		// The in-memory user takes the new URL before the request is sent, so finishWithResult
		// reports it whatever the server answers.
		user.getUserInfo().setImageUrl(finalHeadUrl);
		Map<String, String> data = new HashMap<String, String>();
		data.put("id", user.getUserInfo().getId());
		data.put("imageUrl", finalHeadUrl);
		// The current version is sent with the change and is bumped locally by one only after a
		// successful reply, e.g. "5" becomes "6".
		data.put("version", user.getUserInfo().getVersion());

		String json = new Gson().toJson(data);
		InitAsyncHttp.post(new AsyncHttpClient(), context, "/staff/updateEx", json, new MyAsyncHttpResponseHandler(context, "/staff/updateEx", json) {
			@Override
			public void onStart() {
				AppLogger.info("EditAccountActivity", "post is Starting");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				AppLogger.info("EditAccountActivity", "Success" + new String(responseBody));
				String response = new String(responseBody);
				if (TextTool.isNotEmpty(response)) {
					ApiCallResult result = ApiManagerUtil.getCommonApiResult(context, response);
					if (result.isSuccess()) {
						DialogManager.dismissCurrent();
						DialogUtil.showToastWithDuration(context, "图片修改成功");
						int n = new Integer(user.getUserInfo().getVersion()) + 1;
						user.getUserInfo().setVersion("" + n);
						PrefsUtil.putString(context, "user", AppUtil.toJson(user));
					} else {
						DialogManager.dismissCurrent();
					}
				} else {
					AppLogger.error("EditAccountActivity", "resqonce is null");
					DialogManager.dismissCurrent();
				}
			}
		});
	}

	/**
	 * Static and takes its own context, so it needs no instance of this screen. It posts an empty
	 * JSON object to the logout endpoint; on success it clears the image caches and stored login,
	 * opens login, then calls finishAllActivity.
	 */
	public static void logout(final Context context) {
		User user = PrefsUtil.getUser(context);
		Map<String, String> dataMap = new HashMap<String, String>();
		String saveText = new Gson().toJson(dataMap);
		InitAsyncHttp.post(new AsyncHttpClient(), context, "/login/mobile/loginOut", saveText, new MyAsyncHttpResponseHandler(context, "/login/mobile/loginOut", saveText) {
			@Override
			public void onStart() {
				AppLogger.info("EditAccountActivity", "post is Starting");
				DialogManager.showMessage(context, "注销中...");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				AppLogger.info("EditAccountActivity", "Success" + new String(responseBody));
				String response = new String(responseBody);
				if (TextTool.isNotEmpty(response)) {
					ApiCallResult result = ApiManagerUtil.getCommonApiResult(context, response);
					DialogManager.dismissCurrent();
					if (result.isSuccess()) {
						ImageLoadUtil.clearCacheInBackground(context);
						ImageLoadUtil.clearCache(context);
						PrefsUtil.logout(context);

						Intent intent = new Intent(context, LoginActivity.class);
						context.startActivity(intent);
						AppController.finishAllActivity();
					}
				} else {
					AppLogger.error("EditAccountActivity", "resqonce is null");
					DialogManager.dismissCurrent();
				}
			}

		});
	}
}
