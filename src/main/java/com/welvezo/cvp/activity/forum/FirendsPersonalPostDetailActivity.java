/*
 * Shows one forum post handed in through the launching Intent, with its likes and replies, and
 * lets the user like it, reply to it or to a reply, share it, add or remove it as a favorite, and
 * delete it when they wrote it. initViews reads the Intent, starts the favorite check and the
 * reply request, builds the reply adapter and the bitmap caches, and then renders the post through
 * showQuestion. Each server call posts a small JSON map. On success it updates the shared question
 * object, re-renders, and calls setResultWithQuestion so the caller gets the edited post and a
 * removal flag. Avatar images are looked up in an in-memory LruCache, then a DiskCache, and are
 * otherwise fetched by a background AsyncTask.
 */
package com.welvezo.cvp.activity.forum;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.LruCache;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.onekeyshare.OnShareForumListener;
import cn.sharesdk.onekeyshare.UtilShare;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.welvezo.cvp.BaseActivity;
import com.welvezo.cvp.MainFragment;
import com.welvezo.cvp.R;
import com.welvezo.cvp.adapter.ReplyListAdapter;
import com.welvezo.cvp.entity.ApiCallResult;
import com.welvezo.cvp.entity.BbsQuestion;
import com.welvezo.cvp.entity.BbsQuestionBitmap;
import com.welvezo.cvp.entity.BbsReply;
import com.welvezo.cvp.entity.MyBabyExt;
import com.welvezo.cvp.manager.ApiManagerUtil;
import com.welvezo.cvp.util.TextTool;
import com.welvezo.cvp.util.DateUtil;
import com.welvezo.cvp.util.TitleBarUtil;
import com.welvezo.cvp.util.DensityUtil;
import com.welvezo.cvp.util.ViewUtils;
import com.welvezo.cvp.util.asynchttp.FavoriteUtil;
import com.welvezo.cvp.util.asynchttp.FavoriteUtil.AddFavoriteListener;
import com.welvezo.cvp.util.asynchttp.FavoriteUtil.IdListener;
import com.welvezo.cvp.util.asynchttp.InitAsyncHttp;
import com.welvezo.cvp.util.asynchttp.MyAsyncHttpResponseHandler;
import com.welvezo.cvp.util.AppLogger;
import com.welvezo.cvp.util.ScreenUtil;
import com.welvezo.cvp.util.PrefsUtil;
import com.welvezo.cvp.util.cache.BitmapLoader;
import com.welvezo.cvp.util.cache.DiskCache;
import com.welvezo.cvp.widget.ArticleLinkLayout;
import com.welvezo.cvp.widget.DialogManager;
import com.welvezo.cvp.widget.DialogUtil;
import com.welvezo.cvp.widget.LinearGrid;
import com.welvezo.cvp.widget.MyListView;
import com.welvezo.face.FacePager;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * Also acts as the click listener for the title bar buttons, the input row and the post's action
 * views; onClick dispatches on the view id.
 */
public class FirendsPersonalPostDetailActivity extends BaseActivity implements OnClickListener {

	/**
	 * Set to this in initViews and used alongside the inherited context and activity fields.
	 */
	private Context activityContext;
	private ImageButton backButton;
	private LinearLayout rootLayout;
	private ImageView avatarImage;
	private TextView nameText;
	private TextView babyAgeText;
	private TextView dateText;

	private TextView shareText;
	private TextView attentionText;
	private TextView role1Text;
	private TextView role2Text;
	private TextView role3Text;
	private TextView contentText;
	/**
	 * Shows the post's media and its link; showQuestion and loadAvatar both hand it the media and
	 * start its image loading.
	 */
	private LinearGrid mediaGrid;
	private TextView addressText;
	private TextView deleteText;
	private LinearLayout commentLayout;

	private LinearLayout triangleLayout;

	private LinearLayout answerListLayout;

	private LinearLayout agreeGoodLayout;
	private TextView answerCommentText;

	private View dividerView;

	private MyListView answerList;

	private LinearLayout askReplyLayout;

	/**
	 * The reply input row. It starts hidden, showInputMethod shows it, and hideInputMethod keeps
	 * it only while the face panel is open.
	 */
	private LinearLayout editRootLayout;

	private ImageView smileButton;

	private EditText inputEdit;

	private TextView askText;

	// 等级标识与图标的对应关系
 	private final HashMap<String, Integer> smileResMap = new HashMap<String, Integer>() {
		{
			// Keys are the uppercased tokens produced by showRankIcons: three letter families of
			// six levels each, where level 0 maps to the _06 drawable and levels 1 to 5 map to _01
			// to _05.
			put("X0", R.drawable.xingxing_06);
			put("X1", R.drawable.xingxing_01);
			put("X2", R.drawable.xingxing_02);
			put("X3", R.drawable.xingxing_03);
			put("X4", R.drawable.xingxing_04);
			put("X5", R.drawable.xingxing_05);

			put("Y0", R.drawable.yueliang_06);
			put("Y1", R.drawable.yueliang_01);
			put("Y2", R.drawable.yueliang_02);
			put("Y3", R.drawable.yueliang_03);
			put("Y4", R.drawable.yueliang_04);
			put("Y5", R.drawable.yueliang_05);

			put("T0", R.drawable.sun_06);
			put("T1", R.drawable.sun_01);
			put("T2", R.drawable.sun_02);
			put("T3", R.drawable.sun_03);
			put("T4", R.drawable.sun_04);
			put("T5", R.drawable.sun_05);

		}
	};

	/**
	 * True while the face panel (addToolView) stands in for the soft keyboard; the smile button
	 * toggles it and onBackPressed clears it.
	 */
	private boolean emojiShown;
	/**
	 * Created on the first smile button tap, then reused.
	 */
	private FacePager faceKeyboard;

	private String logTag = "FirendsPersonalPostListActivity";

	/**
	 * Receives picks and deletes from the face panel and edits inputEdit directly.
	 */
	FacePager.OnFaceActionListener faceListener = new FacePager.OnFaceActionListener() {

		@Override
		public void onFaceSelected(String cc) {

			if (cc != null) {
				// Replaces the selected range with the face text, or inserts it at the cursor when
				// start equals end, then puts the cursor after it. Example: text "abcd" with
				// selection 1..3 and cc "XY" gives "a" + "XY" + "d" = "aXYd", and the cursor moves
				// to 1 + 2 = 3.
				int selection = inputEdit.getSelectionStart();
				int selectionEnd = inputEdit.getSelectionEnd();
				AppLogger.info(logTag, "selection" + selection + " selectionEnd" + selectionEnd);
				String text = inputEdit.getText().toString();
				String first = text.substring(0, selection);
				String end = text.substring(selectionEnd);
				StringBuffer s = new StringBuffer(first);
				s.append(cc);
				s.append(end);
				inputEdit.setText(s.toString());
				AppLogger.info(logTag, "selection cur" + cc.length());
				inputEdit.setSelection(selection + cc.length());
			}

		}

		@Override
		public void onDeleteClicked() {

			// Deletes the selection, or else the character before the cursor. With the cursor at
			// the very start (ss == 0) nothing happens.
			int ss = inputEdit.getSelectionStart();
			int se = inputEdit.getSelectionEnd();
			if (ss != se) {
				inputEdit.getText().delete(ss, se);
				return;
			}
			if (ss > 0) {
				// A surrogate pair needs two characters, so the check only runs when at least two
				// precede the cursor. Example: an emoji stored at positions 3 and 4 with the
				// cursor at 5; charAt(4) is in the low range, ss goes 5 to 4 to 3, and delete(3,
				// 5) removes both units.
				if (ss > 1) {
					int i = (int) inputEdit.getText().toString().charAt(ss - 1);
					// 低位代理字符，连同前面的高位代理一起删除
					if (i > 56319 && i <= 57343) {
						ss--;
					}
				}
				;
				ss--;
				inputEdit.getText().delete(ss, se);
			}

		}

	};

