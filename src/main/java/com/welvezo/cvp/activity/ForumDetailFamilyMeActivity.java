/*
 * Shows one forum question, passed in the intent extra "data", as a one-row list and lets the user
 * reply to that question or to one of its replies. Tapping the question opens a small popup whose
 * comment button reveals the input bar. Tapping a reply reveals the bar at once, with that reply's
 * author in the hint. onReplyClick stores the tapped row in selectedHolder, which submitReply
 * later reads. It also stores viewHeight and replyListIndex, which the size-change listener uses
 * to scroll that row above the keyboard. submitReply posts JSON to /bbstopic/reply and appends the
 * returned BbsReply to the question's reply list.
 */
package com.welvezo.cvp.activity;

import cz.msebera.android.httpclient.Header;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welvezo.cvp.BaseActivity;
import com.welvezo.cvp.MainFragment;
import com.welvezo.cvp.R;
import com.welvezo.cvp.SplashActivity;
import com.welvezo.cvp.adapter.ForumDetailAdapter2;
import com.welvezo.cvp.entity.AdvBar;
import com.welvezo.cvp.entity.ApiCallResult;
import com.welvezo.cvp.entity.BbsQuestion;
import com.welvezo.cvp.entity.BbsQuestionBitmap;
import com.welvezo.cvp.entity.BbsReply;
import com.welvezo.cvp.entity.MyBabyExt;
import com.welvezo.cvp.entity.WebFavorite;
import com.welvezo.cvp.manager.ApiManagerUtil;
import com.welvezo.cvp.util.CvpPreferences;
import com.welvezo.cvp.util.TextTool;
import com.welvezo.cvp.util.TitleBarUtil;
import com.welvezo.cvp.util.DensityUtil;
import com.welvezo.cvp.util.asynchttp.InitAsyncHttp;
import com.welvezo.cvp.util.asynchttp.MyAsyncHttpResponseHandler;
import com.welvezo.cvp.util.AppLogger;
import com.welvezo.cvp.util.PrefsUtil;
import com.welvezo.cvp.widget.MyListView2;
import com.welvezo.cvp.widget.DialogManager;
import com.welvezo.cvp.widget.DialogUtil;

