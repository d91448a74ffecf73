/*
 * Shows one user's forum posts in a pull-to-refresh list under a profile header. From this screen
 * the viewer can post, change their own header background, follow or unfollow, open a chat or open
 * a post's details. initViews reads the intent extras, builds the header and adapter, then starts
 * the first page load and either draws the header from the passed user info or fetches it from the
 * server. Pull gestures and several activity results go through the handler: message 0 restarts
 * paging, message 1 loads the next page, message 2 reloads the user, and message 1000 carries a
 * response string. Posts collect in the shared questions list, which the adapter renders and from
 * which the follow state is taken. On exit, returnResult packs the follow state, user info, edited
 * posts and bitmap list into the activity result.
 */
package com.welvezo.cvp.activity.forum;

import cz.msebera.android.httpclient.Header;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welvezo.cvp.BackgroundUpdateTool;
import com.welvezo.cvp.BaseActivity;
import com.welvezo.cvp.R;
import com.welvezo.cvp.SplashActivity;
import com.welvezo.cvp.activity.profile.EditAccountActivity;
import com.welvezo.cvp.adapter.QuestionListAdapter;
import com.welvezo.cvp.entity.ApiCallResult;
import com.welvezo.cvp.entity.BbsQuestion;
import com.welvezo.cvp.entity.BbsQuestionBitmap;
import com.welvezo.cvp.entity.MediaPic;
import com.welvezo.cvp.entity.UserInfoById;
import com.welvezo.cvp.manager.ApiManagerUtil;
import com.welvezo.cvp.util.AppLogger;
import com.welvezo.cvp.util.CvpPreferences;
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
import com.welvezo.cvp.widget.PullToRefreshViewUD;

import com.loopj.android.http.AsyncHttpClient;

import java.io.Serializable;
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
 * From me 社区
 *
 */
public class ForumFromMeActivity extends BaseActivity implements View.OnClickListener,PullToRefreshViewUD.OnHeaderRefreshListener, PullToRefreshViewUD.OnFooterRefreshListener {

    /**
     * Its header and footer pull callbacks only post handler messages 0 and 1; finishRefresh later
     * closes whichever indicator was opened.
     */
    private PullToRefreshViewUD refreshView;
    private ListView listView;

    private QuestionListAdapter adapter;

    private View headerView;

    private ImageButton backButton;
    private ImageView enterButton;
    private FriendGroupLayout groupLayout;
    
    /**
     * Set to this in initViews; the follow and unfollow requests use it for their dialogs and HTTP
     * calls.
     */
    private Context context9;
    
    /**
     * Sent back to the caller under "bbsQuestionBitmap" by returnResult.
     */
    private List<BbsQuestionBitmap> bitmapList = new ArrayList<>();
    
    private String userId = "";
    private String groupId = "";

    /**
     * Each topic request asks for 20 posts per page.
     */
    private final int pageSize = 20;
    /**
     * One-based page sent by buildPageParams. A footer pull increments it before loading, and
     * finishRefresh decrements it when that page comes back empty, so the next pull asks for the
     * same page again. For example, page 2 becomes 3, an empty reply sets it back to 2.
     */
    private int currentPage = 1;
    /**
     * Read from the "flag" extra (default 0) and passed on unchanged to the post-creation screen.
     */
    private int flag;
    
    /**
     * Shared with the adapter. handleTopicsResult appends to it, message 0 clears it, and detail
     * results replace or remove entries at selectedPosition.
     */
    private List<BbsQuestion> questions = new ArrayList<>();
    
    private PicturePopupWindow popupWindow = null;
    
    /**
     * Index into questions, with the header row already subtracted, of the post last opened.
     * Result code 1 edits that entry.
     */
    protected int selectedPosition = 0;
    
    /**
     * When true, exitPage sets an activity result before finishing.
     */
    private boolean  changed = false;
    /**
     * Posts returned by the detail screen, in arrival order; opening the same post twice adds it
     * twice.
     */
    private List<BbsQuestion> changeList = new ArrayList<>();
    
