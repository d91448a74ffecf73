/*
 * Composes a forum post: text with an 800-character counter, an emoji panel and an optional photo
 * shown as a preview. publish sends a JSON request to the publish endpoint, with topicType taken
 * from ForumActivity.topicTypes by the "flag" index. When source is 1, the type is fixed and the
 * request carries the doctorId extra instead. onClick creates the picture picker lazily, and
 * onActivityResult hands results to it. photoSelected tracks whether the preview holds a picked
 * bitmap, so that bitmap is recycled before being replaced. Back closes the emoji panel before it
 * closes the screen.
 */
package com.welvezo.cvp.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.google.gson.Gson;
import com.welvezo.cvp.BaseActivity;
import com.welvezo.cvp.R;
import com.welvezo.cvp.util.ImageLoadUtil;
import com.welvezo.cvp.util.InputUtil;
import com.welvezo.cvp.util.asynchttp.InitAsyncHttp;
import com.welvezo.cvp.util.image.PicturePicker;
import com.welvezo.cvp.util.image.PicturePopupWindow;
import com.welvezo.face.FaceListener;
import com.welvezo.face.FaceView;

import java.util.HashMap;
import java.util.Map;

/**
 * 发帖
 * 
 */
public class ForumCreateActivity extends BaseActivity implements View.OnClickListener {

	EditText contentEdit;
	TextView counterView;
	int topicTypeIndex;
	FaceView faceView;
	ImageView faceButton;
	View facePanel;
	/**
	 * Checked by onBackPressed so the first back press only closes the emoji panel.
	 */
	boolean facePanelShown;
	/**
	 * Value 1 sets the title "发布" and publishes with topicType "7" and objectId doctorId.
	 */
	int source;

	PicturePicker photoPicker = null;
	private PicturePopupWindow photoPopup = null;
	ImageView previewImage; // 上传图片的预览图片
	private ImageView photoButton;
	private final int photoRequestCode = 1;

	boolean photoSelected = false; // 是否已选择相片
	String imagePath = "";
	String doctorId;
	/**
	 * publish sends nothing while this is false.
	 */
	boolean allowPost = true;

	Handler handler = new EmotionHandler(this);
	FaceListener faceSelectListener = new FaceSelectListener(this);
	View.OnClickListener pictureClickListener = new FaceButtonClickListener(this);

	/**
	 * After this, the next picked photo does not recycle the preview's current bitmap.
	 */
	static void clearPhotoSelected(ForumCreateActivity activity) {
		activity.photoSelected = false;
	}

	@Override
	public final int getLayoutResId() {
		return R.layout.activity_forum_create;
	}

	@Override
	public final void initViews() {
		// Index into ForumActivity.topicTypes, so it must be 0 to 4 when source is not 1.
		topicTypeIndex = getIntent().getIntExtra("flag", 0);
		source = getIntent().getIntExtra("from", 0);
		doctorId = getIntent().getStringExtra("doctorId");
		String contents = getIntent().getStringExtra("contents");
		// Cursor position for the prefilled text; it must not exceed the text's length.
		int selection = getIntent().getIntExtra("selection", 0);

		if (source == 1) {
			setTitleText("发布");
		} else {
			setTitleRes(R.string.ask_us);
		}
		((TextView) findViewById(R.id.btnNext)).setOnClickListener(new NextButtonClickListener(this));

		contentEdit = (EditText) findViewById(R.id.msg_input);
		counterView = (TextView) findViewById(R.id.txtLeft);
		previewImage = (ImageView) findViewById(R.id.image_preview);

		photoButton = (ImageView) findViewById(R.id.btnOpenPhoto);
		photoButton.setOnClickListener(this);

		facePanel = findViewById(R.id.emilyLayout);
		faceButton = (ImageView) findViewById(R.id.btnFace);
		// The emoji button is active only above API level 15 and hidden otherwise.
		if (Build.VERSION.SDK_INT > 15) {
			faceButton.setOnClickListener(pictureClickListener);
		} else {
			faceButton.setVisibility(View.GONE);
		}
		contentEdit.setOnClickListener(new InputClickListener(this));// 输入框点击监听

		contentEdit.setText(contents);
		contentEdit.setSelection(selection);

		counterView.setText(InputUtil.getTextLength(context, contentEdit) + "/800");
	}