import com.loopj.android.http.AsyncHttpClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ForumDetailFamilyMeActivity extends BaseActivity{

	
	private TextView titleView;
	private LinearLayout titleBar;
	
	private LinearLayout titleLayout;
	private MyListView2 listView;
	
	private ForumDetailAdapter2 adapter;	
	private int pageIndex = 0;

	private List<ImageView> imageViews = new ArrayList<ImageView>();
	private List<String> imagePaths = new ArrayList<String>();
	
	private TextView noDataView;
	
	/**
	 * Loaded in onResume from the "numUnReadAboutMe" preference, which falls back to 0.
	 */
	private int unreadCount = 0; // 有没有未读消息
	
	private LinearLayout editLayout;
	private EditText askEdit;
	private LinearLayout rootLayout;
	private TextView askView;
	
	private int selectedPosition = 0;
	/**
	 * Tag of the last tapped row; submitReply reads its questionPosition to find the question and
	 * its replyPosition, where -1 means the question itself, to pick the parentId.
	 */
	private ForumDetailAdapter2.ReplyClickTag selectedHolder = null;
	
	/**
	 * Cleared just before the reply POST and set again in onFinish, so a second tap on the send
	 * view is ignored while a request is in flight.
	 */
	private boolean canSubmit = true;
	private int flag;

	public static final String[] typeCodes = new String[] { "2", "1", "3","4", "1,3,4" };
	
	@Override
	public int getLayoutId() {
		return R.layout.activity_forum_from_me_detail;
	}

	@Override
	public void initViews() {
		fromSource = getIntent().getIntExtra("from", 0);
		flag = getIntent().getIntExtra("flag", 0);
		noDataView = (TextView) findViewById(R.id.tv_nodata);
		int[] titleIds = new int[] { R.string.forum_title_parent, R.string.forum_title_vaccine, R.string.forum_title_child };
		titleView = TitleBarUtil.setTitle(activity, "详情");	
		
		titleBar = (LinearLayout) findViewById(R.id.titlebar);
		titleLayout = (LinearLayout) findViewById(R.id.ll_title);	

		listView = (MyListView2) findViewById(R.id.lv_ask_doctor);
		editLayout = (LinearLayout) findViewById(R.id.ll_edit);
		askEdit = (EditText) findViewById(R.id.et_ask);
		askView = (TextView) findViewById(R.id.tv_ask);
		rootLayout = (LinearLayout) findViewById(R.id.ll_root);
		TitleBarUtil.setLeftImageButton(activity, R.drawable.back_btn)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ForumDetailFamilyMeActivity.this.finish();
					}
				});
		// The adapter is handed the bitmaps list, which refreshList and buildBitmapList fill
		// later; the rows it draws come from that list.
		adapter = new ForumDetailAdapter2(context, bitmaps, R.layout.adapter_forum_new, listView, rootLayout, activity,"ForumDetailFamilyMeActivity");
		adapter.setOnReplyClickListener(new ForumDetailAdapter2.OnReplyClickListener() {
			
			@Override
			public void onReplyClick(View v, int index) {
				selectedHolder = (ForumDetailAdapter2.ReplyClickTag) v.getTag();
				// Vertical point the row should keep once the keyboard opens: the row height less
				// the 8dp bottom margin and 2 more pixels. If dp2px returns 16 for 8dp, a 300px
				// row gives 300 - 18 = 282.
				viewHeight = selectedHolder.itemRoot.getHeight()
						- (DensityUtil.dp2px(context, 8) + 2); // 8个dp是item距离底部的空白边框
				// The list scroll in onSizeChanged adds 1 to this row index.
				replyListIndex = selectedHolder.questionPosition;
				if (-1 == selectedHolder.replyPosition) {
					// 点击问题
					showCommentPopup(v);
				} else {
					// 点击回复
					viewHeight -= ForumDetailAdapter2.measureListHeight(selectedHolder.replyList, index);
					showInputMethod(context);
					// The reply is found through questionPosition into bitmaps and replyPosition
					// into that question's reply list, only to put its author name in the hint.
					BbsQuestionBitmap bbsQuestionBitmap = bitmaps.get(selectedHolder.questionPosition);
					BbsQuestion q = bbsQuestionBitmap.getBbsQuestion();
					List<BbsReply> list2 = q.getBbsreply();
					BbsReply subData = list2.get(selectedHolder.replyPosition);
					askEdit.setHint("回复" + subData.getReplyUserName());
					askEdit.setFocusable(true);
					askEdit.setFocusableInTouchMode(true);
					askEdit.requestFocus();
				}

			}
		});
		listView.setAdapter(adapter);

		PrefsUtil.getUser(context);
		editLayout.setVisibility(View.GONE);
		// Any touch on the list while the input bar is showing hides the keyboard and the bar;
		// returning false lets the list still scroll and handle taps.
		listView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (editLayout.getVisibility() == View.VISIBLE) {
					hideInputMethod(context);
					editLayout.setVisibility(View.GONE);
				}
				return false;
			}
		});
	}

	/**
	 * 隐藏输入法
	 * 
	 * @param context
	 */
	private void hideInputMethod(Context context) {
		try {
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
			// If there is no focused view or the cast fails, the exception is logged and the next
			// line is skipped, so the input bar keeps its visibility.
			inputMethodManager.hideSoftInputFromWindow(((Activity) context).getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			editLayout.setVisibility(View.GONE);
		} catch (Exception e) {
			AppLogger.errorWithThrowable("ForumDetailFamilyMeActivity", "hideInputManager Catch error,skip it!",e);
		}
	}

	/**
	 * 显示输入法
	 * 
	 * @param context
	 */
	private void showInputMethod(Context context) {
		try {
			editLayout.setVisibility(View.VISIBLE);
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
			// toggleSoftInput flips the keyboard state, so it opens the keyboard only when it is
			// currently closed.
			inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
			AppLogger.errorWithThrowable("ForumDetailFamilyMeActivity", "hideInputManager Catch error,skip it!",e);
		}
	}

	/**
	 * Only its initializer sets it here, so ACTION_REPLY in refreshList updates row 0.
	 */
	protected int questionIndex = 0;// 记录进入子界面前listview所在行数
	protected int viewHeight = 0; // 记录回复应处于的垂直位置点
	protected int replyListIndex = 0;// 回复列表处于listview的第几行

	
	@SuppressWarnings("unchecked")
	@Override
	public void initData() {
		//listView显示被挤上去了的东西
		listView.setOnSizeChangedListener(new MyListView2.SizeChangedListener() {
					
			@Override
			public void onSizeChanged() {
				AppLogger.info("ForumDetailFamilyMeActivity", "listView.getBottom():"	+ listView.getBottom() + " viewHeight:"	+ viewHeight);
				// The scroll correction runs only on API 21 and above.
				if (Build.VERSION.SDK_INT >= 21) {
					// Places row replyListIndex + 1 so its top sits viewHeight above the list
					// bottom; with replyListIndex 0, a bottom of 1200 and viewHeight 282, row 1
					// starts at 918px.
					listView.setSelectionFromTop(replyListIndex + 1, listView.getBottom() - viewHeight);
				}
			}
		});
		// The list holds just this question, so bitmaps ends up with one row, or none if the
		// question is marked removed.
		BbsQuestion question = (BbsQuestion) this.getIntent().getSerializableExtra("data");
		questions.clear();
		questions.add(question);
		refreshList(ACTION_NEW);
		adapter.notifyDataSetChanged();
		String appValue = CvpPreferences.getString(context, "AppValue");
		// When the "AppValue" preference is empty it is fetched through SplashActivity, with this
		// activity's handler passed along.
		if(appValue.isEmpty()){
			SplashActivity.fetchAppValue(context, handler);
		}
		askView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(canSubmit){
					submitReply();
				}
			}
		});
	}

	/**
	 * Builds the reply body from the input text, the tapped question's id, the current baby's
	 * birth date and id when a baby exists, and the parentId chosen by replyPosition. It relies on
	 * selectedHolder being set, which holds because the input bar is only revealed after a row
	 * tap.
	 */
	private void submitReply() {
		String replyStr = askEdit.getText().toString();
		if(TextTool.isNotEmpty(replyStr)){
			MyBabyExt baby = MainFragment.getCurrentBaby(context);
			Map<String, Object> map = new HashMap<String, Object>();
			BbsQuestionBitmap bitmap = bitmaps.get(selectedHolder.questionPosition);
			BbsQuestion question = bitmap.getBbsQuestion();
			// A null or empty question id is sent as an empty topicId.
			if(question.getId() != null && !question.getId().equals("")){
				map.put("topicId", question.getId()); //话题id
			}else{
				map.put("topicId", "");
			}
			map.put("userType", "1");
			map.put("parentId", "");
			if(baby != null){
				// Keeps the first 10 characters of the stored birth date; a shorter string makes
				// substring throw.
				map.put("birthdate", baby.getBaby().getBirthDate().substring(0,10));//宝贝的生日
				map.put("child_id", baby.getBaby().getId());
			}
			
			map.put("contexts", replyStr);
			// Replaces the parentId default set above: empty when replying to the question, the
			// tapped reply's id when replying to a reply.
			if(-1 == selectedHolder.replyPosition ){
				//回复话题
				map.put("parentId", "");
			}else{
				//回复评论
				map.put("parentId", "" + question.getBbsreply().get(selectedHolder.replyPosition).getId());
			}
			canSubmit = false;
			DialogManager.showMessage(context, "数据提交中...");
			String paramJson = new Gson().toJson(map);
			InitAsyncHttp.post(asyncRequester, context, "/bbstopic/reply", paramJson, new MyAsyncHttpResponseHandler(context, "/bbstopic/reply", paramJson){
				@Override
				public void onFinish() {
					// onFinish follows both success and failure, so submitting is re-enabled
					// either way.
					canSubmit = true;
					super.onFinish();
				};				
				
				
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					// Decoded with the platform default charset; an empty body leaves the dialog
					// and input untouched in this method.
					String responseString = new String(responseBody);
					if(null != responseString && !responseString.equals("")){
						ApiCallResult<Object> result = ApiManagerUtil.getCommonApiResult(context, responseString);
						if(result.isSuccess()){
							try {
								// The result's data string must be a JSON object whose "data"
								// field holds the new reply; any parse error shows the failure tip
								// instead.
								JSONObject json = new JSONObject(result.getDataString());
								String data = json.getString("data");
								BbsReply newRecord = new Gson().fromJson(data, new TypeToken<BbsReply>(){}.getType());
								// The new reply is appended to the end of the tapped question's
								// reply list, then the bar is hidden and cleared.
								BbsQuestion qu = bitmaps.get(selectedHolder.questionPosition).getBbsQuestion();
								qu.getBbsreply().add(newRecord);
								adapter.notifyDataSetChanged(); // listview被重新显示的位置
								hideInputMethod(context);
								askEdit.setText("");
								editLayout.setVisibility(View.GONE);
								DialogManager.dismissCurrent();
							} catch (Exception e) {
								DialogManager.showTipAndDismiss("数据提交失败");
								AppLogger.errorWithThrowable("ForumDetailFamilyMeActivity", "reply parse error", e);
							}
						}else{
							DialogManager.showTipAndDismiss("数据提交失败");
						}
					}
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					String errorMessage =error.toString(); 
					DialogManager.showTipAndDismiss("数据提交失败");
					AppLogger.error(ForumDetailFamilyMeActivity.this.getClassName(), "数据提交失败:"+errorMessage);
				}
			});
		}else{
			DialogUtil.showToast(context, "数据提交内容不能为空", Toast.LENGTH_LONG);
		}
	}

	/**
	 * Action codes: ACTION_NEW recycles and rebuilds all rows, ACTION_REFRESH appends rows without
	 * clearing, so repeating it adds each question again, and ACTION_REPLY swaps row
	 * questionIndex's question for questions[0].
	 */
	private void refreshList(int type) {
		adapter.onPositionChanged(selectedPosition);
		if (type == ACTION_NEW) {
			recycleBitmaps();
			bitmaps.clear();
			if (!questions.isEmpty()) {
				noDataView.setVisibility(View.GONE);
				buildBitmapList();
				
				// Resetting the adapter redraws the list, so this branch returns before the notify
				// at the end.
				listView.setAdapter(adapter);
				return;
			}
			noDataView.setVisibility(View.VISIBLE);
		} else if (type == ACTION_REFRESH) {
			if (!questions.isEmpty()) {
				buildBitmapList();
			} else
				return;
		} else if (type == ACTION_REPLY) {
			BbsQuestion question = questions.get(0); 
			BbsQuestionBitmap newB = bitmaps.get(questionIndex);
			newB.setBbsQuestion(question);
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * 构建问题的bitmapList
	 */
	private void buildBitmapList() {
		for (int i = 0; i < questions.size(); i++) {
			BbsQuestion question = questions.get(i);
			if(!question.getIsRemove()){
				BbsQuestionBitmap bitmap = new BbsQuestionBitmap();
				bitmap.setBbsQuestion(question);
				bitmaps.add(bitmap);
			}
		}
	}

	/**
	 * Rows shown by the adapter; questionPosition in a row tag indexes this list.
	 */
	private List<BbsQuestionBitmap> bitmaps = new ArrayList<BbsQuestionBitmap>();
	private List<BbsQuestion> questions = new ArrayList<BbsQuestion>();
	private List<WebFavorite> favorites = new ArrayList<WebFavorite>();
	private final int ACTION_NEW = 0;
	private final int ACTION_REFRESH = 1;
	private final int freshMillis = 40;
	private final int ACTION_REPLY = 2;
	private int fromSource = 0;

	/**
	 * Bitmaps are recycled before requests are cancelled; true lets requests already running be
	 * interrupted.
	 */
	@Override
	protected void onDestroy() {
		recycleBitmaps();
		asyncRequester.cancelAllRequests(true);
		super.onDestroy();
	}

	private int oldestId = Integer.MAX_VALUE;
	private String pageCursor = "0";

	private int totalCount = 0;
	
	private AsyncHttpClient asyncRequester = new AsyncHttpClient();

	private List<AdvBar> advBars = new ArrayList<AdvBar>();

	private boolean firstLoad = true;

	private CommentPopupWindow commentPopup;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int what = msg.what;
		}
	};

	/**
	 * Null or already recycled bitmaps are skipped, so running this from refreshList and again
	 * from onDestroy is harmless; the list itself is not cleared here.
	 */
	private void recycleBitmaps() {
		for (BbsQuestionBitmap bitmap : bitmaps) {
			Bitmap iconHead = bitmap.getIconHead();
			if (iconHead != null && !iconHead.isRecycled())
				iconHead.recycle();
			Bitmap iconContent = bitmap.getIconContent();
			if (iconContent != null && !iconContent.isRecycled())
				iconContent.recycle();
		}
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
		unreadCount = PrefsUtil.getIntOrZero(context, "numUnReadAboutMe");
		onResumeExtra();
		super.onResume();
	}

	private void onResumeExtra() {
		
	}

	/**
	 * 评论popup栏的点击事件
	 * 
	 */
	class CommentClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ll_comment:
				// 评论
				showInputMethod(context);
				askEdit.setHint("");
				askEdit.setFocusable(true);
				askEdit.setFocusableInTouchMode(true);
				askEdit.requestFocus();
				break;
			default:
				break;
			}
			commentPopup.dismiss();
		}
	}

	/**
	 * 赞或评论的弹出框
	 * 
	 */
	class CommentPopupWindow extends PopupWindow {
		private View contentView;
		private LinearLayout agreeLayout; // 赞按钮容器
		private LinearLayout commentLayout; // 评论按钮容器
		@SuppressWarnings("unused")
		private TextView agreeView; // 赞按钮控件

		/**
		 * The one listener is wired to both the agree and comment containers; the non-null
		 * transparent background is what lets a focusable popup close on an outside touch.
		 */
		public CommentPopupWindow(Activity context,
				View.OnClickListener listener, int width, int height) {
			super(context);
			contentView = LayoutInflater.from(context).inflate(R.layout.pop_comment, null);
			agreeLayout = (LinearLayout) contentView.findViewById(R.id.ll_agree);
			commentLayout = (LinearLayout) contentView.findViewById(R.id.ll_comment);
			agreeView = (TextView) contentView.findViewById(R.id.tv_agree);
			if (listener != null) {
				agreeLayout.setOnClickListener(listener);
				commentLayout.setOnClickListener(listener);
			}
			setContentView(contentView);
			setWidth(width);
			setHeight(height);
			setAnimationStyle(R.style.AnimTools);
			setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}
	}

	/**
	 * @param v
	 *            显示评论的popup
	 */
	private void showCommentPopup(View v) {
		if (commentPopup == null) {
			CommentClickListener lis = new CommentClickListener();
			commentPopup = new CommentPopupWindow(this, lis, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
			commentPopup.getContentView().setOnFocusChangeListener(new View.OnFocusChangeListener() {
				
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if(!hasFocus){
						commentPopup.dismiss();
					}
				}
			});
		}
		int[] location = new int[2];
		v.getLocationOnScreen(location);

		commentPopup.setFocusable(true);
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		AppLogger.info("ForumDetailFamilyMeActivity", "v_W.getWidth():"+ v.getWidth());
		// With the view at screen y 500 and dp2px returning 6 for 3dp, the popup top lands at 494.
		commentPopup.showAtLocation(v, Gravity.RIGHT | Gravity.TOP, v.getWidth() + DensityUtil.dp2px(context, 0), location[1] - DensityUtil.dp2px(context, 3));
		commentPopup.update();
	}

	public ForumDetailFamilyMeActivity() {super();}

	
}