    /**
     * Opens the account editor with request code 3; onActivityResult then copies the new name and
     * avatar into userInfo and redraws the header.
     */
    FriendGroupLayout.EditProfileListener editProfileListener = new FriendGroupLayout.EditProfileListener() {
		@Override
		public void onEditProfile() {
			Intent intent = new Intent(activity, EditAccountActivity.class);
			startActivityForResult(intent, 3);
		}
	};
    
    @Override
    public int getLayoutId() {
        return R.layout.activity_forum_from_me_new;
    }

	@Override
    public void initViews() {
    	// Extras must be read first, because fromWho drives the title below and userId is sent by
    	// the first topic load.
    	context9 = this;
    	readIntentExtras();
    	
    	listView = (ListView) findViewById(R.id.lv_ask_doctor);

    	headerView = View.inflate(this, R.layout.backgroud_head_fromme, null);
        groupLayout = (FriendGroupLayout) headerView.findViewById(R.id.fgl_backgroup);
        LinearLayout ll_camara = (LinearLayout) headerView.findViewById(R.id.ll_camara);
        enterButton = (ImageView) headerView.findViewById(R.id.iv_send_enter);
        
        // The header is added before setAdapter, which older ListView versions require. It
        // occupies list position 0, which the item click listener skips.
        listView.addHeaderView(headerView);
        
        // "me" gets the generic title; "other" shows the passed name and hides the camera row. Any
        // other value leaves the title as it is.
        if(fromWho.equals("me")){
        	TitleBarUtil.setTitle(activity,"社区");
        }else if(fromWho.equals("other")){
        	TitleBarUtil.setTitle(activity,displayName);
        	ll_camara.setVisibility(View.GONE);
        }
        
        backButton = TitleBarUtil.setLeftImageButton(activity, R.drawable.back_btn);
        
        // The adapter is built on the same questions list this class mutates, so list changes need
        // only notifyDataSetChanged or updateQuestions.
        adapter = new QuestionListAdapter(context, questions, listView);
        listView.setAdapter(adapter);
        
        refreshView = (PullToRefreshViewUD) findViewById(R.id.pull_refresh_list);
        refreshView.setOnHeaderRefreshListener(this);
        refreshView.setOnFooterRefreshListener(this);
        
        if(CvpPreferences.getString(context, "AppValue").isEmpty()){
        	SplashActivity.fetchAppValue(context,handler);
        }
        
        // The first load uses type 0, so it completes as a header refresh, and only this call
        // shows the loading dialog.
        loadTopics(0, userId, true);
        
        // A UserInfoById extra lets the header draw at once without a request. Without it,
        // loadUserInfo fetches the user and then draws the header.
        if(userInfo!=null){
        	refreshHeader();
        }else{
        	loadUserInfo();
        }
    }

