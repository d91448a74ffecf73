/*
 * Shows one doctor's profile, taken from the launching intent, with a list of the questions asked
 * to that doctor below it. The list supports pull-to-refresh, and the user can follow or unfollow
 * the doctor and post a new question. initViews builds the header from the Doctor extra, and
 * initListeners wires the click handlers and then starts the first refresh load. loadQuestions
 * posts a query to the server. The static helpers parseQuestions, formatQuestionTimes and
 * updateQuestionList work on two shared lists: questions, which holds the latest response, and
 * questionBitmaps, which backs the adapter. Mode 0 rebuilds that list, mode 1 appends to it, and
 * mode 2 replaces the entry at selectedIndex - 1.
 */
package com.welvezo.cvp.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import com.loopj.android.http.AsyncHttpClient;
import com.google.gson.Gson;
import com.welvezo.cvp.BaseActivity;
import com.welvezo.cvp.R;
import com.welvezo.cvp.adapter.DoctorListAdapter;
import com.welvezo.cvp.adapter.DoctorQuestionAdapter;
import com.welvezo.cvp.entity.BbsQuestion;
import com.welvezo.cvp.entity.BbsQuestionBitmap;
import com.welvezo.cvp.entity.Doctor;
import com.welvezo.cvp.util.DateUtil;
import com.welvezo.cvp.util.AppLogger;
import com.welvezo.cvp.util.TextTool;
import com.welvezo.cvp.util.TitleBarUtil;
import com.welvezo.cvp.util.asynchttp.InitAsyncHttp;
import com.welvezo.cvp.util.cache.BitmapLoader;
import com.welvezo.cvp.widget.FooterRefreshListener;
import com.welvezo.cvp.widget.HeaderRefreshListener;
import com.welvezo.cvp.widget.PullToRefreshViewUD;
import com.welvezo.cvp.widget.ToastUtil;
import com.welvezo.face.FaceListener;
import com.welvezo.face.FaceView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 医生详情页
 */
public class DoctorDetailActivity extends BaseActivity implements HeaderRefreshListener,FooterRefreshListener {
	private TextView titleView;

	/**
	 * Read from the "doctor" intent extra in initViews and dereferenced there without a check, so
	 * the extra must be present. Its id goes into every request this screen sends.
	 */
	Doctor doctor;

	private TextView attentionCountView;

	private TextView serviceCountView;

	private TextView consultView;

	private TextView attentionButton;

	TextView emptyView;

	EditText commentInput;

	/**
	 * 问医生列表
	 */
	ListView questionList;

	private ImageView sendIcon;

	ImageView doctorAvatar;

	TextView introView;

	PullToRefreshViewUD refreshView;
	/**
	 * Reset to 0 by a refresh load and incremented by each load-more, stopping at
	 * Integer.MAX_VALUE so it cannot overflow.
	 */
	int pageIndex = 0;
	/**
	 * Used as the page size for refresh and load-more requests. parseQuestions also keeps at most
	 * 40 entries from a response.
	 */
	private final int pageSize = 40;

	DoctorQuestionAdapter questionAdapter;

	ImageView toggleIcon;

	private BitmapLoader imageLoader = null;

	private int position = 0;
	private boolean isScroll = false;

	/**
	 * One past the selected position in questionBitmaps, so 0 means no selection. For example, the
	 * value 3 refers to questionBitmaps.get(2).
	 */
	protected int selectedIndex = 0;

	/**
	 * These values match the literal 0, 1 and 2 checks in updateQuestionList.
	 */
	private final int modeRefresh = 0;
	private final int modeMore = 1;
	private final int modeSingle = 2;

	/**
	 * While true, the back key hides inputPanel instead of closing the screen.
	 */
	boolean panelShown;
	LinearLayout footerLayout;

	View inputPanel;

	FaceView faceView;

	@Override
	public final int getLayoutId() {
		return R.layout.activity_doctordetail;
	}

	/**
	 * Backs questionAdapter. Its entries are appended, cleared or edited in place, depending on
	 * the load mode.
	 */
	List<BbsQuestionBitmap> questionBitmaps = new ArrayList<BbsQuestionBitmap>();
	/**
	 * Holds the questions parsed from the most recent response, which are then copied into
	 * questionBitmaps.
	 */
	List<BbsQuestion> questions = new ArrayList<BbsQuestion>();