	TextWatcher inputWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {

		}

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {

		}

		@Override
		public void afterTextChanged(Editable arg0) {
			if (inputEdit.getText().toString().equals("")
					&& !inputEdit.getText().toString().isEmpty()) {
			}

		}

	};

	private LinearLayout starLayout;

	private ImageView adminIcon;

	private ImageView hotIcon;

	private ImageView wonderfulIcon;

	private LinearLayout voteLayout;

	private ImageView agreeIcon;

	private TextView voteCountText;

	private LinearLayout commentCountLayout;

	private ImageView commentCountIcon;

	private TextView replyCountText;

	private ImageButton shareButton;

	private ImageButton collectButton;

	/**
	 * Set false when submitReply sends a request and set back to true in that request's onFinish,
	 * so send taps in between are ignored.
	 */
	private boolean canSubmit = true;

	private FavoriteUtil favoriteUtil = new FavoriteUtil();

	/**
	 * Id of this post's favorite record, needed to delete it. It comes from the Intent when opened
	 * from the favorites list, from isFavorite's IdListener, from the add callback, or from the
	 * share broadcast.
	 */
	private String favoriteId = "";
	/**
	 * The Intent "from" extra. "WebFavoriteList" marks the post as already a favorite and makes a
	 * successful removal finish the activity with RESULT_OK.
	 */
	private String fromPage = "";

	/**
	 * Built on the first tap of the comment icon and reused after that.
	 */
	private CommentPopup commentPopup;

	/**
	 * Assigned inside the CommentPopup constructor, so it stays null until the first popup is
	 * built.
	 */
	private TextView agreeText;

	/**
	 * Rebuilt on every delete tap by showDeletePopup.
	 */
	private PopupWindow deletePopup;

	private ArticleLinkLayout articleLinkLayout;

	/**
	 * In-memory bitmaps keyed by the URL with any prefix up to "}}}" removed, sized in bytes
	 * against an eighth of the heap.
	 */
	private LruCache<String, Bitmap> bitmapCache;
	/**
	 * Built lazily by loadShareBitmap for share thumbnails.
	 */
	private BitmapLoader bitmapDownloader;
	/**
	 * Second-level store. getBitmapForUrl reads it after a bitmapCache miss, and BitmapLoadTask
	 * writes to it after a successful download.
	 */
	private DiskCache bitmapMemoryCache;
	/**
	 * Holds running download tasks until onBitmapLoaded removes them.
	 */
	private Set<BitmapLoadTask> loadingTasks;

	@Override
	public int getLayoutId() {
		return R.layout.activity_personal_post_list;
	}

	@Override
	public void initViews() {
		activityContext = this;
		// Placeholders so loadIntentData can call questionBitmap.setBbsQuestion; question is then
		// replaced by the Intent's "data" extra.
		question = new BbsQuestion();
		questionBitmap = new BbsQuestionBitmap();
		rootLayout = (LinearLayout) findViewById(R.id.ll_root);
		backButton = TitleBarUtil.setLeftImageButton(activity, R.drawable.back_btn);
		TitleBarUtil.setTitle(activity, "详情");
		
		avatarImage = (ImageView) findViewById(R.id.rv_ask_avatar);
		nameText = (TextView) findViewById(R.id.tv_ask_name);
		babyAgeText = (TextView) findViewById(R.id.tv_baby_age);
		dateText = (TextView) findViewById(R.id.tv_ask_date);
		
		shareText = (TextView) findViewById(R.id.tv_share);
		attentionText = (TextView) findViewById(R.id.tv_attention);
		role1Text = (TextView) findViewById(R.id.tv_role1);
		role2Text = (TextView) findViewById(R.id.tv_role2);
		role3Text = (TextView) findViewById(R.id.tv_role3);
		contentText = (TextView) findViewById(R.id.tv_ask_content);
		mediaGrid = (LinearGrid) findViewById(R.id.iv_ask_content);
		addressText = (TextView) findViewById(R.id.tv_address);
		deleteText = (TextView) findViewById(R.id.tv_delete);
		commentLayout = (LinearLayout) findViewById(R.id.iv_comment);
		triangleLayout = (LinearLayout) findViewById(R.id.ll_triangle);
		answerListLayout = (LinearLayout) findViewById(R.id.ll_list_answer);
		agreeGoodLayout = (LinearLayout) findViewById(R.id.ll_ask_agree_good);
		answerCommentText = (TextView) findViewById(R.id.tv_answer_comment);
		dividerView = findViewById(R.id.view_lines);
		answerList = (MyListView) findViewById(R.id.list_answer);
		askReplyLayout = (LinearLayout) findViewById(R.id.ll_ask_reply);
		editRootLayout = (LinearLayout) findViewById(R.id.ll_edit_root);
		smileButton = (ImageView) findViewById(R.id.iv_smile);
		inputEdit = (EditText) findViewById(R.id.et_ask);
		askText = (TextView) findViewById(R.id.tv_ask);
		addToolView = findViewById(R.id.add_tool);

		starLayout = (LinearLayout) findViewById(R.id.ll_forum_detail_star);
		adminIcon = (ImageView) findViewById(R.id.iv_forum_admin);
		hotIcon = (ImageView) findViewById(R.id.iv_forum_detail_hot);
		wonderfulIcon = (ImageView) findViewById(R.id.iv_forum_detail_wonderful);
		adminIcon.setVisibility(View.GONE);
		hotIcon.setVisibility(View.GONE);
		wonderfulIcon.setVisibility(View.GONE);
		voteLayout = (LinearLayout) findViewById(R.id.ll_vote_count);
		agreeIcon = (ImageView) findViewById(R.id.iv_agree_good);
		voteCountText = (TextView) findViewById(R.id.tv_vote_count);
		commentCountLayout = (LinearLayout) findViewById(R.id.ll_comment_count);
		commentCountIcon = (ImageView) findViewById(R.id.iv_comment_count);
		replyCountText = (TextView) findViewById(R.id.tv_reply_count);

		shareButton = TitleBarUtil.setRightImageButton(activity, R.drawable.share_white_line);
		shareButton.setPadding(DensityUtil.dp2px(context, 6), 0, DensityUtil.dp2px(context, 14), 0);
		collectButton = TitleBarUtil.setSecondRightImageButton(activity, R.drawable.icon_collection);
		// The Boolean tag records favorite state: onClick reads it to choose add or delete, and
		// loadIntentData and the share receiver set it to true.
		collectButton.setTag(false);
		collectButton.setPadding(DensityUtil.dp2px(context, 6), 0, DensityUtil.dp2px(context, 6), 0);

		articleLinkLayout = (ArticleLinkLayout) findViewById(R.id.articleLinkLayout);
		articleLinkLayout.setVisibility(View.GONE);
		// The face button is wired only on API level 16 and above; on older devices it is hidden,
		// so the face panel is never created there.
		if (Build.VERSION.SDK_INT > 15) {
			smileButton.setOnClickListener(this);
		} else {
			smileButton.setVisibility(View.GONE);
		}

		// Needs collectButton to exist, because the favorites path sets its tag and image. It also
		// starts the reply request, whose callback runs after initViews has created answerAdapter.
		loadIntentData();

		answerAdapter = new ReplyListAdapter(activityContext, answerList);
		answerList.setAdapter(answerAdapter);

		// Must exist before showQuestion, because loadAvatar may start a BitmapLoadTask and add it
		// here.
		this.loadingTasks = new HashSet<BitmapLoadTask>();
		bitmapMemoryCache = new DiskCache(context);
		// The cast applies to maxMemory() before the division. Example: a 268435456-byte heap
		// gives a budget of 33554432 bytes.
		int cacheSize = (int) Runtime.getRuntime().maxMemory() / 8;

		bitmapCache = new LruCache<String, Bitmap>(cacheSize) {
			// The cache size will be measured in bytes rather than number of items.
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmapSize(key, bitmap);
			}

			protected int bitmapSize(String key, Bitmap bitmap) {
				return bitmap.getByteCount();
			}
		};

		// The input row stays hidden until a comment or reply action opens it.
		editRootLayout.setVisibility(View.GONE);
		inputEdit.addTextChangedListener(inputWatcher);

		// Runs after the caches are built, since the avatar lookup in showQuestion reads
		// bitmapCache and DiskCache.
		showQuestion();


		// Paired with unregisterReceiver in onDestroy.
		registerShareReceiver();
	}

	@Override
	public void initData() {
		backButton.setOnClickListener(this);
		deleteText.setOnClickListener(this);
		commentLayout.setOnClickListener(this);
		askText.setOnClickListener(this);
		inputEdit.setOnClickListener(this);
		answerList.setOnItemClickListener(replyItemClickListener);

		shareText.setOnClickListener(this);
		attentionText.setOnClickListener(this);
		voteLayout.setOnClickListener(this);
		commentCountLayout.setOnClickListener(this);

		shareButton.setOnClickListener(this);
		collectButton.setOnClickListener(this);

		voteLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Toggles between the face panel and the soft keyboard and swaps the button icon to match.
		case R.id.iv_smile:
			if (this.faceKeyboard == null) {
				this.faceKeyboard = new FacePager(activity, this.addToolView);
				this.faceKeyboard.setListener(this.faceListener);
			}
			if (emojiShown) {
				emojiShown = false;
				addToolView.setVisibility(View.GONE);
				smileButton.setImageResource(R.drawable.smail);
				showInputMethod(activity);
			} else {
				emojiShown = true;
				// emojiShown is set to true first so that hideInputMethod keeps editRootLayout
				// visible under the face panel.
				hideInputMethod(activity);
				smileButton.setImageResource(R.drawable.jianpan);
				addToolView.setVisibility(View.VISIBLE);

			}
			break;
		case R.id.title_ib_left:
			finish();
			break;

		// Share title is the first 16 characters of the content. Example: 20 characters keep
		// positions 0 to 15, 10 characters are kept whole, and empty content stays empty. The
		// share text is always the full content.
		case R.id.title_ib_right: {
			String title = question.getContents();
			if (!question.getContents().isEmpty()) {
				if (question.getContents().length() > 16) {
					title = question.getContents().substring(0, 16);
				} else {
					title = question.getContents().substring(0, question.getContents().length());
				}
			}

			String url = "";
			String titleUrl = "";
			// Starts from the questionBitmap icon. When the post has media it tries the first
			// large image from the caches, then loadShareBitmap, which falls back to the app logo.
			Bitmap img = questionBitmap.getIconContent();
			if (!question.getMedia().isEmpty()) {
				img = getBitmapForUrl(getFirstMediaUrl(question.getMedia()));
				if (img == null) {
					img = loadShareBitmap(getFirstMediaUrl(question.getMedia()));

				}
			}
			// The share link is the web page for this post, keyed by its id.
			url = "http://server.example:8081/fit-integration/app-web/index.html?topicid=" + question.getId()
					+ "#/share/v";
			String text = title;
			text = question.getContents();
			UtilShare.showShare(activityContext, title, url, text, img, text,
					3, -1, question.getId(), titleUrl,
					new OnShareForumListener(activityContext));
		}
			break;
		case R.id.et_ask:

			// Tapping the input while the face panel shows hides the soft keyboard; since
			// emojiShown stays true, the input row stays visible.
			if (emojiShown) {
				hideInputMethod(activity);
			}
			break;
		case R.id.tv_ask:
			// replyPosition decides whether the reply goes to the post (-1) or to the chosen
			// reply.
			if (canSubmit) {
				submitReply(replyPosition);

			}

			break;

		// Builds the same share as the title bar share button.
		case R.id.tv_share: {
			String title = question.getContents();
			if (!question.getContents().isEmpty()) {
				if (question.getContents().length() > 16) {
					title = question.getContents().substring(0, 16);
				} else {
					title = question.getContents().substring(0, question.getContents().length());
				}
			}

			String url = "";
			String titleUrl = "";

			Bitmap img = questionBitmap.getIconContent();
			if (!question.getMedia().isEmpty()) {
				img = getBitmapForUrl(getFirstMediaUrl(question.getMedia()));
				if (img == null) {
					img = loadShareBitmap(getFirstMediaUrl(question.getMedia()));

				}
			}

			url = "http://server.example:8081/fit-integration/app-web/index.html?topicid=" + question.getId()
					+ "#/share/v";
			String text = title;
			text = question.getContents();
			UtilShare.showShare(activityContext, title, url, text, img, text,
					3, -1, question.getId(), titleUrl,
					new OnShareForumListener(activityContext));
		}
			break;

		case R.id.ll_vote_count:
			// A like is sent only while isAgree is 0; once voteTopic sets it to 1, further taps do
			// nothing.
			if (question.getIsAgree() == 0) {
				voteTopic(question.getId());
			}
			break;

		case R.id.ll_comment_count:
			// Marks the next reply as top-level: submitReply then sends an empty parentId and a
			// null parentUserId.
			replyPosition = -1;
			replyToUserId = null;

			showInputMethod(context);
			inputEdit.setHint("");
			inputEdit.setFocusable(true);
			inputEdit.setFocusableInTouchMode(true);
			inputEdit.requestFocus();
			break;

		case R.id.tv_delete:
			// showDeletePopup builds a new popup each time, which is then centered over the root
			// layout.
			showDeletePopup();
			deletePopup.showAtLocation(rootLayout, Gravity.CENTER, 0, 0);
			break;

		case R.id.iv_comment:
			showCommentPopup(v);
			break;

		case R.id.title_ib_right2:
			// The add and delete callbacks re-enable the button, so double taps cannot stack
			// requests.
			collectButton.setClickable(false);
			// The tag true means the post is a favorite, so this tap removes it; otherwise it adds
			// it.
			if ((Boolean) collectButton.getTag()) {
				AppLogger.info("Test", "favoriteId:" + favoriteId);
				if (favoriteUtil == null) {
					favoriteUtil = new FavoriteUtil();
				}
				if (favoriteId != null) {
					favoriteUtil.setDelFavoriteListener(new FavoriteUtil.DelFavoriteListener() {

						@Override
						public void doAfterDel(boolean isOK) {
							collectButton.setClickable(true);
							// When opened from the favorites list, a removal returns RESULT_OK and
							// closes, so that list can refresh.
							if (isOK && fromPage.equals("WebFavoriteList")) {
								setResult(Activity.RESULT_OK);
								finish();
							}

						}

					});
					favoriteUtil.delFavorite(context, favoriteId, collectButton);
				}
			} else {
				if (favoriteUtil == null) {
					favoriteUtil = new FavoriteUtil();
				}
				favoriteUtil.setAddFavoriteListener(new AddFavoriteListener() {

					@Override
					public void doAfterAdd(String id) {
						collectButton.setClickable(true);
						// Keeps the new record id so the next tap can delete it.
						favoriteId = id;

					}
				});
				favoriteUtil.addFavorite(context, question.getContents(), "",
						FavoriteUtil.TYPE_FAVORITE_BBS, collectButton,
						question.getId(), "");
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Re-renders the whole post from question. It runs at startup, after a like, and after replies
	 * load, so every view it touches is set in both branches.
	 */
	private void showQuestion() {
		if (question != null) {
			// With an avatar URL the image loads through the cache chain. Without one, gender 1
			// gets the male icon and any other value the female icon.
			if (question.getImageUrl() != null && !question.getImageUrl().isEmpty()) {
				avatarImage.setTag(question.getImageUrl());
				loadAvatar(question.getImageUrl(), avatarImage, question.getGender());
			} else {
				if (question.getGender() == 1) {
					avatarImage.setImageResource(R.drawable.person_icon);
				} else {
					avatarImage.setImageResource(R.drawable.person_icon_woman);
				}
			}
			
			nameText.setText(question.getUserName());
			// An empty birth date clears the age text rather than leaving an older value.
			if (!question.getBaby_birthdate().isEmpty()) {
				babyAgeText.setText("宝宝" + DateUtil.getAgeText(question.getBaby_birthdate()));
			} else {
				babyAgeText.setText("");
			}
			if (question.getAttention() == 1) {
				attentionText.setText("已关注");
			} else {
				attentionText.setText("关 注");
			}
			if (question.getUserId().equals(PrefsUtil.getUser(context).getUserInfo().getId())) {
				attentionText.setVisibility(View.GONE);
			} else {
				attentionText.setVisibility(View.GONE);
			}

			dateText.setText(DateUtil.formatMonthDayWeekTime(question.getCreateDate()));
			
			// Lifts any line limit so the full post text shows.
			contentText.setMaxLines(Integer.MAX_VALUE);
			
			contentText.setText(question.getContents());
			

			if (question.getMedia() != null && !question.getMedia().isEmpty()) {
				// setFirstFg is called once per activity; firstMedia blocks later renders from
				// repeating it.
				if (firstMedia) {
					mediaGrid.setFirstFg(firstMedia);
					firstMedia = false;
				}
				mediaGrid.setMedia(question.getMedia());

				mediaGrid.setVisibility(View.VISIBLE);
				mediaGrid.loadImages();
			} else {
				mediaGrid.setVisibility(View.GONE);
			}
			// The tag is set even when the media is empty or null.
			mediaGrid.setTag(question.getMedia());

			// The address shows only when isShowLocation is positive.
			if (question.getIsShowLocation() > 0) {
				addressText.setVisibility(View.VISIBLE);
				addressText.setText(question.getAddress());
			} else {
				addressText.setVisibility(View.GONE);
			}

			role3Text.setVisibility(View.GONE);
			role2Text.setVisibility(View.GONE);
			role1Text.setVisibility(View.GONE);
			

			// The name is always drawn in the theme green. The admin icon shows only when the
			// identity tags contain the tag text checked here.
			if (!question.getIdentityTags().isEmpty()) {

				if (question.getIdentityTags().contains("管理员")) {

					nameText.setTextColor(activityContext.getResources().getColor(R.color.app_theme_green_color));
					adminIcon.setVisibility(View.VISIBLE);
				}
				else {
					nameText.setTextColor(activityContext.getResources().getColor(R.color.app_theme_green_color));
					adminIcon.setVisibility(View.GONE);
				}
			} else {
				nameText.setTextColor(activityContext.getResources().getColor(R.color.app_theme_green_color));
				adminIcon.setVisibility(View.GONE);
			}

			// Only the post's author sees the delete action.
			if (question.getUserId().equals(PrefsUtil.getUser(activityContext).getUserInfo().getId())) {
				deleteText.setVisibility(View.VISIBLE);
			} else {
				deleteText.setVisibility(View.GONE);
			}

			showRankIcons(question.getRankStr());

			if (question.getIsWonderful().equals("2")) {
				wonderfulIcon.setVisibility(View.GONE);
			} else {
				wonderfulIcon.setVisibility(View.GONE);
			}

			voteCountText.setText(question.getAgreeThememNum() + "");
			replyCountText.setText(question.getReply_count() + "");

			if (question.getIsAgree() == 0) {
				agreeIcon.setImageResource(R.drawable.mom_school_fabulous_hui);
			} else {
				agreeIcon.setImageResource(R.drawable.mom_school_fabulous);
			}

			// Holds the comma-separated liker names that voteTopic extends; updateReplyVisibility
			// reads this text just below.
			answerCommentText.setText(question.getDzLists());

			updateReplyVisibility();

			String urlLink = question.getUrl();
			String urlImage = question.getUrlImage();
			String urlContent = question.getUrlContent();

			mediaGrid.setUrlLinker(urlLink);

		}
	}

	/**
	 * Four cases. No likers and no replies hides the whole block. Both present shows the likes
	 * row, the divider and the replies. Only replies hides the likes row and the divider. Only
	 * likers hides the divider and the replies.
	 */
	private void updateReplyVisibility() {
		if (answerCommentText.getText().toString().isEmpty() && question.getAllBbsReply().size() <= 0) {
			answerListLayout.setVisibility(View.GONE);
			triangleLayout.setVisibility(View.GONE);

		} else {
			answerListLayout.setVisibility(View.VISIBLE);
			triangleLayout.setVisibility(View.VISIBLE);

			if (!answerCommentText.getText().toString().isEmpty() && question.getAllBbsReply().size() > 0) {
				agreeGoodLayout.setVisibility(View.VISIBLE);
				dividerView.setVisibility(View.VISIBLE);
				askReplyLayout.setVisibility(View.VISIBLE);
			} else if (answerCommentText.getText().toString().isEmpty() && question.getAllBbsReply().size() > 0) {
				agreeGoodLayout.setVisibility(View.GONE);
				dividerView.setVisibility(View.GONE);
				askReplyLayout.setVisibility(View.VISIBLE);
			} else if (!answerCommentText.getText().toString().isEmpty() && question.getAllBbsReply().size() <= 0) {
				agreeGoodLayout.setVisibility(View.VISIBLE);
				dividerView.setVisibility(View.GONE);
				askReplyLayout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Reads the "from" and "data" extras and settles the starting favorite state, then requests
	 * replies.
	 */
	private void loadIntentData() {
		fromPage = getIntent().getStringExtra("from");
		this.question = (BbsQuestion) getIntent().getSerializableExtra("data");
		questionBitmap.setBbsQuestion(question);

		// On the favorites path the Intent's favoriteId is taken as is, with no server check.
		if (fromPage.equals("WebFavoriteList")) {
			favoriteId = getIntent().getStringExtra("favoriteId");
			collectButton.setTag(true);
			collectButton.setImageResource(R.drawable.icon_collection_on);
		} else {

			// Otherwise, when the post has an id, FavoriteUtil.isFavorite asks the server and
			// reports the record id through the IdListener.
			if (question != null && question.getId() != null && !question.getId().isEmpty()) {
				favoriteUtil.setIdListener(new IdListener() {

					@Override
					public void set(String id, boolean isOK) {
						favoriteId = id;
					}
				});
				favoriteUtil.isFavorite(context, question.getContents(), "", 3,
						collectButton, question.getId());

			}

		}

		loadReplies(question);
	}

	/**
	 * If nothing has focus, getCurrentFocus returns null and the call throws; the exception is
	 * logged and editRootLayout keeps its current visibility.
	 */
	private void hideInputMethod(Context context) {
		try {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(
					((Activity) context).getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
			// The input row stays visible while the face panel is open and is hidden when the
			// keyboard is dismissed for good.
			if (emojiShown) {
				editRootLayout.setVisibility(View.VISIBLE);
			} else {
				editRootLayout.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			AppLogger.errorWithThrowable(logTag,
					"hideInputManager Catch error,skip it!", e);
		}
	}

	private void showInputMethod(Context context) {
		try {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// toggleSoftInput flips the keyboard's state; the input row is shown either way.
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			editRootLayout.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			AppLogger.errorWithThrowable(logTag,
					"hideInputManager Catch error,skip it!", e);
		}
	}

	/**
	 * Shows the like and comment popup next to the tapped comment icon.
	 */
	private void showCommentPopup(View v) {

		if (commentPopup == null) {
			PopupActionListener listener = new PopupActionListener();
			commentPopup = new CommentPopup(activity, listener, -2, -2);
			// Losing focus dismisses the popup.
			commentPopup.getContentView().setOnFocusChangeListener(new OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (!hasFocus) {
						commentPopup.dismiss();
					}

				}

			});

		}

		// agreeText exists here because the CommentPopup constructor assigns it.
		if (question.getIsAgree() == 0) {
			agreeText.setText("赞");
		} else {
			agreeText.setText("已赞");
		}

		int[] location = new int[2];

		v.getLocationOnScreen(location);
		commentPopup.setFocusable(true);

		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		AppLogger.info(logTag, "v_W.getWidth():" + v.getWidth());
		// Places the popup to the left of the icon, seven icon widths plus 4 dp away and 10 dp
		// higher. Example: at density 3, an icon at x=900, y=500 and 40 px wide gives x = 900 -
		// 280 - 12 = 608 and y = 500 - 30 = 470.
		commentPopup.showAtLocation(v, Gravity.NO_GRAVITY, location[0] - v.getWidth() * 7
				- DensityUtil.dp2px(context, 4), location[1] - DensityUtil.dp2px(context, 10));

		// Applies the focusable change to the popup now on screen.
		commentPopup.update();
	}

	/**
	 * Mirrors the vote and comment actions of onClick for the popup's two rows and dismisses the
	 * popup after any click.
	 */
	class PopupActionListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ll_agree:
				if (question.getIsAgree() == 0) {
					voteTopic(question.getId());
				}
				break;

			case R.id.ll_comment:
				replyPosition = -1;
				replyToUserId = null;

				showInputMethod(context);
				inputEdit.setHint("");
				inputEdit.setFocusable(true);
				inputEdit.setFocusableInTouchMode(true);
				inputEdit.requestFocus();
				break;
			}
			commentPopup.dismiss();

		}

	}

	private void showDeletePopup() {

		// Width is the screen minus 80 dp. Example: 1080 px at density 3 gives 1080 - 240 = 840
		// px.
		int width = ScreenUtil.getScreenWidth(activityContext) - DensityUtil.dp2px(activityContext, 80);
		int height = LayoutParams.WRAP_CONTENT;

		View view = LayoutInflater.from(activityContext).inflate(R.layout.pop_forum_chats_del_group, null);
		deletePopup = new PopupWindow(view, width, height, true);
		TextView hintText = (TextView) view.findViewById(R.id.pop_window_hint);
		Button cancelButton = (Button) view.findViewById(R.id.pop_window_cancel);
		Button confirmButton = (Button) view.findViewById(R.id.pop_window_confirm);

		hintText.setText("删除此帖子");

		deletePopup.setTouchable(true);
		deletePopup.setOutsideTouchable(true);
		deletePopup.setBackgroundDrawable(new BitmapDrawable(activityContext.getResources(), (Bitmap) null));
		// Dims the activity to 0.4 alpha; the dismiss listener restores full alpha however the
		// popup closes.
		ViewUtils.setWindowAlpha(activity, 0.4f);
		deletePopup.update();

		deletePopup.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				ViewUtils.setWindowAlpha(activity, 1f);
			}
		});

		cancelButton.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						deletePopup.dismiss();
					}
				});

		confirmButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The popup closes right away; the server's answer in deleteTopic decides whether
				// the activity finishes.
				deleteTopic(question.getId());
				deletePopup.dismiss();
			}
		});

	}

	/**
	 * @param themeId
	 */
	private void deleteTopic(String themeId) {
		// Posts {"id": themeId}. On failure it closes the progress dialog and logs. On success, if
		// the data does not parse as a JSON object, the exception is printed and the activity
		// stays open.
		Map<String, String> pm = new HashMap<String, String>();
		pm.put("id", themeId);

		DialogManager.showMessage(activityContext, "数据提交中...");

		Gson gson = new Gson();
		String jsonStr = gson.toJson(pm);
		AppLogger.info(logTag, "jsonStr:" + jsonStr);
		InitAsyncHttp.post(new AsyncHttpClient(), activityContext, "/bbstopic/topicDelete", jsonStr,
				new MyAsyncHttpResponseHandler(activityContext, "/bbstopic/topicDelete", jsonStr) {

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

						String errorResponse = error.toString();
						DialogManager.dismissCurrent();
						AppLogger.error(logTag, "数据提交失败:" + errorResponse);
					}

					@Override
					public void onStart() {
						AppLogger.info(logTag, "post is Starting");
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

						AppLogger.info(logTag, "deleteTopic Success = " + new String(responseBody));
						String responceStr = new String(responseBody);

						DialogManager.dismissCurrent();
						if (TextTool.isNotEmpty(responceStr)) {
							ApiCallResult<Object> apiResult = ApiManagerUtil.getCommonApiResult(activityContext,
									responceStr);
							if (apiResult.isSuccess()) {

								try {
									JSONObject response = new JSONObject(apiResult.getDataString());
									AppLogger.info(logTag, "result:" + response.toString());

									// The flag travels in the "isRemove" extra so the caller can
									// drop the post.
									removed = true;
									setResultWithQuestion();
									finish();

								} catch (JSONException e) {
									e.printStackTrace();
								}

							}
						} else {
							AppLogger.error(logTag, "resqonce is null");
							return;
						}
					}

				});
	}

	/**
	 * @param themeId
	 */
	private void voteTopic(String themeId) {
		// Posts {"themeId": themeId}. On success it updates the liked state locally instead of
		// reloading; a failure only closes the dialog and logs.
		Map<String, String> pm = new HashMap<String, String>();
		pm.put("themeId", themeId);

		DialogManager.showMessage(context, "数据提交中...");

		Gson gson = new Gson();
		String jsonStr = gson.toJson(pm);
		AppLogger.info(logTag, "jsonStr:" + jsonStr);
		InitAsyncHttp.post(new AsyncHttpClient(), context, "/bbstopic/addByThemeVote", jsonStr,
				new MyAsyncHttpResponseHandler(context, "/bbstopic/addByThemeVote", jsonStr) {

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
							Throwable error) {

						String errorResponse = error.toString();
						DialogManager.dismissCurrent();
						AppLogger.error("ForumFragment", "数据提交失败:" + errorResponse);
					}

					@Override
					public void onStart() {
						AppLogger.info(logTag, "post is Starting");
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

						AppLogger.info(logTag, "Success" + new String(responseBody));
						String responceStr = new String(responseBody);

						DialogManager.dismissCurrent();
						if (TextTool.isNotEmpty(responceStr)) {
							ApiCallResult<Object> apiResult = ApiManagerUtil.getCommonApiResult(context, responceStr);
							if (apiResult.isSuccess()) {
								// Puts the current user's name in front of the liker list.
								// Example: "Ann,Bob" becomes "Me,Ann,Bob", and an empty or null
								// list becomes "Me".
								String voteManes = questionBitmap.getBbsQuestion().getDzLists();
								if (voteManes != null && !voteManes.isEmpty()) {
									voteManes = PrefsUtil.getUser(context).getUserInfo().getUserName() + "," + voteManes;
								} else {
									voteManes = PrefsUtil.getUser(context).getUserInfo().getUserName();
								}

								questionBitmap.getBbsQuestion().setDzLists(voteManes);
								// Setting isAgree to 1 blocks further like taps and switches the
								// icon to the liked drawable on the re-render below.
								questionBitmap.getBbsQuestion().setIsAgree(1);
								setResultWithQuestion();
								showQuestion();

								try {
									JSONObject response = new JSONObject(apiResult.getDataString());
									AppLogger.info(logTag, "result:" + response.toString());

								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						} else {
							AppLogger.error(logTag, "resqonce is null");
							return;
						}
					}

				});
	}

	/**
	 * Fetches every reply in one request and replaces the local list. The progress dialog shown
	 * here is dismissed in the success path once a non-empty body arrives.
	 */
	private void loadReplies(final BbsQuestion question) {

		String json = buildRepliesRequest(question);
		DialogManager.showProgress(activityContext);

		InitAsyncHttp.post(new AsyncHttpClient(), activityContext, "/bbstopic/queryReplies_new", json,
				new MyAsyncHttpResponseHandler(activityContext, "/bbstopic/queryReplies_new", json) {

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
							Throwable error) {

						super.onFailure(statusCode, headers, responseBody, error);

						if (this.getApiCallResult() != null) {
						}
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

						// parseReplies reads this.getApiCallResult() rather than the result parsed
						// below, which is only used for the success check.
						super.onSuccess(statusCode, headers, responseBody);
						String responseStr = new String(responseBody);
						if (responseStr != null && !responseStr.equals("")) {
							AppLogger.error("FirendsPersonalPostDetailActivity", "获取回复列表成功" + responseStr);

							final ApiCallResult<Object> result = ApiManagerUtil.getCommonApiResult(activityContext,
									responseStr);

							DialogManager.dismissCurrent();
							if (result.isSuccess()) {

								ApiCallResult<Object> apiResult = this.getApiCallResult();
								try {
									parseReplies(apiResult);
								} catch (Exception e) {
									e.printStackTrace();
								}

							}
						}

					}

					// Takes the "data" string from the API data, parses it as an array, and
					// rebuilds the reply list one BbsReply at a time. The reply count becomes the
					// list size, then the post re-renders. A missing "data" key throws before the
					// list is cleared.
					private void parseReplies(ApiCallResult<Object> apiResult) throws JSONException {
						JSONObject response = new JSONObject(apiResult.getDataString());

						String data = response.getString("data");

						JSONArray result = new JSONArray(data);
						question.getAllBbsReply().clear();
						for (int i = 0; i < result.length(); i++) {
							String result1 = result.optString(i);
							AppLogger.info("ForumAdapterNew", "result1:" + result1);
							BbsReply b = new Gson().fromJson(result1, new TypeToken<BbsReply>() {
							}.getType());
							question.getAllBbsReply().add(b);
						}

						answerAdapter.updateReplies(question.getAllBbsReply());

						question.setReply_count(question.getAllBbsReply().size());

						showQuestion();
					}
				});

	}

	/**
	 * 向后台传的参数（json数据）
	 */
	private String buildRepliesRequest(BbsQuestion question) {
		// Example output: {"topicId":"abc","pageSize":"2147483647"}. The page size is
		// Integer.MAX_VALUE as a string, so all replies come in one page. A null question or empty
		// id sends an empty topicId, and a JSONException returns "".
		String json = "";
		try {
			String themeId = "";
			if (question != null) {
				themeId = question.getId() != null && !question.getId().equals("") ? question.getId() : "";
			}

			json = new JSONStringer().object().key("topicId").value(themeId).key("pageSize")
					.value("2147483647").endObject().toString();
		} catch (JSONException e) {
			AppLogger.error("ForumAdapterNew", "initJson:" + e.toString());
		}

		return json;
	}

	/**
	 * Empty input shows a toast and sends nothing. Otherwise it builds the reply map: parentId is
	 * empty when position is -1 and is that reply's id otherwise, and parentUserId carries
	 * replyToUserId.
	 */
	private void submitReply(int position) {

		String answerStr = inputEdit.getText().toString();

		if (TextTool.isNotEmpty(answerStr)) {

			MyBabyExt currentBaby = MainFragment.getCurrentBaby(context);

			Map<String, String> pm = new HashMap<String, String>();
			if (question.getId() != null && !question.getId().equals("")) {
				pm.put("topicId", question.getId());
			} else {
				pm.put("topicId", "");
			}
			pm.put("userType", "1");
			pm.put("parentUserId", this.replyToUserId);

			if (currentBaby != null) {
				// Sends the first ten characters of the current baby's birth date along with the
				// baby's id; both keys are left out when there is no current baby.
				pm.put("birthdate", currentBaby.getBaby().getBirthDate().substring(0, 10));
				pm.put("child_id", currentBaby.getBaby().getId());
			}

			pm.put("contexts", answerStr);
			if (position != -1) {
				pm.put("parentId", question.getAllBbsReply().get(position).getId() + "");
			}
			else {
				pm.put("parentId", "");
			}
			// The onFinish override below sets this back to true after success or failure.
			canSubmit = false;

			DialogManager.showMessage(context, "数据提交中...");

			Gson gson = new Gson();
			String jsonStr = gson.toJson(pm);

			InitAsyncHttp.post(new AsyncHttpClient(), context, "/bbstopic/reply", jsonStr,
					new MyAsyncHttpResponseHandler(context, "/bbstopic/reply", jsonStr) {

						@Override
						public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
								Throwable error) {

							String errorResponse = error.toString();
							DialogManager.showTipAndDismiss("数据提交失败");
							AppLogger.error(logTag, "数据提交失败:" + errorResponse);
						}

						@Override
						public void onFinish() {
							canSubmit = true;
							super.onFinish();
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

							String responseStr = new String(responseBody);
							AppLogger.error(logTag, "SuccessString = " + responseStr);

							if (responseStr != null && !responseStr.equals("")) {
								ApiCallResult<Object> apiResult = ApiManagerUtil.getCommonApiResult(context,
										responseStr);
								if (apiResult.isSuccess()) {
									try {
										JSONObject response = new JSONObject(apiResult.getDataString());
										String str = response.getString("data");

										BbsReply b = new Gson().fromJson(str, new TypeToken<BbsReply>() {
										}.getType());

										// A parsed reply is appended and shown without a full
										// reload. The count rises by one even if parsing yields
										// null, and the input is cleared and hidden.
										if (null != b) {

											question.getAllBbsReply().add(b);

											answerAdapter.updateReplies(question.getAllBbsReply());

											updateReplyVisibility();

										}
										question.setReply_count(question.getReply_count() + 1);

										hideInputMethod(context);
										inputEdit.setText("");
										editRootLayout.setVisibility(View.GONE);

										DialogManager.dismissCurrent();
										setResultWithQuestion();

									} catch (Exception e) {
										DialogManager.showTipAndDismiss("数据提交失败");
									}
								} else {
									// 错误提示
									DialogManager.showTipAndDismiss("数据提交失败");
									return;
								}
							}
						}

					});
		} else {
			DialogUtil.showToast(context, "数据提交内容不能为空", Toast.LENGTH_SHORT);
			return;
		}
	}

	/**
	 * Only replies written by other users open the input, with a "reply to" hint. replyToUserId
	 * and replyPosition then feed parentUserId and parentId in submitReply.
	 */
	OnItemClickListener replyItemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			replyPosition = position;
			if (!question.getAllBbsReply().get(position).getUserId()
					.equals(PrefsUtil.getUser(activityContext).getUserInfo().getId())) {
				if (emojiShown) {
					hideInputMethod(context);
				} else {
					showInputMethod(context);
				}
				replyToUserId = question.getAllBbsReply().get(position).getUserId();
				inputEdit.setHint("回复" + question.getAllBbsReply().get(position).getReplyUserName());
				inputEdit.setFocusable(true);
				inputEdit.setFocusableInTouchMode(true);
				inputEdit.requestFocus();
			}

		}

	};

	/**
	 * fetchBitmap returns a cached bitmap, or null after starting a download. On null, a
	 * gender-based default shows until onBitmapLoaded sets the downloaded image on avatarImage.
	 */
	private void loadAvatar(String mUrl, ImageView avatarImageView, int gender) {

		Bitmap bitmap = fetchBitmap(mUrl);
		if (bitmap != null) {
			avatarImageView.setImageBitmap(bitmap);
		} else {
			// 如果取图失败， 则显示默认图
			bitmap = fetchBitmap(mUrl);
			// Gender 1 gets the male icon and 0 or 2 the female icon. Any other value gets the
			// generic holder. showQuestion passes the author's gender.
			if (gender == 1) {
				avatarImageView.setImageResource(R.drawable.person_icon);
			} else if (gender == 0 || gender == 2) {
				avatarImageView.setImageResource(R.drawable.person_icon_woman);
			} else {
				avatarImageView.setImageResource(R.drawable.logo_holder);
			}
		}
		// Also re-feeds the media grid and restarts its image loading.
		if (mediaGrid != null) {
			mediaGrid.setMedia(question.getMedia());
			mediaGrid.loadImages();

		}
	}

	/**
	 * First write wins: an existing entry for the URL is kept. It is called from BitmapLoadTask's
	 * background thread; LruCache's methods are synchronized.
	 */
	public void cacheBitmap(String url, Bitmap bitmap) {
		Bitmap cacedBitmap = getCachedBitmap(url);
		if (cacedBitmap == null) {
			this.bitmapCache.put(url, bitmap);
		}
	}

	public Bitmap getCachedBitmap(String url) {
		return this.bitmapCache.get(url);
	}

	/**
	 * Strips any prefix ending in "}}}" before lookup. Example: "{{{k}}}name.jpg" looks up
	 * "name.jpg". A memory miss falls back to DiskCache, and a disk hit is not copied into
	 * bitmapCache.
	 */
	private Bitmap getBitmapForUrl(String url) {
		Bitmap bitmap = null;

		if (url.startsWith("{{{")) {
			int index = url.indexOf("}}}");
			url = url.substring(index + 3);
			bitmap = this.getCachedBitmap(url);
		} else {
			bitmap = this.getCachedBitmap(url);
		}
		if (bitmap == null) {
			bitmap = bitmapMemoryCache.load(url, activityContext);
		}

		return bitmap;
	}

	/**
	 * A hit is also set straight onto avatarImage; a miss starts a BitmapLoadTask and returns
	 * null.
	 */
	private Bitmap fetchBitmap(String url) {

		Bitmap bitmap = getBitmapForUrl(url);

		if (bitmap == null) {
			BitmapLoadTask task = new BitmapLoadTask();
			loadingTasks.add(task);
			task.execute(url);
		} else {

			if (avatarImage != null && bitmap != null) {
				avatarImage.setImageBitmap(bitmap);
			}
		}

		return bitmap;
	}

	/**
	 * Each instance downloads one URL; the url field keeps it for onBitmapLoaded.
	 */
	class BitmapLoadTask extends AsyncTask<String, Void, Bitmap> {
		private String url;

		@Override
		protected Bitmap doInBackground(String... params) {
			Bitmap bitmap = this.loadBitmap(params);
			return bitmap;
		}

		protected Bitmap loadBitmap(String... urls) {

			url = urls[0];
			String cleanURL;
			if (url.startsWith("{{{")) {
				int index = url.indexOf("}}}");
				cleanURL = url.substring(index + 3);
			} else {
				cleanURL = url;
			}

			Bitmap bitmap = null;
			AppLogger.info("loadBitmaps", "url:" + cleanURL + " imageUrl:" + url);

			try {
				// Values not starting with "http:" or "https:" are treated as file names and fetched from the
				// file download path. Download errors are swallowed, so the task yields null.
				if (cleanURL.startsWith("http:") || cleanURL.startsWith("https:")) {
					bitmap = BitmapLoader.downloadUserBitmap(cleanURL, context);
				} else {
					bitmap = BitmapLoader.downloadUserBitmap("http://server.example:8081/file/down/" + cleanURL, context);
				}

			} catch (Exception e) {
			}
			if (bitmap != null) {
				// Cached under the cleaned URL, matching the key getBitmapForUrl uses.
				cacheBitmap(cleanURL, bitmap);
			}

			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			onBitmapLoaded(bitmap);
		}

		protected void onBitmapLoaded(Bitmap bitmap) {

			super.onPostExecute(bitmap);

			AppLogger.info("loadBitmaabc", "bitmap:" + bitmap + " imageUrl:" + url);

			// Only a successful download is shown and saved to disk; the task is removed from
			// loadingTasks either way.
			if (avatarImage != null && bitmap != null) {
				avatarImage.setImageBitmap(bitmap);
				String cleanURL;
				if (url.startsWith("{{{")) {
					int index = url.indexOf("}}}");
					cleanURL = url.substring(index + 3);
				} else {
					cleanURL = url;
				}

				// Saving under the cleaned URL lets the next getBitmapForUrl find it on disk after
				// bitmapCache has evicted it.
				bitmapMemoryCache.save(cleanURL, bitmap);

			}

			loadingTasks.remove(this);

		}

	}

	@Override
	public void onBackPressed() {

		if (emojiShown) {
			emojiShown = false;
			addToolView.setVisibility(View.GONE);
			smileButton.setImageResource(R.drawable.smail);

		} else {
			finish();
		}

	}

	/**
	 * Can be called several times; the last call sets the result the caller receives, carrying the
	 * post and the removed flag.
	 */
	private void setResultWithQuestion() {
		Intent intent = new Intent();
		intent.putExtra("bbsQuestion", question);
		intent.putExtra("isRemove", removed);
		setResult(RESULT_OK, intent);
	}

	/*
	 * 得到media第一张图的图片路径
	 */
	public String getFirstMediaUrl(String mediaStr) {
		ArrayList<String> b = new ArrayList<>();
		if (!mediaStr.isEmpty()) {
			JSONArray array;

			try {

				array = new JSONArray(mediaStr);
				for (int i = 0; i < array.length(); i++) {
					JSONObject jsonObj = array.getJSONObject(i);
					String url_large = new String();
					url_large = jsonObj.getString("url_large");
					b.add(url_large);

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return b.size() > 0 ? b.get(0) : "";
	}

	/**
	 * Appends "small" to the URL before fetching; for example "a.jpg" is requested as
	 * "a.jpgsmall". A null result, an empty URL or any exception yields the app logo.
	 */
	public Bitmap loadShareBitmap(String imageUrl) {

		Bitmap bitmap = null;
		try {
			if (bitmapDownloader == null) {
				bitmapDownloader = new BitmapLoader(activityContext);
				bitmapDownloader.setRequestSize(0, 0);
			}

			if (imageUrl != null && !imageUrl.isEmpty()) {

				bitmap = bitmapDownloader.getBitmap(imageUrl + "small", activityContext);

				AppLogger.info("ForumAdapter", "bitmap=" + bitmap);
				if (bitmap == null) {
					bitmap = BitmapFactory.decodeResource(activityContext.getResources(), R.drawable.logo);
				}
			} else {
				bitmap = BitmapFactory.decodeResource(activityContext.getResources(), R.drawable.logo);
			}
		} catch (Exception e) {
			bitmap = BitmapFactory.decodeResource(activityContext.getResources(), R.drawable.logo);
		}

		return bitmap;
	}

	/**
	 * 显示身份标识
	 */
	private void showRankIcons(String rankStr) {
		// Removes every \x5b character, uppercases, and splits on \x5d. Example: tokens x1, t3 and
		// z9 become X1, T3 and Z9; the first two are in smileResMap and get icons, and Z9 is
		// skipped.
		String rankStrReplace = rankStr.replaceAll("\\x5b", "");
		rankStrReplace = rankStrReplace.toUpperCase(); // 变成大写字符串
		String[] rankList = rankStrReplace.split("\\x5d");
		int len = rankList.length;

		// Cleared first because showQuestion runs several times and would otherwise stack icons.
		starLayout.removeAllViews();

		int imageHeight = DensityUtil.dp2px(activityContext, 10);
		int imageWidth = DensityUtil.dp2px(activityContext, 12);
		int margin = DensityUtil.dp2px(activityContext, 1);

		for (int i = 0; i < len; i++) {
			if (smileResMap.get(rankList[i]) != null) {
				ImageView iv = new ImageView(activityContext);
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(imageWidth, imageHeight);
				iv.setLayoutParams(params);
				iv.setImageResource(smileResMap.get(rankList[i]));
				iv.setPadding(margin, 0, margin, 0);

				starLayout.addView(iv);
			}
		}

	}

	/**
	 * The like and comment popup. The width and height passed in are -2, the value of
	 * LayoutParams.WRAP_CONTENT.
	 */
	class CommentPopup extends PopupWindow {
		private View popupContentView;

		private LinearLayout agreeLayout;

		private LinearLayout commentOptionLayout;

		public CommentPopup(Activity context, OnClickListener itemsOnClick, int width, int height) {
			super(context);

			LayoutInflater inflater = LayoutInflater.from(context);
			// 加载弹出的布局
			popupContentView = inflater.inflate(R.layout.pop_comment, null);

			// 初始化控件
			agreeLayout = (LinearLayout) popupContentView.findViewById(R.id.ll_agree);
			commentOptionLayout = (LinearLayout) popupContentView.findViewById(R.id.ll_comment);
			// Sets the activity's agreeText field, which showCommentPopup then updates.
			agreeText = (TextView) popupContentView.findViewById(R.id.tv_agree);

			// 设置按钮的点击事件
			if (itemsOnClick != null) {
				agreeLayout.setOnClickListener(itemsOnClick);
				commentOptionLayout.setOnClickListener(itemsOnClick);

			}

			/* 设置弹出窗口的宽和高 */
			this.setContentView(popupContentView);
			this.setWidth(width);
			this.setHeight(height);

			// 设置动画效果
			this.setAnimationStyle(R.style.AnimTools);

			// 设置透明背景
			this.setBackgroundDrawable(new ColorDrawable(0x00000000));
		}
	}

	/**
	 * Listens for the "share_collect_success" broadcast so the favorite state stays in step when a
	 * favorite is added during sharing.
	 */
	private void registerShareReceiver() {
		IntentFilter filter = new IntentFilter();

		filter.addAction("share_collect_success");

		context.registerReceiver(shareReceiver, filter);
	}

	private BroadcastReceiver shareReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			switch (intent.getAction()) {
			case "share_collect_success":
				// Marks the post as a favorite and stores the record id from the "id" extra so a
				// later tap can delete it.
				collectButton.setImageResource(R.drawable.icon_collection_on);
				collectButton.setTag(true);
				favoriteId = intent.getStringExtra("id");
				break;
			default:
				break;
			}

		}
	};

	@Override
	protected void onDestroy() {
		// Pairs with registerShareReceiver.
		super.onDestroy();
		if (shareReceiver != null) {
			this.unregisterReceiver(shareReceiver);
		}
	}
	/**
	 * The post on screen, replaced from the Intent and changed by likes and replies;
	 * setResultWithQuestion sends it back to the caller.
	 */
	private BbsQuestion question;
	private ReplyListAdapter answerAdapter;
	/**
	 * Author of the reply being answered; null for top-level comments.
	 */
	private String replyToUserId;

	private BbsQuestionBitmap questionBitmap;

	private boolean removed = false;
	/**
	 * -1 means reply to the post; otherwise it is an index into question.getAllBbsReply().
	 */
	private int replyPosition = -1;

	/**
	 * Lets showQuestion call setFirstFg on the media grid only once.
	 */
	private boolean firstMedia = true;

	/**
	 * The container for the face panel, created on the first smile tap.
	 */
	private View addToolView;

	private String draftText = "";

	
}
