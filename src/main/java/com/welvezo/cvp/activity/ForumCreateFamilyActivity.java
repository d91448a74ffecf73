/*
 * Composes a new forum topic: a title and body field with a count shown out of 800, up to nine
 * picked images in a three-column grid, and an emoji panel whose button works only above API level
 * 15. Launch extras set the title text, the preset body and cursor, and the flag that indexes
 * ForumActivity.topicTypes when the request is built. Picked image paths come back through
 * onActivityResult into imagePaths, which the grid adapter is built over, and the grid height is
 * recomputed after each change. publish turns the paths, body and title into one JSON string via
 * getPublishParam and posts it to /bbstopic/publish, but only while publishEnabled is true.
 */
package com.welvezo.cvp.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.welvezo.cvp.BaseActivity;
import com.welvezo.cvp.R;
import com.welvezo.cvp.util.ImageLoadUtil;
import com.welvezo.cvp.util.AppLogger;
import com.welvezo.cvp.util.InputUtil;
import com.welvezo.cvp.util.asynchttp.InitAsyncHttp;
import com.welvezo.cvp.util.image.PicturePicker;
import com.welvezo.cvp.util.image.PicturePopupWindow;
import com.welvezo.cvp.widget.ToastUtil;
import com.welvezo.face.FaceListener;
import com.welvezo.face.FaceView;
import com.zhy.imageloader.ImageGridAdapter;
import com.zhy.imageloader.MainSelPicActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ForumCreateFamilyActivity extends BaseActivity implements View.OnClickListener {

	@Override
	public final int getLayoutId() {
		return R.layout.forum_publish;
	}

	@Override
	public final void initView() {

		// The flag extra defaults to 0 and later indexes ForumActivity.topicTypes in
		// getPublishParam, so it must be a valid index there; from only picks the title here: 1
		// gives the publish text, any other value the ask string.
		flag = getIntent().getIntExtra("flag", 0);
		from = getIntent().getIntExtra("from", 0);
		doctorId = getIntent().getStringExtra("doctorId");
		String contents = getIntent().getStringExtra("contents");
		int selection = getIntent().getIntExtra("selection", 0);
		if (from == 1) {
			setTitleText("发布");
		} else {
			setTitleText(R.string.ask);
		}
		contentTitleEdit = (EditText) findViewById(R.id.content_title);
		findViewById(R.id.choice_doctor).setOnClickListener(new ForumCreateFamilyChoiceClickListener(this));
		contentEdit = (EditText) findViewById(R.id.content_edit);

		wordCountView = (TextView) findViewById(R.id.word_count);
		imageGrid = (GridView) findViewById(R.id.image_grid);
		imageAdapter = new ImageGridAdapter(this, imagePaths);
		imageGrid.setAdapter(imageAdapter);
		addImageButton = (ImageView) findViewById(R.id.add_image);
		addImageButton.setOnClickListener(this);
		facePanel = findViewById(R.id.face_panel);
		faceButton = (ImageView) findViewById(R.id.face_button);
		// ICE_CREAM_SANDWICH_MR1 is API level 15, so the emoji button is wired only from API 16 up
		// and is removed from the layout on older devices.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			faceButton.setOnClickListener(faceClickListener);
		} else {
			faceButton.setVisibility(View.GONE);
		}
		contentEdit.setOnClickListener(new ForumCreateFamilyContentClickListener(this));
		contentTitleEdit.setOnFocusChangeListener(new ForumCreateFamilyTitleFocusListener(this));
		contentEdit.setOnFocusChangeListener(new ForumCreateFamilyContentFocusListener(this));
		// The cursor position passed in must lie within contents, since EditText.setSelection
		// throws for an index outside the text; with no contents extra only 0 is valid.
		contentEdit.setText(contents);
		contentEdit.setSelection(selection);
		// Seeds the counter for the preset text as length/800, e.g. 120 counted characters show as
		// 120/800; the length is measured by InputUtil.getTextLength, not taken from the string
		// directly.
		wordCountView
				.setText((String.valueOf(InputUtil.getTextLength(context, contentEdit))) + "/" + 800 + "");
		// 添加listner
		imageAdapter.setListener(new ForumCreateFamilyImageChangeListener(this));

		imageAdapter.setListener(new ForumCreateFamilyImageClickListener(this));
	}

	@Override
	public final void initListener() {
		contentEdit.addTextChangedListener(new ForumCreateFamilyTextWatcher(this));
	}

	TextView wordCountView;
	EditText contentEdit;
	EditText contentTitleEdit;
	View facePanel;
	ImageView faceButton;
	ImageView addImageButton;
	FaceView faceView;
	/**
	 * Chosen image paths in pick order; the grid adapter is built over this list, and its size
	 * drives the nine-image cap in onClick.
	 */
	ArrayList<String> imagePaths = new ArrayList<String>();
	private GridView imageGrid; // 图片区域
	/**
	 * True while the emoji panel is open; onBackPressed reads it and clears it when it closes the
	 * panel.
	 */
	boolean facePanelShown;

	ImageGridAdapter imageAdapter; // 图片区域适配器

	private PicturePicker imageLoaderHelper = null; // 图片管理器
	private PicturePopupWindow imageDownloader = null; // 图片下载器
	private int flag;
	private int from;
	List<String> selectedImages = new ArrayList<String>();
	private String doctorId;
	boolean publishEnabled = true;

	private final int flagNew = 1;
	private final int fromSelect = 2;

	Handler handler = new ForumCreateFamilyHandler(this);

	private List<String> replyList = new ArrayList<String>();

	FaceListener faceListener = new ForumCreateFamilyFaceListener(this);

	@Override
	public void onClick(View v) {
		int id = v.getId();
		Intent intent;
		switch (id) {

		// 添加图片按钮
		case R.id.add_image:
			// Nine images at most: with 4 already chosen the picker is asked for at most 5 more,
			// and at 9 only the toast is shown.
			if (imagePaths.size() < 9) {
				intent = new Intent(ForumCreateFamilyActivity.this,
						MainSelPicActivity.class);
				intent.putExtra("maxSel", 9 - imagePaths.size());
				startActivityForResult(intent, 1);

			} else {
				ToastUtil.show(context, "图片最多添加9个");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 多选模式选择图片
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			// 多版本添加图片
			case 1:
				// Picks are appended to what is already there, both to imagePaths and to the
				// adapter's own selectedPaths; an empty result changes nothing.
				List<String> lstImg = data.getStringArrayListExtra("select_result");
				if (!lstImg.isEmpty()) {
					imagePaths.addAll(lstImg);
					imageAdapter.selectedPaths.addAll(lstImg);
					AppLogger.debug("selGet", "mImgsget(0):" + imagePaths.get(0) + " mImgsgetsize():" + imagePaths.size());
					imageAdapter.notifyDataSetChanged();
					setGridViewHeight(imageGrid, imageAdapter);
				}
				break;
			// Request code 2 replaces the whole of imagePaths with resultList instead of
			// appending, and only imagePaths is rebuilt on this path.
			case 2:
				// singleImage
				imagePaths.clear();
				imagePaths.addAll(data.getStringArrayListExtra("resultList"));
				imageAdapter.notifyDataSetChanged();
				setGridViewHeight(imageGrid, imageAdapter);
				break;

			default:
				break;
			}
		}
	}

	private static void setGridViewHeight(GridView gridView, BaseAdapter listAdapter) {
		int totalHeight = 0;
		// 每行3个，只按行数累加高度
		int count = listAdapter.getCount();
		// Ceiling of count / 3: 7 images give 2 + 1 = 3 rows, 6 give 2, and 0 rows leave the
		// height at 0.
		int rowCount = count / 3 + (count % 3 == 0 ? 0 : 1);
		for (int i = 0; i < rowCount; i++) {
			// Row i is measured by item i, so the first rowCount items stand for the rows;
			// measure(0, 0) passes unspecified specs so each view reports its natural height.
			View listItem = listAdapter.getView(i, null, gridView);
			listItem.measure(0, 0);
			// 获取item的高度和
			totalHeight += listItem.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = gridView.getLayoutParams();
		// 设置高度
		params.height = totalHeight;
		// 设置参数
		gridView.setLayoutParams(params);

	}

	View.OnClickListener faceClickListener = new ForumCreateFamilyFaceClickListener(this);

	final JSONObject getPublishParam(List<String> filename, String contents, String title) {
		JSONObject param = new JSONObject();
		try {
			param.put("systemType", "2");// android
			param.put("topic", "topic");
			param.put("contents", contents);
			param.put("abbrev", "");
			param.put("title", title);
			param.put("topicType", ForumActivity.topicTypes[flag]);

			// media is a string, not a nested array: each path becomes {type: photo, url_large:
			// path}, the array is serialized with toString, and the early return skips setting
			// media to the empty string below.
			if (filename.size() != 0) {
				JSONArray jsonImgs = new JSONArray();
				for (String string : filename) {
					JSONObject json = new JSONObject();
					json.put("type", "photo");
					json.put("url_large", string);
					jsonImgs.put(json);
				}
				param.put("media", jsonImgs.toString());
				return param;
			}
			param.put("media", "");
		} catch (Exception e) {
			// 出错时返回已填入的参数
		}
		return param;

	}

	/**
	 * 发布话题，发布开关关闭时不发送
	 */
	static void publish(ForumCreateFamilyActivity activity, List<String> filename, String contents,
			String title) {
		// Nothing is sent while publishEnabled is false; the response handler is given the same
		// endpoint path and param string as the request.
		if (activity.publishEnabled) {
			String param = activity.getPublishParam(filename, contents, title).toString();
			InitAsyncHttp.post(new AsyncHttpClient(), activity.context, "/bbstopic/publish", param,
					new ForumCreateFamilyPublishHandler(activity, activity.context,
							"/bbstopic/publish", param));
		}
	}

	@Override
	protected void onDestroy() {
		// 释放资源
		ImageLoadUtil.clearCache(context);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open emoji panel and resets the button icon; only a back press with
		// the panel hidden finishes the activity.
		if (facePanelShown) {
			facePanelShown = false;
			facePanel.setVisibility(View.GONE);
			faceButton.setImageResource(R.drawable.face_button);
		} else {
			finish();
		}
	}

	/**
	 * context must be an Activity; when no view has focus getCurrentFocus returns null, and that
	 * exception, like any other here, is only logged so the caller carries on.
	 */
	static void hideInputManager(ForumCreateFamilyActivity activity, Context context) {
		try {
			((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(((Activity) context).getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
			Log.e("ForumCreateActivity", "hideInputManager Catch error,skip it!", e);
		}
	}

	static void toggleInputManager(ForumCreateFamilyActivity activity) {
		try {
			((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
					.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
			Log.e("ForumCreateActivity", "hideInputManager Catch error,skip it!", e);
		}
	}

}