	@Override
	public final void initViews() {

		titleView = (TextView) findViewById(R.id.doctor_detail_title_text);
		// initViews dereferences doctor at once, so the screen cannot build without this extra.
		doctor = (Doctor) getIntent().getSerializableExtra("doctor");
		doctorAvatar = (ImageView) findViewById(R.id.doctor_detail_avatar);
		// 医生说明
		introView = (TextView) findViewById(R.id.doctor_detail_intro_text);

		attentionCountView = (TextView) findViewById(R.id.doctor_detail_attention_num_text);
		serviceCountView = (TextView) findViewById(R.id.doctor_detail_service_num_text);

		consultView = (TextView) findViewById(R.id.doctor_detail_consult_text);

		sendIcon = (ImageView) findViewById(R.id.doctor_detail_comment_send);
		footerLayout = (LinearLayout) findViewById(R.id.comment_layout);
		attentionButton = (TextView) findViewById(R.id.doctor_detail_attention_button);
		commentInput = (EditText) findViewById(R.id.doctor_detail_comment_edit);
		commentInput.clearFocus();

		String imageUrl = doctor.getImageUrl();

		if (imageLoader == null)
			imageLoader = new BitmapLoader(context);

		// 加载头像
		if ((imageUrl != null && !imageUrl.isEmpty())) {
			// A cached avatar, if any, is shown at once. loadAsync then fetches the image and
			// hands it to the callback.
			Bitmap bitmap = imageLoader.getBitmap(imageUrl, context);
			AppLogger.debug("user_i", "bitmap=" + bitmap);

			if (bitmap != null) {
				doctorAvatar.setImageBitmap(bitmap);
			}
			imageLoader.loadAsync(imageUrl, new DoctorDetailAvatarCallback(this));

		} else if (doctor.getGender() == 1) {
			doctorAvatar.setImageResource(R.drawable.ic_staff_male);
		} else {
			doctorAvatar.setImageResource(R.drawable.ic_staff_female);
		}

		updateAttentionViews();

		String dataLine = doctor.getStaffinfo().getConText();
		// The staff info text is split into fields. Exactly 5 fields means a structured record:
		// field 0 becomes the title, field 2 the post and field 4 the intro. Any other count shows
		// the raw text unchanged.
		List<String> dataList = DoctorListAdapter.parseStaffInfo(dataLine);

		for (int i = 0; i < dataList.size(); i++) {
			AppLogger.info(getClass().getName(), "dataList:" + i + dataList.get(i));
		}

		if (dataList.size() == 5) {

			if (TextTool.isNotEmpty(dataList.get(0))) {
				titleView.setText(dataList.get(0));
			}

			SpannableStringBuilder styledText = new SpannableStringBuilder();

			styledText.append(doctor.getUserName());
			int start = 0;
			int end = styledText.length();
			// The orange style covers only the name, from 0 to its length. For the name "张三", that
			// is 0 to 2.
			styledText.setSpan(new TextAppearanceSpan(context, R.style.style_orange),
					start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			if (doctor.getUserName().length() == 2) {
				styledText.append("");
			}
			styledText.append("");

			String postAndCode = null;
			if (TextTool.isNotEmpty(dataList.get(2))) {
				postAndCode = dataList.get(2);
				postAndCode = "：" + postAndCode;
				styledText.append(postAndCode);
			}
			if (TextTool.isNotEmpty(dataList.get(4))) {
				String strLabel = dataList.get(4);
				// Each run of six or more spaces becomes a line break. For example, "A" followed
				// by 6 spaces and "B" becomes "A\nB", while a run of 5 spaces stays as it is.
				String intro = strLabel.replaceAll(" {6,}+", "\n");
				styledText.append("\n" + intro);
			}
			// The gray span starts where the orange name span ended and runs to the end of the
			// appended post and intro text.
			start = end;
			end = styledText.length();
			TextAppearanceSpan textAppearance = new TextAppearanceSpan(context,
					R.style.style_gray);
			styledText.setSpan(textAppearance, start, end,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			introView.setText(styledText, BufferType.SPANNABLE);

		} else {

			SpannableStringBuilder styledText = new SpannableStringBuilder();

			styledText.append(doctor.getUserName());

			int start = 0;
			int end = styledText.length();
			styledText.setSpan(new TextAppearanceSpan(context, R.style.style_orange),
					start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			if (doctor.getUserName().length() == 2) {
				// Two-character names get four extra spaces, so the text that follows starts
				// further along.
				styledText.append("    ");
			}
			styledText.append("     ");
			styledText.append(doctor.getStaffinfo().getConText());

			end = styledText.length();

			TextAppearanceSpan textAppearance = new TextAppearanceSpan(context,
					R.style.style_gray);
			styledText.setSpan(textAppearance, start, end,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			introView.setText(styledText, BufferType.SPANNABLE);
		}

		introView.getViewTreeObserver().addOnGlobalLayoutListener(
				new DoctorDetailIntroLayoutListener(this));

		emptyView = (TextView) findViewById(R.id.tvEmptyDoctor_detail);
		imageLoader = new BitmapLoader(context);

		// Falls back to a generic title when the doctor has no user name.
		if (doctor.getUserName().isEmpty()) {
			TitleBarUtil.setTitle(activity, "问医生");
		} else {
			TitleBarUtil.setTitle(activity, doctor.getUserName());
		}

		questionList = (ListView) findViewById(R.id.bbslist);

		TitleBarUtil.setRightButton(activity, R.drawable.ic_qa).setOnClickListener(
				new DoctorDetailQaClickListener(this));

		questionAdapter = new DoctorQuestionAdapter(context, questionBitmaps,
				questionList);
		questionList.setAdapter(questionAdapter);

		refreshView = (PullToRefreshViewUD) findViewById(R.id.doctorhuizhen_refresh_view);

		refreshView.setOnFooterRefreshListener(this);
		refreshView.setOnHeaderRefreshListener(this);

		inputPanel = findViewById(R.id.doctor_detail_input_panel);
		toggleIcon = (ImageView) findViewById(R.id.doctor_detail_face);
		// The face panel toggle is offered only on API level 16 and above. On older devices the
		// icon is hidden.
		if (android.os.Build.VERSION.SDK_INT > 15) {
			toggleIcon.setOnClickListener(toggleClickListener);
		} else {
			toggleIcon.setVisibility(View.GONE);
		}
		commentInput.setOnClickListener(new DoctorDetailInputClickListener(this));

		AppLogger.debug("imageDownLoader", "tv_introduce:" + introView.getText());

	}

	@Override
	public final void initListeners() {
		questionList.setOnItemClickListener(new DoctorDetailItemClickListener(this));

		consultView.setOnClickListener(new DoctorDetailConsultClickListener(this));

		sendIcon.setOnClickListener(new DoctorDetailSendClickListener(this));

		footerLayout.setOnClickListener(new DoctorDetailFooterClickListener(this));

		introView.setOnClickListener(new DoctorDetailIntroClickListener(this));

		attentionButton.setOnClickListener(new DoctorDetailAttentionClickListener(this));

		// The first load resets paging, sends id "0" and shows a progress indicator.
		loadQuestions(modeRefresh, "0", true);
	}

	// 关注医生
	static void attentionDoctor(DoctorDetailActivity activity) {
		Map<String, String> m = new HashMap<String, String>();
		// The follow request body is a JSON object whose only field, relationId, holds the
		// doctor's id.
		m.put("relationId", activity.doctor.getId());
		String jsonString = new Gson().toJson(m);
		String urlString = "/staffrelation/attentionDoctor";
		InitAsyncHttp.post(new AsyncHttpClient(), activity.context, urlString, jsonString,
				new AttentionDoctorHttpHandler(activity, activity.context, urlString, jsonString));
	}

	// 取消关注医生
	static void deleteAttentionDoctor(DoctorDetailActivity activity) {
		Map<String, String> m = new HashMap<String, String>();
		// Same body as attentionDoctor, posted to the unfollow endpoint instead.
		m.put("relationId", activity.doctor.getId());
		String jsonString = new Gson().toJson(m);
		String urlString = "/staffrelation/deleteAttentionDoctor";
		InitAsyncHttp.post(new AsyncHttpClient(), activity.context, urlString, jsonString,
				new DeleteAttentionHttpHandler(activity, activity.context, urlString, jsonString));
	}

	/**
	 * 更新关注相关视图
	 */
	final void updateAttentionViews() {
		// true为未关注
		if (doctor.getIsAttention()) {
			// Gray text prompts the user to follow, and green text marks a doctor who is already
			// followed.
			attentionButton.setText(" + 关注 ");
			attentionButton.setTextColor(0xff999999);
		} else {
			attentionButton.setText(" 已关注 ");
			attentionButton.setTextColor(0xff79ca4c);
		}
		attentionCountView.setText(":  " + doctor.getCountAttention());
		serviceCountView.setText("服务人数:  " + doctor.getCountService());
	}

	/**
	 * Same as loadQuestions, but with no progress indicator.
	 */
	static void loadQuestionsQuietly(DoctorDetailActivity activity, int mode, String id) {
		activity.loadQuestions(mode, id, false);
	}
	
	/**
	 * 加载问题列表
	 * @param mode 刷新模式(0.刷新,1.获取更多, 2.获取单条(根据id))
	 * @param id 数据id
	 * @param showProgress
	 */
	final void loadQuestions(int mode,String id, boolean showProgress) {
		
		Map<String, String> m = new HashMap<String, String>();
		m.put("doctorId", doctor.getId());
		m.put("id", id);

		// A refresh asks for a full page starting from the given id, which is "0" on a first load.
		if (mode == modeRefresh) {// loadInto refresh mode
			pageIndex = 0;
			m.put("pageSize", "" + pageSize);
		} else if (mode == modeSingle) {
			// Single mode fetches exactly one record, the question whose id was passed in.
			m.put("pageSize", "1");
		} else {// loadInto more mode
			if (pageIndex < Integer.MAX_VALUE)
				pageIndex++;
			m.put("id", id);
			m.put("pageSize", "" + pageSize);
		}

		String jsonString = new Gson().toJson(m);
		String urlString = "/bbstopic/queryBbstopicToDoctor_new";
		InitAsyncHttp.post(new AsyncHttpClient(), context, urlString, jsonString,
				new QueryQuestionsHttpHandler(this, context, urlString, jsonString,
						showProgress, id, mode));

		// The last-updated label is set when the request is sent, not when the response arrives,
		// because the post is asynchronous.
		String nowTime = new SimpleDateFormat("yyyy-MM-dd HH:mm")
				.format(new Date());
		refreshView.setLastUpdated(getString(R.string.refresh_successful) + nowTime);
	}

	// 没有日期的时间用创建日期重新格式化
	static void formatQuestionTimes(DoctorDetailActivity activity) {
		for (BbsQuestion q : activity.questions) {
			// A time without '-' is treated as having no date. It is replaced by the creation date
			// formatted through DateUtil, unless that formatted value is empty.
			if (!q.getTime().contains("-")) {
				String time = DateUtil.formatTime(q.getCreateDate());
				if (!time.isEmpty()) {
					q.setTime(time);
				}
			}
		}
	}

	/**
	 * Expects a JSON object whose "data" value holds a JSON array. Each element is turned into a
	 * BbsQuestion with Gson. Parsed items are appended to the given list without clearing it.
	 */
	static void parseQuestions(DoctorDetailActivity activity, List<BbsQuestion> questions, String jsondata) {
		try {
			JSONObject jsonObject = new JSONObject(jsondata);
			String result = jsonObject.getString("data");
			AppLogger.debug("DoctorDetailActivity", "result:" + result);
			JSONArray jsonArr = new JSONArray(result);
			int count = 0;
			// count rises in step with i, so the loop stops after 40 items or at the end of the
			// array, whichever comes first.
			for (int i = 0; i < jsonArr.length() && count < 40; i++, count++) {
				String data = jsonArr.optString(i);
				AppLogger.debug("DoctorDetailActivity", "result1:" + data);
				questions.add((BbsQuestion) new Gson().fromJson(data,
						new BbsQuestionTypeToken(activity).getType()));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		AppLogger.debug("DoctorDetailActivity", "msgs.size():" + questions.size());
	}

	/**
	 * 按刷新模式更新列表(0.重建,1.追加,2.替换选中条目)
	 */
	static void updateQuestionList(DoctorDetailActivity activity, int mode) {
		if (mode == 0) {
			// Bitmaps of the old entries are recycled before the entries are dropped, so their
			// memory is released rather than left to the list.
			activity.recycleBitmaps();
			activity.questionBitmaps.clear();
			if (!activity.questions.isEmpty()) {
				activity.emptyView.setVisibility(View.GONE);
				activity.fillQuestionBitmaps();
				activity.questionAdapter.reset();
				// Setting the adapter again makes the list redraw from its first row after a
				// rebuild.
				activity.questionList.setAdapter(activity.questionAdapter);
				return;
			}
			// An empty refresh shows the empty view and still falls through to
			// notifyDataSetChanged, so the cleared list is redrawn.
			activity.emptyView.setVisibility(View.VISIBLE);
		} else if (mode == 1) {
			if (activity.questions.isEmpty()) {
				// An empty load-more response only shows a toast and returns before
				// notifyDataSetChanged, leaving the list untouched.
				ToastUtil.show(activity.context, "没有更多数据！");
				return;
			}
			activity.fillQuestionBitmaps();
		} else if (mode == 2) {
			// The response must hold at least one question, and selectedIndex is one past the
			// selected position in questionBitmaps. The entry is replaced in place.
			BbsQuestion q = activity.questions.get(0);
			if (activity.selectedIndex > 0)
				activity.questionBitmaps.get(activity.selectedIndex - 1).setBbsQuestion(q);
			activity.questionAdapter.reset();
		}
		activity.questionAdapter.notifyDataSetChanged();
	}

	/**
	 * 根据当前数据(questions)列表,填充questionBitmaps
	 */
	final void fillQuestionBitmaps() {
		// Removed questions are skipped. Entries are appended without clearing the list, so
		// refresh mode clears questionBitmaps before calling this.
		for (int i = 0; i < questions.size(); i++) {
			BbsQuestion q = questions.get(i);
			if (q.getIsRemove())// 已经删除的
				continue;
			BbsQuestionBitmap qb = new BbsQuestionBitmap();
			qb.setBbsQuestion(q);

			questionBitmaps.add(qb);
		}

	}

	FaceListener faceListener = new DoctorDetailFaceListener(this);

	@Override
	protected void onDestroy() {
		// Bitmaps are recycled before the base class tears the activity down.
		recycleBitmaps();
		super.onDestroy();
	}

	final void recycleBitmaps() {

		for (BbsQuestionBitmap aq : questionBitmaps) {
			Bitmap bitmap = aq.getIconHead();
			// The isRecycled checks make repeated calls harmless, for example a refresh rebuild
			// followed by onDestroy.
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
			Bitmap bitmap1 = aq.getIconContent();
			if (bitmap1 != null && !bitmap1.isRecycled()) {
				bitmap1.recycle();
			}
		}
	}

	@Override
	public final void onHeaderRefresh() {
		// The reload runs on refreshView's thread after 300 ms. Load-more below waits 500 ms.
		refreshView.postDelayed(new DoctorDetailHeaderRefreshTask(this), 300);
	}

	@Override
	public final void onFooterRefresh() {
		refreshView.postDelayed(new DoctorDetailFooterRefreshTask(this), 500);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Results are handled only for RESULT_OK.
		if (resultCode == RESULT_OK) {
			// Request code 0 triggers a full quiet reload.
			if (requestCode == 0) {
				loadQuestions(modeRefresh, "0", false);// 加载一下数据
			} else if (requestCode == 1) {
				String bbsChatTypeId = "0";
				if (selectedIndex > 0) {
					BbsQuestionBitmap selected = questionBitmaps
							.get(selectedIndex - 1);
					bbsChatTypeId = selected.getBbsQuestion().getId();
				}

				// 再加载服务器数据
				loadQuestions(modeSingle, bbsChatTypeId, false);
			}
		}
	}

	// 发布提问
	static void publishTopic(DoctorDetailActivity activity, String topicImg, String contents) {
		Map<String, String> m = new HashMap<String, String>();
		// The fixed field values and the doctor's id as objectId are sent along with the caller's
		// contents and image value.
		m.put("systemType", "2");
		m.put("topic", "topic");
		m.put("contents", contents);
		m.put("abbrev", "");
		m.put("topicType", "7");
		m.put("objectId", activity.doctor.getId());
		m.put("topicImg", topicImg);
		String jsonString = new Gson().toJson(m);
		String urlString = "/bbstopic/publish";
		InitAsyncHttp.post(new AsyncHttpClient(), activity.context, urlString, jsonString,
				new PublishTopicHttpHandler(activity, activity.context, urlString, jsonString));
	}

	View.OnClickListener toggleClickListener = new DoctorDetailFaceToggleListener(this);

	@Override
	public void onBackPressed() {
		if (panelShown) {
			panelShown = false;

			inputPanel.setVisibility(View.GONE);
			toggleIcon.setImageResource(R.drawable.ic_face_add);
		} else {
			finish();
		}
	}

	static void hideInputManager(DoctorDetailActivity activity, Context context) {
		try {
			InputMethodManager imm = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			// If no view has focus, getCurrentFocus returns null. The resulting exception is
			// caught and logged, and the keyboard stays as it is.
			imm.hideSoftInputFromWindow(((Activity) context).getCurrentFocus()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
			Log.e("DoctorDetailActivity", "hideInputManager Catch error,skip it!", e);
		}
	}

	static void toggleInputManager(DoctorDetailActivity activity) {
		try {
			InputMethodManager imm = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			// Toggles the soft keyboard rather than hiding it. Any failure is logged and ignored.
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
			Log.e("DoctorDetailActivity", "hideInputManager Catch error,skip it!", e);
		}
	}
}