	@Override
    public void initData() {
		// Attaches listeners to views created in initViews, so it depends on those fields already
		// being set.
		listView.setOnItemClickListener(itemClickListener);
		backButton.setOnClickListener(this);
		enterButton.setOnClickListener(this);
		
		groupLayout.setListenerFans(fansListener);
		// Only the owner's own page gets the background listener, so other users' headers cannot
		// start the photo picker.
		if(fromWho.equals("me")){
			groupLayout.setListenerBackgroud(backgroundListener);
		}
    }
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_ib_left:
			exitPage();
			break;
		case R.id.ll_bottom_follow:
			// Follow state toggles on attention; the target id comes from the first loaded post,
			// so this branch needs at least one post in questions.
			if(attention>0){
				removeAttention(questions.get(0).getUserId());
			}else{
				addAttention(questions.get(0).getUserId());
			}
			break;
		case R.id.ll_bottom_chat:
			openChat();
			break;
		case R.id.iv_send_enter:
			// Request code 0 means a successful post triggers message 0, reloading from page 1.
			Intent intent = new Intent(context, ForumCreateFamilyActivity.class);
			intent.putExtra("flag", flag);
			startActivityForResult(intent, 0);
			break;
		}
	}
	
	private void readIntentExtras(){
		flag = getIntent().getIntExtra("flag", 0);
		fromWho = getIntent().getStringExtra("fromWho");
		displayName = getIntent().getStringExtra("name");
		userId = getIntent().getStringExtra("userId");
		userInfo = (UserInfoById) getIntent().getSerializableExtra("userInfoById");
	}

	@Override
	public void onFooterRefresh(PullToRefreshViewUD view) {
		handler.sendEmptyMessage(1);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshViewUD view) {
    	handler.sendEmptyMessage(0);
	}

	/**
	 * Created on the first background tap. Once it exists, every activity result is offered to it
	 * before the request-code switch.
	 */
	private PicturePicker photoPicker = null;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		AppLogger.info("look_count", "requestCode:" + requestCode);
		// If the picker recognises the result, the chosen bitmap is shown at once and the photo is
		// uploaded, and no other handling runs.
		if (photoPicker != null && photoPicker.onActivityResult(requestCode, resultCode, data, context)) {
			groupLayout.setBackgroudImage(photoPicker.bitmap);
			UploadTaskUtil.uploadPic(photoPicker.photoPath, handler, context);// 上传处理
			return;
		}
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 0://发表帖子
				handler.sendEmptyMessage(0);
				break;
			case 1://问题详情
				changed = true;
            	// Result 1 comes from a post detail: the returned post replaces the entry at
            	// selectedPosition, and if isRemove is set that entry is then removed. For
            	// example, opening list row 3 edits questions[2], and a removal shifts the later
            	// posts up by one.
            	BbsQuestion bbsQuestion = (BbsQuestion) data.getSerializableExtra("bbsQuestion");
            	if(bbsQuestion!=null){
            		changeList.add(bbsQuestion);
            	}
				if(bbsQuestion!=null)
					questions.set(selectedPosition,bbsQuestion);
            	boolean isRemove = data.getBooleanExtra("isRemove", false);
				if(isRemove){
					questions.remove(selectedPosition);
				}
				adapter.notifyDataSetChanged();
				break;
			// Stores a result right away, then reloads from page 1.
			case 2:
				returnResult();
				handler.sendEmptyMessage(0);
				break;
			case 3://修改个人资料
            	// Copies the edited name and avatar URL into userInfo and marks the page as
            	// changed so the caller is told on exit.
            	userInfo.setUserName(data.getStringExtra("name"));
            	userInfo.setImageUrl(data.getStringExtra("imgUrl"));
            	refreshHeader();
            	changed = true;
				break;
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			// Position 0 is the header view, so a tap on list position 1 opens questions[0].
			if (position>=1) {
				int realPosition = position-1;
				Intent intent = new Intent(context, FirendsPersonalPostDetailActivity.class);
				intent.putExtra("from", "ForumFromMeActivity");
				intent.putExtra("data", questions.get(realPosition));
				selectedPosition = realPosition;
				startActivityForResult(intent, 1);
			}
		}
	};
    
    FriendGroupLayout.FansListener fansListener = new FriendGroupLayout.FansListener() {
    };
    FriendGroupLayout.BackgroundListener backgroundListener = new FriendGroupLayout.BackgroundListener() {
		@Override
		public void onBackgroundClick() {
			// The picker and its popup are built once and reused on later taps; the popup is
			// anchored to the bottom centre of the root layout.
			if (photoPicker == null) 
				photoPicker = new PicturePicker(activity, 800);
			if (popupWindow == null)
				popupWindow = new PicturePopupWindow(activity, photoPicker.clickListener);
			photoPicker.setPopup(popupWindow);
	   		popupWindow.showAtLocation((View) findViewById(R.id.ll_root), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);			
		}
	};
	
	private void refreshHeader(){
        // Loads the background and avatar URLs, hides the message badge, clears the name, and
        // shows the user name through setAge. The layout is then refreshed.
        groupLayout.setUrlBackgroupd(userInfo.getBackGroud());
        groupLayout.setUrlAvatar(userInfo.getImageUrl());
        groupLayout.setVisibleMessage(View.GONE);
        groupLayout.setDefaultBackgroupd(R.drawable.default_03);
        groupLayout.setName("");
        groupLayout.setAge(userInfo.getUserName());
		groupLayout.refreshImages();
        String url = userInfo.getImageUrl();
        // If the user's avatar URL differs from what the layout reports, it is set again and
        // refreshed. Otherwise a default avatar is chosen: gender "1" gets one icon, and any other
        // value gets the other.
        if (url != null && !url.equals(groupLayout.getUrlAvatar())) {
        	groupLayout.setUrlAvatar(url);
            groupLayout.refreshImages();
        } else {
        	if(userInfo.getGender().equals("1")){
        		groupLayout.setDefaultAvatar(R.drawable.person_icon);
        	}else{
        		groupLayout.setDefaultAvatar(R.drawable.person_icon_woman);
        	}
            groupLayout.refreshImages();
        }
	}
	
	/**
	 * Runs on the thread that created it. It is the single entry point for reloads, next pages,
	 * user refreshes and the response string in message 1000.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:// header
				// Message 0 restarts paging: page 1, list cleared, then reloaded. This is what the
				// header pull, a new post (result 0) and result 2 trigger. The clear must happen
				// before loadTopics, because handleTopicsResult only appends.
				currentPage = 1;
				if (questions.size()>0)
					questions.clear();
				loadTopics(0, userId, false);
				break;
			case 1:// footer
				// The page is advanced before the request so that buildPageParams sends the new
				// number.
				currentPage++;
				loadTopics(1, userId, false);
				break;
			case 2:
				loadUserInfo();
				break;
			case 1000:
				String ticket = (String) msg.obj;
				// The obj of message 1000 must be a String, or the cast fails.
				handleUploadResponse(ticket);
				break;
			}
		}
	};
	
	private void handleUploadResponse(String ticket) {
		// Closes any dialog first. On success it takes the first entry of the "files" array in the
		// response data and passes it to BackgroundUpdateTool together with the handler. changed
		// is set even if that JSON parse fails.
		DialogManager.dismissCurrent();
		AppLogger.info("ForumFromMeActivity", ticket);
		if (TextTool.isNotEmpty(ticket)) {
			ApiCallResult<Object> result = ApiManagerUtil.getCommonApiResult(context, ticket);
			if (result.isSuccess()) {
				DialogManager.showTipAndDismiss(result.getMsg());
				try {
					JSONObject jobject = new JSONObject(result.getDataString());
					BackgroundUpdateTool.updateBackground(jobject.getJSONArray("files").getString(0), context, 0, handler);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				changed = true;
			} else {
				DialogManager.dismissCurrent();
			}
		} else {
			DialogManager.dismissCurrent();
		}
	}
	
	// 获取贴子
	private void loadTopics(final int type,String userId,final boolean showLoading) {
		// The body is built from currentPage at call time: type 0 means a first page or header
		// refresh, and type 1 means the next page.
		Map<String, String> map = buildPageParams(userId);
		Gson gson = new Gson();
		String jsonStr = gson.toJson(map);
		AppLogger.info("ForumFromMeActivity", "jsonStr:" + jsonStr);
		InitAsyncHttp.post(new AsyncHttpClient(), context,
				"/bbstopic/queryTopicsByUserId", jsonStr,
				new MyAsyncHttpResponseHandler(context,
						"/bbstopic/queryTopicsByUserId", jsonStr) {

					@Override
					public void onStart() {
						AppLogger.info("ForumFromMeActivity",
								"post is Starting");
						if(showLoading)
							DialogManager.showMessage(context, "数据查询中...");
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						super.onFailure(statusCode, headers, responseBody,
								error);
						// A failed request is finished as an empty page, so a footer load rolls
						// back currentPage.
						finishRefresh(type, null, new ArrayList<BbsQuestion>(), false);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						AppLogger.info("ForumFromMeActivity", "Success"
								+ new String(responseBody));
						String result = new String(responseBody);
						if (TextTool.isNotEmpty(result)) {
							ApiCallResult<Object> response = ApiManagerUtil.getCommonApiResult(context, result);
							// The loading dialog is closed as soon as a non-empty reply arrives,
							// whether or not the API reports success.
							DialogManager.dismissCurrent();
							if (response.isSuccess()) {
								handleResult(response);
							} else {
								finishRefresh(type, null, new ArrayList<BbsQuestion>(), false);
							}
						} else {
							AppLogger.error("ForumFromMeActivity", "resqonce is null");
							DialogManager.dismissCurrent();
							finishRefresh(type, null, new ArrayList<BbsQuestion>(), false);
						}
					}
					private void handleResult(ApiCallResult<Object> response) {
						handleTopicsResult(type,response.getDataString());
					}
				});
	}
	
	private Map<String,String> buildPageParams(String userId) {
		// All values are sent as strings; for example, page 2 gives currentPage "2", pageSize "20"
		// and the viewed userId.
		Map<String, String> map = new HashMap<String, String>();
		map.put("currentPage", "" + currentPage);
		map.put("pageSize", "" + pageSize);
		map.put("userId", userId);
		return map;
	}
	
	private void handleTopicsResult(int type,String result){
		// A null data string counts as an empty page, so a footer load rolls back the page.
		if(result==null){
			finishRefresh(type, result, new ArrayList<BbsQuestion>(), true);
			return;
		}
		JSONObject jobject;
		try {
			jobject = new JSONObject(result);
			// The "data" field holds a JSON array encoded as a string; each element is turned into
			// a BbsQuestion with Gson.
			JSONArray jArray = new JSONArray(jobject.getString("data"));
			List<BbsQuestion> newQuestions = new ArrayList<BbsQuestion>();
			for (int i = 0; i < jArray.length(); i++) {
				String json = jArray.optString(i);
				Gson gson = new Gson();
				BbsQuestion question = gson.fromJson(json, new TypeToken<BbsQuestion>() {}.getType());
				// The media field is itself a JSON array string; when it is non-empty, each
				// element becomes a MediaPic on the post.
				if ((question.getMedia() != null)&&(!question.getMedia().isEmpty())) {
					JSONArray jsonArray = new JSONArray(question.getMedia());
					List<MediaPic> mediaPics = new ArrayList<MediaPic>();
					for (int j = 0; j < jsonArray.length(); j++) {
						String media = jsonArray.optString(j);
						Gson gson1 = new Gson();
						MediaPic mediaPic = gson1.fromJson(media,new TypeToken<MediaPic>() {}.getType());
						mediaPics.add(mediaPic);
					}
					question.setMediaPics(mediaPics);
				}
				newQuestions.add(question);
			}
			// New posts are appended, never merged, so duplicates are avoided only because message
			// 0 clears the list first.
			questions.addAll(newQuestions);
			adapter.updateQuestions(questions);
			// Follow state and its baseline are reset from the first post after every load.
			// exitPage therefore reports only follow changes made since the most recent load.
			if(questions.size()>0){
				attention = questions.get(0).getAttention();
				initialAttention = attention;
			}else{
				attention = 0;
				initialAttention = attention;
			}
			// The new page's own posts are passed so that finishRefresh can detect an empty footer
			// page.
			finishRefresh(type, result, newQuestions, true);
		} catch (JSONException e) {
			e.printStackTrace();
			// A parse error is handled like an empty page.
			finishRefresh(type, null, new ArrayList<BbsQuestion>(), true);
		}
	}
	
	private int initialAttention;
	
	private void finishRefresh(int type, String result,List<BbsQuestion> newQuestions,boolean refresh) {
		// A header refresh is stamped with the current local time as yyyy-MM-dd HH:mm; a footer
		// refresh instead rolls back currentPage when nothing came back.
		if (type == 0) {
			refreshView.onHeaderRefreshComplete(getString(R.string.update_at)
							+ new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
		} else {
			if (newQuestions.size() <= 0
					|| result == null || result.isEmpty())
				currentPage--;
			refreshView.onFooterRefreshComplete();
		}
	}
	
	//关注
	private void addAttention(String relationId){
		// Shows a blocking dialog and posts the author's id. Only a successful reply with
		// parseable data sets attention to 1, and the result is left to exitPage, which compares
		// against initialAttention.
		Map<String, String> map = new HashMap<String, String>();
		map.put("relationId", relationId);
		
		DialogManager.showMessage(context9, "数据提交中...");
		Gson gson = new Gson();
		String jsonStr = gson.toJson(map);
		AppLogger.info("ForumFromMeActivity", "jsonStr:" + jsonStr);
		InitAsyncHttp.post(new AsyncHttpClient(), context9,
				"/staffrelation/attentionUser", jsonStr,
				new MyAsyncHttpResponseHandler(context9,
						"/staffrelation/attentionUser", jsonStr) {

					@Override
					public void onStart() {
						AppLogger.info("ForumFromMeActivity",
								"post is Starting");
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						String errorString = error.toString();
						DialogManager.dismissCurrent();
						AppLogger.error("ForumFromMeActivity",
								"数据提交失败:" + errorString);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						AppLogger.info("ForumFromMeActivity",
								"add AttentionUser = " + new String(responseBody));
						String result = new String(responseBody);
						DialogManager.dismissCurrent();
						if (TextTool.isNotEmpty(result)) {
							ApiCallResult<Object> response = ApiManagerUtil
									.getCommonApiResult(context9, result);
							if (response.isSuccess()) {
								JSONObject jobject;
								try {
									jobject = new JSONObject(response.getDataString());
									AppLogger.info("ForumFromMeActivity",
											"result:" + jobject.toString());
									attention = 1;
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						} else {
							AppLogger.error("ForumFromMeActivity",
									"resqonce is null");
						}
					}
				});
	}
	//取消关注
	private void removeAttention(String relationId){
		// Same request shape as addAttention, against the delete endpoint. On success it sets
		// attention to 0 and writes the activity result at once.
		Map<String, String> map = new HashMap<String, String>();
		map.put("relationId", relationId);
		
		DialogManager.showMessage(context9, "数据提交中...");
		Gson gson = new Gson();
		String jsonStr = gson.toJson(map);
		AppLogger.info("ForumFromMeActivity", "jsonStr:" + jsonStr);
		InitAsyncHttp.post(new AsyncHttpClient(), context9,
				"/staffrelation/deleteAttentionUser", jsonStr,
				new MyAsyncHttpResponseHandler(context9,
						"/staffrelation/deleteAttentionUser", jsonStr) {

					@Override
					public void onStart() {
						AppLogger.info("ForumFromMeActivity",
								"post is Starting");
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						String errorString = error.toString();
						DialogManager.dismissCurrent();
						AppLogger.error("ForumFromMeActivity",
								"数据提交失败:" + errorString);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						AppLogger.info("ForumFromMeActivity",
								"set AttentionUser = " + new String(responseBody));
						String result = new String(responseBody);
						DialogManager.dismissCurrent();
						if (TextTool.isNotEmpty(result)) {
							ApiCallResult<Object> response = ApiManagerUtil
									.getCommonApiResult(context9, result);
							if (response.isSuccess()) {
								JSONObject jobject;
								try {
									jobject = new JSONObject(response.getDataString());
									AppLogger.info("ForumFromMeActivity",
											"result:" + jobject.toString());
									attention = 0;
									returnResult();
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						} else {
							AppLogger.error("ForumFromMeActivity",
									"resqonce is null");
						}
					}
				});
	}
	
	private void returnResult(){
		// Each call replaces any earlier result, so the last call before finish decides what the
		// caller receives.
		Intent intentR1 = new Intent();
		Bundle bundle = new Bundle();
		bundle.putInt("attention", attention);
		bundle.putSerializable("userInfoById", userInfo);
		bundle.putSerializable("changeList", (Serializable) changeList);
		bundle.putSerializable("bbsQuestionBitmap", (Serializable) bitmapList);
		intentR1.putExtras(bundle);
		setResult(RESULT_OK, intentR1);
	}
	
	/**
	 * 1 after a successful follow and 0 after an unfollow; onClick treats any value above 0 as
	 * followed.
	 */
	private int attention = 0;
	/**
	 * This default is replaced in readIntentExtras by the "userInfoById" extra.
	 */
	private UserInfoById userInfo = new UserInfoById();
	
	@Override
    public void onBackPressed() {
        exitPage();
    }
	
	private void exitPage(){
		// A follow state that differs from the value after the last load counts as a change.
		// Without a change, the caller keeps whatever result was set earlier, or the default
		// cancelled result.
		if(initialAttention!=attention){
			changed=true;
		}
		if(changed)
			returnResult();
		finish();
	}
	
	//获取用户信息
	private void loadUserInfo() {
		Map<String, String> map = new HashMap<String, String>();
		// The body holds only the viewed user's id. Every element of the returned "data" array
		// overwrites userInfo, so the last element wins, and the header is redrawn afterwards. A
		// failure is only logged.
		map.put("id", userId);
		
		Gson gson = new Gson();
		String jsonStr = gson.toJson(map);
		AppLogger.info("ForumFromMeActivity", "jsonStr : " + jsonStr);
		InitAsyncHttp.post(new AsyncHttpClient(), context, "/staff/query", jsonStr,
				new MyAsyncHttpResponseHandler(context, "/staff/query", jsonStr) {
					
					@Override
					public void onStart() {
						AppLogger.info("ForumFromMeActivity",
								"post is Starting");
					}
					
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						String errorString = error.toString();
						AppLogger.error("ForumFragment","数据提交失败:" + errorString);
					}
					
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {

						AppLogger.info("ForumFromMeActivity","queryUserInfoById Success"
								+ new String(responseBody));
						String result = new String(responseBody);
						if (TextTool.isNotEmpty(result)) {
							ApiCallResult<Object> response = ApiManagerUtil.getCommonApiResult(context, result);
							if (response.isSuccess()) {
								JSONObject jobject;
								try {
									jobject = new JSONObject(response.getDataString());
									AppLogger.info("ForumFromMeActivity",
											"result:" + jobject.toString());
									JSONArray arr = new JSONArray(jobject.getString("data"));
									for(int i = 0; i < arr.length(); i++){
										String json = arr.optString(i);
										Gson gson = new Gson();
										userInfo = gson.fromJson(json,new TypeToken<UserInfoById>(){}.getType());
									}
									refreshHeader();
									
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						} else {
							AppLogger.error("ForumFromMeActivity",
									"resqonce is null");
						}
					}
				});
	}
	
	private String fromWho = "";
	private String displayName = "";
	
	//打开会话
	private void openChat(){
		Map<String, String> requestMap = new HashMap<String, String>();
		// The request asks for a dialogue from the logged-in user to the viewed user, with type
		// "3". On failure, it still continues if the base handler produced an ApiCallResult.
		requestMap.put("from", PrefsUtil.getUser(context).getUserInfo().getId());
		requestMap.put("to", userId);
		requestMap.put("type", "3");
		Gson gson = new Gson();
		String jsonStr = gson.toJson(requestMap);
		
		InitAsyncHttp.post(new AsyncHttpClient(), context,
				"/chatMessage/queryDialogueInf", jsonStr,
				new MyAsyncHttpResponseHandler(context,
						"/chatMessage/queryDialogueInf", jsonStr) {

					@Override
					public void onStart() {
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						super.onFailure(statusCode, headers, responseBody,
								error);
						if (getApiCallResult() != null) {
							ApiCallResult<Object> response = getApiCallResult();
							handleDialogueResult(response);
						}
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						super.onSuccess(statusCode, headers, responseBody);
						AppLogger.info("ForumFromMeActivity", "Success"
								+ new String(responseBody));
						String result = new String(responseBody);
						if (TextTool.isNotEmpty(result)) {
							ApiCallResult<Object> response = ApiManagerUtil.getCommonApiResult(context, result);
							if (response.isSuccess()) 
								handleDialogueResult(response);
						} else {
							AppLogger.error("ForumFromMeActivity", "resqonce is null");
							DialogManager.dismissCurrent();
						}
					}
					private void handleDialogueResult(ApiCallResult<Object> response){
						// Only the first dialogue entry is used; its "groupid" becomes the chat
						// sessionId. A missing field throws JSONException, which is caught, so no
						// chat screen opens.
						try {
							JSONObject jobject = new JSONObject(response.getDataString());
							JSONArray jArray = new JSONArray(jobject.getString("data"));
							String json = jArray.optString(0);
							JSONObject obj = new JSONObject(json);
							groupId = obj.getString("groupid");
							
							Intent intent = new Intent(context,ChatsActivity.class);
							intent.putExtra("type","personal");
							intent.putExtra("name", displayName);
							intent.putExtra("sessionId", groupId);
							intent.putExtra("to", userId);
							startActivity(intent);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}				
				});
		
	}
}
