/*
 * Runs the screen for writing one growth-record diary entry: the user types text with a live
 * "/800" counter, picks weather and mood from two popups, attaches up to 9 pictures and chooses a
 * background image. Saving takes one of two paths: with pictures attached, UploadTaskUtil uploads
 * them and reports back through uiHandler, and handleUploadResult reads the returned file list
 * before calling postGrowthRecord; without pictures, postGrowthRecord runs at once.
 * postGrowthRecord builds the body in buildPostJson, posts it, and on success clears the stored
 * draft and finishes. Leaving by back, the left title button or the save popup stores the text and
 * a derived title as a draft, which initViews puts back into the editor next time. Background
 * bitmaps are looked up in a memory LruCache, then DiskCache, then downloaded by a BitmapLoadTask.
 */
package com.welvezo.cvp.activity.growthrecord;

import cz.msebera.android.httpclient.Header;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
import android.util.LruCache;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welvezo.cvp.BaseActivity;
import com.welvezo.cvp.MainFragment;
import com.welvezo.cvp.R;
import com.welvezo.cvp.activity.ForumPicPreViewCreatActivity;
import com.welvezo.cvp.adapter.GrowthBgImageAdapter;
import com.welvezo.cvp.adapter.GrowthRecordAdapter;
import com.welvezo.cvp.entity.ApiCallResult;
import com.welvezo.cvp.entity.GrowthRecordBgImage;
import com.welvezo.cvp.entity.MyBabyExt;
import com.welvezo.cvp.entity.User;
import com.welvezo.cvp.manager.ApiManagerUtil;
import com.welvezo.cvp.util.BackgroundSoundPlayer;
import com.welvezo.cvp.util.CvpPreferences;
import com.welvezo.cvp.util.DensityUtil;
import com.welvezo.cvp.util.AppLogger;
import com.welvezo.cvp.util.DateUtil;
import com.welvezo.cvp.util.InputUtil;
import com.welvezo.cvp.util.PrefsUtil;
import com.welvezo.cvp.util.ScreenUtil;
import com.welvezo.cvp.util.SelectSavePopup;
import com.welvezo.cvp.util.TextTool;
import com.welvezo.cvp.util.TitleBarUtil;
import com.welvezo.cvp.util.VerticalCenterImageSpan;
import com.welvezo.cvp.util.ViewUtils;
import com.welvezo.cvp.util.asynchttp.InitAsyncHttp;
import com.welvezo.cvp.util.asynchttp.MyAsyncHttpResponseHandler;
import com.welvezo.cvp.util.asynchttp.UploadTaskUtil;
import com.welvezo.cvp.util.cache.BitmapLoader;
import com.welvezo.cvp.util.cache.DiskCache;
import com.welvezo.cvp.util.image.PicturePicker;
import com.welvezo.cvp.util.image.PicturePopupWindow;
import com.welvezo.cvp.widget.DialogManager;
import com.welvezo.cvp.widget.DialogUtil;
import com.welvezo.cvp.widget.GridViewForScrollView;
import com.welvezo.face.FacePager;
import com.zhy.imageloader.ImageSelectAdapter;
import com.zhy.imageloader.MainSelPicActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GrowthRecordWriteActivity extends BaseActivity implements View.OnClickListener
{
	private EditText contentEdit;
	private TextView wordCountText;
	private Button saveButton;
	private ImageButton backButton;

	private String initialContents;
	private int initialSelection;
	private int entryFlag;
	private int sourceType;

	private TextView dateText;
	private TextView weekText;
    private LinearLayout weatherLayout;
    private ImageView weatherIcon;
    private TextView weatherText;
    private LinearLayout moodLayout;
    private ImageView moodIcon;
    private TextView moodText;
    private LinearLayout bgImageLayout;
    private ImageView bgImageView;
    private TextView bgImageText;

    /**
     * Weather code sent in the post and passed to GrowthRecordAdapter for icon and label;
     * WeatherClickListener sets 0, 1, 2 or 3 for the ll_sunny, ll_cloudy, ll_rain and ll_snow
     * items.
     */
    private int weatherType = 0;
    /**
     * Mood code, defaulting to 2, the value the ll_happy item sets in MoodClickListener.
     */
    private int moodType = 2;

    /**
     * Request codes given to startActivityForResult and matched again in onActivityResult.
     */
    private final int requestPickPic = 1;
    private final int requestPreview = 2;
    private final int requestBgImage = 3;

	/**
	 * Backs the picture grid, since the adapter is built with this list; onActivityResult also
	 * copies every change into picAdapter.selectedList, which is the list that gets uploaded.
	 */
	private ArrayList<String> selectedPics;
	private GridViewForScrollView picGrid;
	private ImageSelectAdapter picAdapter;

	private ImageView photoButton;

	private WeatherPopupWindow weatherPopup;
	private MoodPopupWindow moodPopup;
	private PopupWindow bgImagePopup;

    private ImageView dailyBgView;
    private DiskCache diskCache;
    /**
     * Memory cache of background bitmaps, keyed by URL with any "{{{...}}}" block removed; sized
     * in bytes in initViews.
     */
    private LruCache<String, Bitmap> bitmapCache;
    /**
     * Background downloads still running; each task removes itself when it finishes and onDestroy
     * cancels the rest.
     */
    private Set<BitmapLoadTask> loadingTasks;

    private LinearLayout rootLayout;
    private LinearLayout sendToolLayout;
    private ImageView smileButton;
    private View addToolView;
    private FacePager emojiPanel;
    /**
     * Replaced by the "bgImage" intent extra in readIntentExtras, so this initial object is only a
     * placeholder until then.
     */
    private GrowthRecordBgImage bgImage = new GrowthRecordBgImage();

    private PicturePopupWindow saveCallback = null;
    /**
     * Gate checked by postGrowthRecord: the response handler sets it false in onStart and true in
     * onFinish, so a post requested while one is in flight does nothing.
     */
    private boolean saving = true;
    // 图片上传完成后由上传任务发送 what == 1000 的消息
    private Handler uiHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            // Created during activity construction on the main thread, so this runs on the main
            // thread and may touch views; any other message code is ignored.
            switch (msg.what)
            {
                case 1000:
                    handleUploadResult(msg);
                    break;
                default:
                    break;
            }
        }
    };
    private String doctorId;
    private List<String> pendingPaths = new ArrayList<String>();
    private PicturePicker uploadCallback = null;

    /**
     * True while the emoji panel (addToolView) is visible; the back key, the confirm button and
     * taps on the editor check it to close the panel first.
     */
    private boolean emojiPanelShown;

	@Override
	public int getLayoutId()
	{
		return R.layout.activity_growthrecord_write;
	}

	private void readIntentExtras()
	{
        entryFlag = getIntent().getIntExtra("flag", 0);
        sourceType = getIntent().getIntExtra("from", 0);
        // initViews reads bgImage.getBgImgUrl() right away, so callers need to supply this extra.
        bgImage = (GrowthRecordBgImage) getIntent().getSerializableExtra("bgImage");

        doctorId       = getIntent().getStringExtra("doctorId");

        initialContents = getIntent().getStringExtra("contents");
        initialSelection = getIntent().getIntExtra("selection", 0);
    }

	@Override
	public void initViews()
	{
		// Must come first, because the background choice further down depends on the bgImage
		// extra.
		readIntentExtras();
        // The title is a pen image followed by styled text, built by buildTitle.
        TitleBarUtil.setTitleSpannable(activity, buildTitle(" 日记"));
        saveButton = TitleBarUtil.setRightButtonTextString(activity, "保存");
        saveButton.setTextSize(TitleBarUtil.centerGravity);
        backButton = TitleBarUtil.setLeftImageButton(activity, R.drawable.back_btn);
		bgImageLayout = (LinearLayout) findViewById(R.id.ll_bg_img);
		bgImageView = (ImageView) findViewById(R.id.iv_bg_img);
		bgImageText = (TextView) findViewById(R.id.tv_bg_img);

		dateText = (TextView) findViewById(R.id.tv_date);
		weekText = (TextView) findViewById(R.id.tv_week);
        weatherLayout = (LinearLayout) findViewById(R.id.ll_weather);
        weatherIcon = (ImageView) findViewById(R.id.iv_weather);
        weatherText = (TextView) findViewById(R.id.tv_weather);
        moodLayout = (LinearLayout) findViewById(R.id.ll_mood);
        moodIcon = (ImageView) findViewById(R.id.iv_mood);
        moodText = (TextView) findViewById(R.id.tv_mood);

		confirmText = (TextView) findViewById(R.id.tv_confirm);
		contentEdit = (EditText) findViewById(R.id.et_send_qs);
		wordCountText = (TextView) findViewById(R.id.tv_send_qs_number);
		picGrid = (GridViewForScrollView) findViewById(R.id.gview);
		selectedPics = new ArrayList<String>();
		// The adapter is limited to 9 pictures, the same cap the add and photo handlers enforce
		// with their size checks.
		picAdapter =
				new ImageSelectAdapter(this, selectedPics, R.layout.selpic_grid_item2, "GrowthRecordWriteActivity", 9);
		picGrid.setAdapter(picAdapter);
		picGrid.setVisibility(View.VISIBLE);

		photoButton = (ImageView) findViewById(R.id.iv_photo);
		photoButton.setOnClickListener(this);
		// The separate photo button is hidden, so pictures are normally added through the
		// adapter's add cell.
		photoButton.setVisibility(View.GONE);

		addToolView = findViewById(R.id.add_tool);
        smileButton = (ImageView) findViewById(R.id.iv_smile);
        // The emoji toggle is only wired up above API level 15; on older devices the smile button
        // is hidden.
        if(Build.VERSION.SDK_INT > 15)
        	smileButton.setOnClickListener(emojiToggleListener);//启用emoji
        else
        	smileButton.setVisibility(View.GONE);//关闭emoji


		PrefsUtil.getString(context, "family_title");
		// Restores the draft text stored by saveDraftAndFinish or the save popup; it is cleared
		// after a successful post or the delete option.
		String savedContent = PrefsUtil.getString(context, "family_content");
		
		
		contentEdit.setText(savedContent);
        contentEdit.setSelection(savedContent.length());   //设置光标在输完指定内容后的位置，否则会跑前面去
		contentEdit.requestFocus();
		// The counter is set by hand here because contentWatcher is only attached at the end of
		// initViews, after this setText.
		wordCountText.setText(InputUtil.getTextLength(context, contentEdit) + "/800");

		// Clicks inside this popup go to onToolbarClick, which handles its delete and save items.
		titleBar = new SelectSavePopup(this, new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onToolbarClick(v);
			}
		});

		// Shows the defaults before the user picks anything: weather 0 and mood 2.
		GrowthRecordAdapter.setWeatherIcon(weatherIcon, weatherType);
		GrowthRecordAdapter.setWeatherText(weatherText, weatherType);
		GrowthRecordAdapter.setMoodIcon(moodIcon, moodType);
		GrowthRecordAdapter.setMoodText(moodText, moodType);

		dateText.setText(DateUtil.getToday());
        weekText.setText(DateUtil.getWeekdayName(DateUtil.getNowDateTime()));

        sendToolLayout=(LinearLayout) findViewById(R.id.send_tool_layout);


        rootLayout = (LinearLayout) findViewById(R.id.ll_root);
        // keyboardListener runs on every layout pass of the root to show or hide the send tool
        // row.
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(keyboardListener);

        diskCache = new DiskCache(context);
        loadingTasks = new HashSet<BitmapLoadTask>();
        // One eighth of the maximum heap, in bytes, because sizeOf below counts getByteCount; with
        // a 268435456-byte heap this gives 33554432 bytes.
        int cacheSize = ((int) Runtime.getRuntime().maxMemory()) / 8;

        bitmapCache = new LruCache<String, Bitmap>(cacheSize)
        {
            @Override
            protected int sizeOf(String key, Bitmap value)
            {
                return value.getByteCount();
            }
        };

        dailyBgView = (ImageView) findViewById(R.id.iv_daily_bg_img);
        // With server background URLs available, the stored choice is used; when no choice has
        // been stored yet, the first URL is saved as the choice and loaded. Without URLs the
        // built-in drawable is shown.
        if(bgImage.getBgImgUrl().size() > 0){
            if(CvpPreferences.getString(context, "growth_record_bg_img").equals("")){
                CvpPreferences.putString(context, "growth_record_bg_img", bgImage.getBgImgUrl().get(0).getUrl());
                loadBgImage(bgImage.getBgImgUrl().get(0).getUrl());
            }else{
                loadBgImage(CvpPreferences.getString(context, "growth_record_bg_img"));
            }
        }else {
            dailyBgView.setImageResource(R.drawable.bg_daily_record_2);
        }
        // Attached last so that restoring the draft above does not go through the watcher.
        contentEdit.addTextChangedListener(contentWatcher);

    }

	@Override
	public void initData()
	{
		// All these views share onClick, which switches on the view id.
		weatherLayout.setOnClickListener(this);
		moodLayout.setOnClickListener(this);
		bgImageLayout.setOnClickListener(this);
		backButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		contentEdit.setOnClickListener(this);
		confirmText.setOnClickListener(this);

		picAdapter.setCallback(new ImageSelectAdapter.DisplayCallback()
		{
		});
		picAdapter.setPhotoListener(new ImageSelectAdapter.OnPhotoClickListener()
		{
			@Override
			public void onPhotoClick(int position)
			{
				// The preview gets the whole list and its position; it returns an edited list
				// under requestPreview, which replaces both lists.
				if (selectedPics.size() > 0)
				{
					Intent intent = new Intent(GrowthRecordWriteActivity.this, ForumPicPreViewCreatActivity.class);
					intent.putExtra("position", position);
					intent.putStringArrayListExtra("resultList", selectedPics);
					startActivityForResult(intent, requestPreview);
				}
			}
		});
		picAdapter.setAddListener(new ImageSelectAdapter.OnAddClickListener()
		{

			@Override
			public void onAddClick()
			{
				// Lets the picker choose only the free slots: with 4 pictures selected, maxSel is
				// 5.
				if (selectedPics.size() < 9)
				{
					Intent intent = new Intent(GrowthRecordWriteActivity.this, MainSelPicActivity.class);
					intent.putExtra("maxSel", 9 - selectedPics.size());
					startActivityForResult(intent, requestPickPic);
				}
				else
				{
					DialogUtil.showToastWithDuration(context, "图片最多添加9张");
				}
			}
		});

	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.title_ib_left:
				// Same as a back press with the emoji panel closed: the text is stored as a draft
				// and the screen closes.
				saveDraftAndFinish();
				break;
			case R.id.title_btn_right:
				// The title is the first line of the trimmed text, cut to 64 characters; "Park
				// day\nWe went out" gives "Park day". Splitting an empty string still yields one
				// element, so str[0] always exists.
				final String content = contentEdit.getText().toString().trim();
				String[] str = content.split("\n");
				String title = str[0];
				if(title.length()>64)
				{
					title = title.substring(0,64);
				}
				if (content.isEmpty())
				{
					DialogUtil.showToastWithDuration(context, "请输入内容");
				}
				else
				{
					// Saving disables the button to stop a second submit; only a failed post or upload
					// turns it back on.
					saveButton.setClickable(false);
					AppLogger.info("fileUpload", "mAdapter.files.size():" + picAdapter.selectedList.size());

                    // With pictures, the upload runs first and handleUploadResult continues the
                    // save. Otherwise uploadedUrls is passed; only handleUploadResult fills it, so
                    // with no earlier upload it is empty and buildPostJson sends an empty
                    // urlimages.
                    if (picAdapter.selectedList.size() > 0)
                    {
                        UploadTaskUtil.uploadPic(picAdapter.selectedList, uiHandler, context);
                    } else
                    {
                        postGrowthRecord(uploadedUrls, content,title);
                    }

				}
				break;
			case R.id.iv_photo:
				((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(GrowthRecordWriteActivity.this
						.getWindow().getDecorView().getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				if (selectedPics.size() < 9)
				{
					Intent intent = new Intent(this, MainSelPicActivity.class);
					intent.putExtra("maxSel", 9 - selectedPics.size());
					startActivityForResult(intent, requestPickPic);
				}
				else
				{
					DialogUtil.showToastWithDuration(context, "图片最多添加9张");
				}
				break;

			case R.id.tv_confirm:
				// Closes the emoji panel, restores the smile icon, then hides the keyboard.
				if(emojiPanelShown){
					emojiPanelShown=false;
					addToolView.setVisibility(View.GONE);
					smileButton.setImageResource(R.drawable.smail);
				}
				hideKeyboard(activity);
				break;
			case R.id.ll_mood:
				showMoodPopup(v);
				break;

			case R.id.ll_weather:
				showWeatherPopup(v);
				break;

			case R.id.ll_bg_img:
				// showBgImagePopup builds a new popup on every call and stores it in bgImagePopup,
				// which is then centred over the root layout.
				showBgImagePopup();
				bgImagePopup.showAtLocation(rootLayout, Gravity.CENTER, 0, 0);
				break;

			case R.id.et_send_qs:
				// While the emoji panel is open, a tap on the editor hides the soft keyboard and
				// leaves the panel showing.
				if(emojiPanelShown){
					hideKeyboard(activity);
				}
				break;

			default:
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		super.onActivityResult(requestCode, resultCode, intent);
		// Only RESULT_OK returns are handled; a cancelled picker or preview leaves the lists as
		// they were.
		if (resultCode == RESULT_OK)
		{
			if (requestCode == requestPickPic)
			{
				// Picker results are added to both lists: selectedPics drives the grid and
				// picAdapter.selectedList is what the upload sends.
				final ArrayList<String> sels = intent.getStringArrayListExtra("select_result");
				if (!sels.isEmpty())
				{
					selectedPics.addAll(sels);
					picAdapter.selectedList.addAll(sels);
					AppLogger.info("mAdapterfiles", "after add:" + picAdapter.selectedList.size());
					AppLogger.info("selGet", "mImgsget(0):" + selectedPics.get(0) + " mImgsgetsize():" + selectedPics.size());
					picAdapter.notifyDataSetChanged();
				}
			}
			else if (requestCode == requestPreview)
			{
				// The preview returns the full list after the user's edits, so both lists are
				// replaced rather than added to.
				selectedPics.clear();
				selectedPics.addAll(intent.getStringArrayListExtra("resultList"));
				picAdapter.selectedList.clear();
				picAdapter.selectedList.addAll(selectedPics);
				picAdapter.notifyDataSetChanged();
			}
			else if (requestCode == requestBgImage)
            {
                // Stores the returned background URL as the current choice and loads it.
                String bgImgUrl = intent.getStringExtra("bgImgUrl");
                PrefsUtil.putString(context, "growth_record_bg_img" ,bgImgUrl);
                loadBgImage(bgImgUrl);
            }
		}
	}

	private void showWeatherPopup(View source)
	{
		// The popup is created on first use and reused afterwards, keeping its listeners.
		if (null == weatherPopup)
		{
			WeatherClickListener itemsOnClick = new WeatherClickListener();
			weatherPopup =
					new WeatherPopupWindow(this, itemsOnClick, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

			// Dismisses the popup once its content loses focus.
			weatherPopup.getContentView().setOnFocusChangeListener(new View.OnFocusChangeListener()
			{

				@Override
				public void onFocusChange(View v, boolean hasFocus)
				{
					if (!hasFocus)
					{
						weatherPopup.dismiss();
					}
				}
			});
		}

		int[] location = new int[2];

		source.getLocationOnScreen(location);

		// Focusable, so the popup takes key events such as back.
		weatherPopup.setFocusable(true);
		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		AppLogger.info("GrowthRecordWriteActivity", "v_W.getWidth():" + source.getWidth());
		// Placed just below the tapped view and shifted left by the view's width plus 38dp: a view
		// at x=500 and 120 px wide, with 38dp being 76 px, gives x=304.
		weatherPopup.showAtLocation(source, Gravity.NO_GRAVITY, location[0] - source.getWidth()
				- DensityUtil.dp2px(context, 38.0F), location[1] + source.getHeight());
		weatherPopup.update();
	}

	private void showMoodPopup(View source)
	{
		// Built and placed the same way as the weather popup, just below and left of the tapped
		// view.
		if (null == moodPopup)
		{
			MoodClickListener itemsOnClick = new MoodClickListener();
			moodPopup = new MoodPopupWindow(this, itemsOnClick, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

			moodPopup.getContentView().setOnFocusChangeListener(new View.OnFocusChangeListener()
			{

				@Override
				public void onFocusChange(View v, boolean hasFocus)
				{
					if (!hasFocus)
					{
						moodPopup.dismiss();
					}
				}
			});
		}

		int[] location = new int[2];

		source.getLocationOnScreen(location);

		moodPopup.setFocusable(true);
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		AppLogger.info("GrowthRecordWriteActivity", "v_M.getWidth():" + source.getWidth());
		moodPopup.showAtLocation(source, Gravity.NO_GRAVITY, location[0] - source.getWidth() -
                DensityUtil.dp2px(context, 38.0F), location[1] + source.getHeight());
		moodPopup.update();
	}

	/**
	 * Popup listing four mood items from pop_mood; all four share the listener passed in, and the
	 * transparent background leaves only the item layout visible.
	 */
	class MoodPopupWindow extends PopupWindow
	{
		private View popupView;
        private LinearLayout joyItem;
        private LinearLayout angerItem;
        private LinearLayout griefItem;
        private LinearLayout happyItem;

		public MoodPopupWindow(Activity context, View.OnClickListener itemsOnClick, int width, int height)
		{
			super(context);
			LayoutInflater inflator = LayoutInflater.from(context);
			popupView = inflator.inflate(R.layout.pop_mood, null);

            joyItem = (LinearLayout) popupView.findViewById(R.id.ll_kaixin);
            angerItem = (LinearLayout) popupView.findViewById(R.id.ll_anger);
            griefItem = (LinearLayout) popupView.findViewById(R.id.ll_grief);
            happyItem = (LinearLayout) popupView.findViewById(R.id.ll_happy);

            if (itemsOnClick != null)
			{
                joyItem.setOnClickListener(itemsOnClick);
                angerItem.setOnClickListener(itemsOnClick);
                griefItem.setOnClickListener(itemsOnClick);
                happyItem.setOnClickListener(itemsOnClick);
			}

			setContentView(popupView);
			setWidth(width);
			setHeight(height);
			setAnimationStyle(R.style.AnimTools);
			setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}

	}

	/**
	 * Popup listing four weather items from pop_weather, built the same way as MoodPopupWindow.
	 */
	class WeatherPopupWindow extends PopupWindow
	{

		private View popupView;
        private LinearLayout sunnyItem;
        private LinearLayout cloudyItem;
        private LinearLayout rainItem;
        private LinearLayout snowItem;

		public WeatherPopupWindow(Activity context, View.OnClickListener itemsOnClick, int width, int height)
		{
			super(context);
			LayoutInflater inflator = LayoutInflater.from(context);
			popupView = inflator.inflate(R.layout.pop_weather, null);

            sunnyItem = (LinearLayout) popupView.findViewById(R.id.ll_sunny);
            cloudyItem = (LinearLayout) popupView.findViewById(R.id.ll_cloudy);
            rainItem = (LinearLayout) popupView.findViewById(R.id.ll_rain);
            snowItem = (LinearLayout) popupView.findViewById(R.id.ll_snow);

            if (itemsOnClick != null)
			{
                sunnyItem.setOnClickListener(itemsOnClick);
                cloudyItem.setOnClickListener(itemsOnClick);
                rainItem.setOnClickListener(itemsOnClick);
                snowItem.setOnClickListener(itemsOnClick);
			}

			setContentView(popupView);
			setWidth(width);
			setHeight(height);
			setAnimationStyle(R.style.AnimTools);
			setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}
	}

    class WeatherClickListener implements View.OnClickListener
    {

        @Override
        public void onClick(View v)
        {
            // Each item sets weatherType and refreshes the shown icon and label; the popup is
            // dismissed whatever was clicked.
            switch (v.getId())
            {
                case R.id.ll_sunny:
                    weatherType = 0;
                    GrowthRecordAdapter.setWeatherIcon(weatherIcon, weatherType);
                    GrowthRecordAdapter.setWeatherText(weatherText, weatherType);
                    break;

                case R.id.ll_cloudy:
                    weatherType = 1;
                    GrowthRecordAdapter.setWeatherIcon(weatherIcon, weatherType);
                    GrowthRecordAdapter.setWeatherText(weatherText, weatherType);
                    break;

                case R.id.ll_rain:
                    weatherType = 2;
                    GrowthRecordAdapter.setWeatherIcon(weatherIcon, weatherType);
                    GrowthRecordAdapter.setWeatherText(weatherText, weatherType);
                    break;

                case R.id.ll_snow:
                    weatherType = 3;
                    GrowthRecordAdapter.setWeatherIcon(weatherIcon, weatherType);
                    GrowthRecordAdapter.setWeatherText(weatherText, weatherType);
                    break;

                default:
                    break;
            }
            weatherPopup.dismiss();
        }
    }

    class MoodClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            // Maps the ll_kaixin item to 3, ll_anger to 0, ll_grief to 1 and ll_happy to 2, then
            // refreshes icon and label.
            switch (v.getId())
            {
                case R.id.ll_kaixin:
                    moodType = 3;
                    GrowthRecordAdapter.setMoodIcon(moodIcon, moodType);
                    GrowthRecordAdapter.setMoodText(moodText, moodType);
                    break;

                case R.id.ll_anger:
                    moodType = 0;
                    GrowthRecordAdapter.setMoodIcon(moodIcon, moodType);
                    GrowthRecordAdapter.setMoodText(moodText, moodType);
                    break;

                case R.id.ll_grief:
                    moodType = 1;
                    GrowthRecordAdapter.setMoodIcon(moodIcon, moodType);
                    GrowthRecordAdapter.setMoodText(moodText, moodType);
                    break;

                case R.id.ll_happy:
                    moodType = 2;
                    GrowthRecordAdapter.setMoodIcon(moodIcon, moodType);
                    GrowthRecordAdapter.setMoodText(moodText, moodType);
                    break;

                default:
                    break;
            }
            moodPopup.dismiss();
        }
    }

	private JSONObject buildPostJson(List<String> paths, String contents,String titles )
	{
		// babyid is only sent when a current baby with a baby record exists.
		final MyBabyExt baby = MainFragment.getCurrentBaby(context);
		final User user = PrefsUtil.getUser(context);
		JSONObject json = new JSONObject();
		try
		{
			if (baby != null && baby.getBaby() != null)
			{
				json.put("babyid", baby.getBaby().getId());
			}
			json.put("staffid", user.getUserInfo().getId());
			json.put("title",titles);
			json.put("content", contents);
			json.put("weather",weatherType);
			json.put("mood",moodType);
			// The background sent is whatever choice is stored under the preference key, not the
			// image currently on screen.
			json.put("backgroudimag",CvpPreferences.getString(context, "growth_record_bg_img"));

			// The record, modified and created dates all get the same current timestamp.
			final String now = DateUtil.getNowDateTime();
			json.put("recoredate", now);
			json.put("modiftdate", now);
			json.put("createdate", now);

            // With no paths, urlimages is an empty string; otherwise it is a JSON array serialised
            // to a string, one {"type":"photo","url_large":path} object per path, so two paths
            // give a string holding two such objects.
            if(paths.size()==0)
            {
                json.put("urlimages","");
            }else
            {
                JSONArray pics = new JSONArray();
                for (String path : paths)
                {
                    JSONObject pic = new JSONObject();
                    pic.put("type", "photo");
                    pic.put("url_large", path);
                    pics.put(pic);
                }
                json.put("urlimages", pics.toString());
            }


		}
		catch (Exception e)
		{
		}
		// If a put throws, the fields already put remain and the object is still returned.
		return json;
	}

	private void postGrowthRecord(List<String> paths,String contents,String titles)
	{
		// Skipped entirely while an earlier post is running (saving is false).
		if (saving)
		{
			JSONObject json = buildPostJson(paths,contents,titles);
			String jsonStr = json.toString();
			AppLogger.info("GrowthRecordWriteActivity", "jsonStr : " + jsonStr);
			String url = "/bbrecord/insert";
			// A new client is created for each post.
			com.loopj.android.http.AsyncHttpClient params = new com.loopj.android.http.AsyncHttpClient();
			InitAsyncHttp.post(params, context, url, jsonStr, new MyAsyncHttpResponseHandler(context, url, jsonStr)
			{

				@Override
				public void onStart()
				{
					saving = false;
					AppLogger.info("GrowthRecordWriteActivity", "post is Starting");
					DialogManager.showMessage(context, "日记保存中...");
				}

				@Override
				public void onFinish()
				{
					DialogManager.dismissCurrent();
					saving = true;
					super.onFinish();
				}

				@Override
				public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3)
				{
					super.onFailure(arg0, arg1, arg2, arg3);
					saveButton.setClickable(true);
				}

				@Override
				public void onSuccess(int arg0, Header[] arg1, byte[] arg2)
				{
					AppLogger.info("GrowthRecordWriteActivity", "Success" + new String(arg2));
					String resqonce = new String(arg2);
					if (TextTool.isNotEmpty(resqonce))
					{
						ApiCallResult<Object> result = ApiManagerUtil.getCommonApiResult(context, resqonce);

						// On success the draft is cleared so the next open starts empty, and
						// RESULT_OK tells the caller a record was added.
						if (result.isSuccess())
						{
							DialogManager.dismissCurrent();
							setResult(RESULT_OK);
							PrefsUtil.putString(context, "family_title", "");
							PrefsUtil.putString(context, "family_content", "");
							finish();

						}
						else
						{
							// A response the API reports as failed turns the save button back on.
							saveButton.setClickable(true);
						}
					}
					else
					{
						AppLogger.error("GrowthRecordWriteActivity", "resqonce is null");
						DialogManager.dismissCurrent();
					}

				}

			});
		}
	}

	@Override
	protected void onDestroy(){
		// Cancelled tasks never reach onPostExecute, so they cannot remove themselves and the set
		// is cleared here.
		BackgroundSoundPlayer.stopBgm();
		for (BitmapLoadTask task : loadingTasks) {
			task.cancel(true);
		}
		loadingTasks.clear();
		super.onDestroy();
	}

	private void saveDraftAndFinish()
	{

		// Derives the title the same way as the save button: first line of the trimmed text, at
		// most 64 characters.
		final String content = contentEdit.getText().toString().trim();
		String[] str = content.split("\n");
		String title = str[0];
		if(title.length()>64)
		{
			title = title.substring(0,64);
		}
		final String titles=title;
		PrefsUtil.getString(context, "family_title");
		PrefsUtil.getString(context, "family_content");
		PrefsUtil.putString(context, "family_title", titles);
		PrefsUtil.putString(context, "family_content", content);
		finish();
	}
	@Override
	public void onBackPressed()
	{
		// The first back press only closes the emoji panel; the next one stores the draft and
		// leaves.
		if(emojiPanelShown){
			emojiPanelShown=false;
			addToolView.setVisibility(View.GONE);
			smileButton.setImageResource(R.drawable.smail);
		}else{
			saveDraftAndFinish();
		}
	}
	
	private void hideKeyboard(Context context){
		// getCurrentFocus can be null when nothing has focus; the resulting exception is caught
		// and logged.
		try{
		    ((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(((Activity)context).getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);		
		    }
		    catch (Exception e) {
		      Log.e("GrowthRecordWriteActivity", "hideInputManager Catch error,skip it!", e);
		    }
	}

	private void toggleKeyboard(Context context){
		// Toggles the soft keyboard, used to bring it back when the emoji panel closes.
		try{
			((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		}
		catch (Exception e) {
			Log.e("GrowthRecordWriteActivity", "hideInputManager Catch error,skip it!", e);
		}
	}

    FacePager.OnFaceActionListener emojiListener = new FacePager.OnFaceActionListener() {

	       @Override
	       public void onFaceSelected(String faceName) {
	        // Replaces the current selection with the face name and puts the cursor after it:
	        // "abcd" with 1..3 selected and "[smile]" gives "a[smile]d" with the cursor at 8.
	        if (faceName != null) {
	         int start = contentEdit.getSelectionStart();
	         int selectionEnd = contentEdit.getSelectionEnd();
	         AppLogger.info("GrowthRecordWriteActivity", "selection" + start + " selectionEnd" + selectionEnd);
	         String sumText = contentEdit.getText().toString();
	         String textBefore = sumText.substring(0, start);
	         String textAfter = sumText.substring(selectionEnd);
	         StringBuffer addText =new StringBuffer(textBefore).append(faceName).append(textAfter);
	         // setText rebuilds the whole text, so the cursor is set again right after.
	         contentEdit.setText(addText.toString());
	         AppLogger.info("GrowthRecordWriteActivity", "selection cur"+ faceName.length());
	         contentEdit.setSelection(start + faceName.length());
	        }
	       }

	       @Override
	       public void onDeleteClicked() {
	        int selection = contentEdit.getSelectionStart();
	        int selectionEnd = contentEdit.getSelectionEnd();
	        // A selection is removed as a whole.
	        if (selection != selectionEnd) {
	            contentEdit.getText().delete(selection, selectionEnd);
	            return;
	        }
	        // Nothing is deleted at the start of the text. A selected text is removed on its own
	        // above.
	        if (selection > 0) {
	         // Removes one character, or both halves of a surrogate pair: in "ab😀" with the cursor
	         // at 4, index 3 is a low surrogate, so k becomes 2 and delete(2,4) removes the whole
	         // emoji.
	         int k = selection;
	         //如果光标的上一位是低代理项且光标大于1，则将k减2，一并删除两个字符
	         if (k > 1 && Character.isLowSurrogate(contentEdit.getText().toString().charAt(k - 1))) {
	          k = k - 1;
	         }
	         k = k - 1;
	         contentEdit.getText().delete(k, selectionEnd);
	        }
	       }
	      };

	View.OnClickListener emojiToggleListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v) {
			//如果还未加载，则加载小表情图片
			if(emojiPanel == null){
				emojiPanel = new FacePager(activity, addToolView);
				emojiPanel.setListener(emojiListener);
			}
			//如果表情已经显示，则点击后隐藏改为键盘
			if(emojiPanelShown){
				emojiPanelShown=false;
				addToolView.setVisibility(View.GONE);
				smileButton.setImageResource(R.drawable.smail);
				toggleKeyboard(activity);
				//如果表情键盘已经隐藏，则点击后隐藏键盘显示表情框
			}else{
				hideKeyboard(activity);
				emojiPanelShown=true;
				smileButton.setImageResource(R.drawable.jianpan);
				addToolView.setVisibility(View.VISIBLE);
			}


		}
	};

	//设置键盘监听事件
	ViewTreeObserver.OnGlobalLayoutListener keyboardListener = new ViewTreeObserver.OnGlobalLayoutListener() {

		@Override
		public void onGlobalLayout() {
			Rect r = new Rect();

			// r will be populated with the coordinates of your view that area still visible.
			getWindow().getDecorView().getWindowVisibleDisplayFrame(r);

			// The gap between root height and visible bottom is positive while something such as
			// the keyboard covers the bottom: 1920 minus 1100 gives 820 and the tool row shows. At
			// 0 the row stays only while the emoji panel is visible.
			int heightDiff = getWindow().getDecorView().getRootView().getHeight() - r.bottom;
			if (heightDiff > 0) {
				sendToolLayout.setVisibility(View.VISIBLE);
			} else {
				if (addToolView.getVisibility() == View.GONE) {
					sendToolLayout.setVisibility(View.GONE);
				} else {
					sendToolLayout.setVisibility(View.VISIBLE);
				}

			}
		}
	};

    /**
     * showBgBitmap shows a cached bitmap at once; on a miss it starts a BitmapLoadTask, which sets
     * the view when the download ends.
     */
    private void loadBgImage(String bgImgUrl){
        Bitmap bm = showBgBitmap(bgImgUrl);
        if(bm != null){
            dailyBgView.setImageBitmap(bm);
        }else{
            bm = showBgBitmap(bgImgUrl);
        }
    }

    /**
     * The first bitmap stored for a URL is kept; later ones are not put.
     */
    public void cacheBitmap(String url, Bitmap bm)
    {
        Bitmap cachedBitmap = getCachedBitmap(url);
        if (null == cachedBitmap)
        {
            bitmapCache.put(url, bm);
        }
    }

    public Bitmap getCachedBitmap(String url)
    {
        return bitmapCache.get(url);
    }

    /**
     * Strips a leading "{{{...}}}" block, so "{{{x}}}abc" becomes "abc" for both the memory and
     * the disk lookup. A disk hit is returned without being put into the memory cache.
     */
    private Bitmap findBitmap(String url){
        Bitmap bm;
        if (url.startsWith("{{{"))
        {
            url = url.substring(url.indexOf("}}}") + 3);
            bm = getCachedBitmap(url);
        }
        else
        {
            bm = getCachedBitmap(url);
        }
        if (null == bm)
        {
            bm = diskCache.load(url, context);
        }

        return bm;
    }

    /**
     * 加载背景大图
     */
    private Bitmap showBgBitmap(String mImgUrl)
    {
        final String imageUrl = mImgUrl;
        // Returns the bitmap found in either cache after showing it, or null after starting a
        // background download.
        Bitmap bm = findBitmap(imageUrl);
        if (null != bm)
        {
            if (null != dailyBgView && bm != null)
                dailyBgView.setImageBitmap(bm);
        }
        else
        {
            BitmapLoadTask task = new BitmapLoadTask();
            loadingTasks.add(task);
            task.execute(imageUrl);
        }
        return bm;
    }

	private void onToolbarClick(View v)
	{
		// The delete item discards the draft and closes without posting.
		if (v.getId() == R.id.tv_del)
		{
			PrefsUtil.putString(context, "family_title", "");
			PrefsUtil.putString(context, "family_content", "");
			finish();
		}
		else if (v.getId() == R.id.tv_save)
		{
			// The save item stores the draft with the same title rule as saveDraftAndFinish and
			// closes without posting.
			final String contents = contentEdit.getText().toString().trim();
			String[] str = contents.split("\n");
			String title = str[0];
			if(title.length()>64)
			{
				title = title.substring(0,64);
			}
			final String titles=title;
			PrefsUtil.putString(context, "family_title", titles);
			PrefsUtil.putString(context, "family_content", contents);
			finish();
		}
	
	}


	/**
	 * Popup with delete and save items, whose clicks go to onToolbarClick.
	 */
	private SelectSavePopup titleBar;
	/**
	 * Confirm button that closes the emoji panel and the keyboard.
	 */
	private TextView confirmText;

	private void handleUploadResult(Message msg)
	{
		DialogManager.dismissCurrent();
		// msg.obj holds the upload response text.
		String resqonce = (String) msg.obj;
		AppLogger.info("GrowthRecordWriteActivity", resqonce);
		if (TextTool.isNotEmpty(resqonce))
		{
			ApiCallResult<Object> result = ApiManagerUtil.getCommonApiResult(context, resqonce);
			if (result.isSuccess())
			{
				// Shows the server's message, then continues by posting the record.
				DialogManager.showTipAndDismiss(result.getMsg());
				try
				{
					// Cleared first so the list holds only the files from this response.
					uploadedUrls.clear();
					// The title is derived again from the text as it is now, with the same
					// first-line, 64-character rule.
					final String contents = contentEdit.getText().toString().trim();
					String[] str = contents.split("\n");
					String title = str[0];
					if(title.length()>64)
					{
						title = title.substring(0,64);
					}
					final String titles=title;

					// The data is expected to be an object with a "files" array of strings:
					// {"files":["a","b"]} gives uploadedUrls [a, b].
					JSONObject obj = new JSONObject(result.getDataString());

					JSONArray array = obj.getJSONArray("files");
					for (int i = 0; i < array.length(); i++)
					{
						String url = array.getString(i);
						uploadedUrls.add(url);
					}
					postGrowthRecord(uploadedUrls,contents,titles);
					
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
			else
			{
				DialogManager.dismissCurrent();
				// A failed upload result turns the save button back on so the user can retry.
				saveButton.setClickable(true);
			}
		}
		else
		{
			DialogManager.dismissCurrent();
		}
	}

	/**
	 * Server file references from the last upload, filled by handleUploadResult and sent by
	 * postGrowthRecord.
	 */
	private List<String> uploadedUrls = new ArrayList<String>();

	private SpannableStringBuilder buildTitle(String rel) {
		SpannableStringBuilder titlesp = new SpannableStringBuilder();
		// Two placeholder characters that the image span below draws over.
		String txt = "笔图";
		titlesp.append(txt);

		Drawable img = context.getResources().getDrawable( R.drawable.baby_time_pen);
		img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
		VerticalCenterImageSpan myImageSpan = new VerticalCenterImageSpan(img);
		// The pen image covers indices 0 to 2, the two placeholder characters.
		titlesp.setSpan(myImageSpan,0,2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		/*标题字处理*/
		int startIdx = titlesp.length();
		titlesp.append(rel);
		// The style covers only the appended text: for the 3-character text from initViews it
		// spans indices 2 to 5.
		int endIdx =  rel.length() + startIdx;
		TextAppearanceSpan tapSpan = new TextAppearanceSpan(context,
				R.style.TitleTV);
		titlesp.setSpan(tapSpan, startIdx, endIdx,
				Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		return titlesp;
	}
    /**
     * 显示背景图选择窗口
     */
    private void showBgImagePopup()
    {
        // Popup width is the screen width minus 40dp: 1080 px at density 3 gives 960 px.
        int width = ScreenUtil.getScreenWidth(context) - DensityUtil.dp2px(context, 40.0F);
        View view = LayoutInflater.from(context).inflate(com.welvezo.cvp.R.layout.dialog_grid_view, null, false);
        bgImagePopup = new PopupWindow(view, width, LinearLayout.LayoutParams.WRAP_CONTENT, true);

        final Button left = (Button)view.findViewById(com.welvezo.cvp.R.id.btn_left);
        final Button right = (Button)view.findViewById(com.welvezo.cvp.R.id.btn_right);

        final GridView imgGrid = (GridView)view.findViewById(com.welvezo.cvp.R.id.gview);
        final GrowthBgImageAdapter adapter = new GrowthBgImageAdapter(context, imgGrid);
        imgGrid.setAdapter(adapter);
        // The grid lists the thumbnails from the bgImage passed in the intent.
        adapter.setBgImage(bgImage);
        imgGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectBgThumb(adapter, position);
            }
        });

        bgImagePopup.setTouchable(true);
        bgImagePopup.setOutsideTouchable(true);
        // A background drawable is set so that touching outside dismisses the popup.
        bgImagePopup.setBackgroundDrawable(new BitmapDrawable(context.getResources(), (Bitmap)null));
        // Dims the activity window while the popup is open; the dismiss listener restores full
        // opacity.
        ViewUtils.setWindowAlpha(activity, 0.4f);
        bgImagePopup.update();
        bgImagePopup.setOnDismissListener(new PopupWindow.OnDismissListener()
        {
            @Override
            public void onDismiss()
            {
                ViewUtils.setWindowAlpha(activity, 1.0f);
            }
        });

        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bgImagePopup.dismiss();
            }
        });
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bgImagePopup.dismiss();
                // The confirm button stores and loads the selected URL only when one is chosen;
                // the cancel button just dismisses.
                String selectedBgImgUrl = adapter.getSelectedImgUrl();
                if (selectedBgImgUrl != null && !selectedBgImgUrl.isEmpty())
                {
                    CvpPreferences.putString(context, "growth_record_bg_img",selectedBgImgUrl);
                    loadBgImage(selectedBgImgUrl);
                }
            }
        });
    }

    /**
     * 选中gridview中的item
     */
    private void selectBgThumb(GrowthBgImageAdapter adapter, int position)
    {
        // Single choice: only the tapped thumbnail is marked, so with 4 thumbnails and position 2
        // the flags become false, false, true, false.
        for (int i = 0; i < adapter.getBgImage().getBgThumbnailImgUrl().size(); i++)
        {
            if (i == position)
                adapter.getBgImage().getBgThumbnailImgUrl().get(position).setChoose(true);
            else
                adapter.getBgImage().getBgThumbnailImgUrl().get(i).setChoose(false);
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Downloads one background bitmap off the main thread, shows it and writes it to the disk
     * cache, then removes itself from loadingTasks.
     */
    class BitmapLoadTask extends AsyncTask
    {

        private String imageUrl;

        @Override
        protected Object doInBackground(Object[] values)
        {
            return loadBitmap((String) values[0]);
        }

        @Override
        protected void onPostExecute(Object result)
        {
            onBitmapLoaded((Bitmap) result);
        }

        protected Bitmap loadBitmap(String... params)
        {
            // Kept so that onBitmapLoaded can build the disk cache key.
            imageUrl = params[0];
            String url = imageUrl;
            AppLogger.info("AdapterMonMain","url:"+url+" imageUrl:"+imageUrl);
            Bitmap bm;
            // URLs starting with "http:" or "https:" are downloaded as they are; anything else is treated as a
            // file id on the app's file server. The memory cache key is the URL before that prefix
            // is added, with any "{{{...}}}" block removed.
            if (url.startsWith("http:") || url.startsWith("https:"))
            {
                bm = BitmapLoader.downloadUserBitmap(url, context);
            }
            else
            {
                bm = BitmapLoader.downloadUserBitmap("http://files.example:8081/file/down/" + url, context);
            }
            if (bm != null)
            {
                // LruCache is synchronized, so putting into it from this worker thread is allowed.
                cacheBitmap(url.startsWith("{{{") ? url.substring(url.indexOf("}}}") + 3) : url, bm);
            }
            return bm;
        }

        protected void onBitmapLoaded(Bitmap result)
        {
            super.onPostExecute(result);
            // The disk save happens only after a successful download, on the main thread.
            if (null != dailyBgView && result != null)
            {
                dailyBgView.setImageBitmap(result);
                String url = imageUrl.startsWith("{{{") ? imageUrl.substring(imageUrl.indexOf("}}}") + 3) : imageUrl;
                diskCache.save(url, result);
            }
            // Removed even when the download returned null.
            loadingTasks.remove(this);
        }
    }

    TextWatcher contentWatcher = new TextWatcher()
    {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count)
        {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after)
        {
        }

        @Override
        public void afterTextChanged(Editable s)
        {
            AppLogger.info("GrowthRecordWriteActivity", "et_content:"+contentEdit.getText().toString());
            // Only the counter is updated; the watcher does not itself block input past 800.
            wordCountText.setText(InputUtil.getTextLength(context, contentEdit) + "/800");


        }
    };
}