	@Override
	public final void initData() {

		// Added after initViews has set the prefilled text, so that setText does not fire the
		// watcher.
		contentEdit.addTextChangedListener(new ContentTextWatcher(this));

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The photo button and the preview share one action: open the picture popup.
		case R.id.btnOpenPhoto:
		case R.id.image_preview:
			// Picker and popup are created on first use and reused, and the picker is re-linked to
			// the popup each time.
			if (photoPicker == null) {
				photoPicker = new PicturePicker(activity);
			}
			if (photoPopup == null) {
				photoPopup = new PicturePopupWindow(activity, photoPicker.clickListener);
			}
			photoPicker.setPopup(photoPopup);
			photoPopup.showAtLocation((View) activity.findViewById(R.id.root),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		default:
			break;
		}
	}

	/**
	 * Sends fixed systemType, topic and empty abbrev along with the contents and image; e.g.
	 * topicTypeIndex 4 sends topicType "1,3,4".
	 */
	static void publish(ForumCreateActivity activity, String topicImg, String contents) {
		if (activity.allowPost) {
			Map paramMap = new HashMap();
			paramMap.put("systemType", "2");
			paramMap.put("topic", "topic");
			paramMap.put("contents", contents);
			paramMap.put("abbrev", "");
			if (activity.source == 1) {
				paramMap.put("topicType", "7");
				paramMap.put("objectId", activity.doctorId);
			} else {
				paramMap.put("topicType", ForumActivity.topicTypes[activity.topicTypeIndex]);
			}
			paramMap.put("topicImg", topicImg);
			String data = new Gson().toJson(paramMap);
			InitAsyncHttp.post(new AsyncHttpClient(), activity.context, "/bbstopic/publish", data,
					new PublishResponseHandler(activity, activity.context, "/bbstopic/publish", data));
		}
	}

	@Override
	protected void onDestroy() {
		// Clears ImageLoadUtil's cache when the screen closes.
		ImageLoadUtil.clearCache(context);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (photoPicker != null) {
			// Continues only when the picker reports it handled the result. The old preview bitmap
			// is recycled only if it was a picked photo, and a failure there is logged without
			// stopping the new bitmap from being shown.
			if (photoPicker.onActivityResult(requestCode, resultCode, data, context)) {
				try {
					if (photoSelected) {
						((BitmapDrawable) previewImage
								.getDrawable()).getBitmap().recycle();
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				previewImage.setImageBitmap(photoPicker.bitmap);
				photoSelected = true;
			}
		}
	}

	@Override
	public void onBackPressed() {
		if (facePanelShown) {
			facePanelShown = false;
			facePanel.setVisibility(View.GONE);
			faceButton.setImageResource(R.drawable.btn_face);
		} else {
			finish();
		}
	}

	/**
	 * Uses the window token of the context's focused view; if nothing has focus, the exception is
	 * caught and logged.
	 */
	static void hideInputMethod(ForumCreateActivity activity, Context context) {
		try {
			((InputMethodManager) activity.getSystemService("input_method"))
					.hideSoftInputFromWindow(((Activity) context).getCurrentFocus().getWindowToken(), 2);
		} catch (Exception e) {
			Log.e("ForumCreateActivity", "hideInputManager Catch error,skip it!", e);
		}
	}

	/**
	 * Toggles the soft keyboard rather than hiding it; errors are logged and ignored.
	 */
	static void toggleInputMethod(ForumCreateActivity activity) {
		try {
			((InputMethodManager) activity.getSystemService("input_method")).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
			Log.e("ForumCreateActivity", "hideInputManager Catch error,skip it!", e);
		}
	}
}
