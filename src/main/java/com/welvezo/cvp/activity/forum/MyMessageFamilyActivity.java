/*
 * Shows family-related system messages in a pull-to-refresh list, lets the user select and delete
 * them, and opens the forum topic a tapped message points to. Messages come from MessageUtil into
 * the messages list that the adapter displays, and updateList then switches the empty-state view
 * and notifies the adapter. loadData syncs with the server when a network is available and reads
 * stored messages afterwards, or reads them directly when offline. On pause, the ids of the shown
 * messages are sent back through MessageUtil to update their read state. A tapped message's topic
 * id is posted to the server, and the first topic returned opens a detail screen.
 */
package com.welvezo.cvp.activity.forum;

import cz.msebera.android.httpclient.Header;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welvezo.cvp.BaseActivity;
import com.welvezo.cvp.R;
import com.welvezo.cvp.adapter.MessageAdapter2;
import com.welvezo.cvp.entity.ApiCallResult;
import com.welvezo.cvp.entity.BbsQuestion;
import com.welvezo.cvp.entity.BbsReply;
import com.welvezo.cvp.entity.MsgQuestion;
import com.welvezo.cvp.manager.ApiManagerUtil;
import com.welvezo.cvp.message.MessageNotice;
import com.welvezo.cvp.message.MessageSys2;
import com.welvezo.cvp.message.MessageUtil;
import com.welvezo.cvp.util.AppLogger;
import com.welvezo.cvp.util.NetworkUtil;
import com.welvezo.cvp.util.PrefsUtil;
import com.welvezo.cvp.util.TextTool;
import com.welvezo.cvp.util.TitleBarUtil;
import com.welvezo.cvp.util.asynchttp.InitAsyncHttp;
import com.welvezo.cvp.util.asynchttp.MyAsyncHttpResponseHandler;
import com.welvezo.cvp.widget.DialogManager;
import com.welvezo.cvp.widget.DialogUtil;
import com.welvezo.cvp.widget.PullToRefreshViewUD;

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

public class MyMessageFamilyActivity extends BaseActivity implements PullToRefreshViewUD.OnHeaderRefreshListener, PullToRefreshViewUD.OnFooterRefreshListener {

	private PullToRefreshViewUD refreshView;
	private TextView leftTitleView;
	/**
	 * True means a tap opens the message's topic; false means edit mode, where a tap passes the
	 * position to the adapter's selection and the right button deletes the checked rows.
	 */
	private boolean normalMode = true;
	private ListView messageList;
	private MessageAdapter2 adapter;
	private TextView noDataView;
	private ImageButton backButton;
	/**
	 * Handed to the adapter at construction; loads and deletions change this list in place and
	 * then call updateList.
	 */
	private ArrayList<MessageNotice> messages = new ArrayList<MessageNotice>();
	/**
	 * Scratch list that header refresh fills before its items are appended to messages.
	 */
	private ArrayList<MessageNotice> newMessages = new ArrayList<MessageNotice>();
	/**
	 * Raw records from the latest loadMessages call; onPause marks these as read when fromType is
	 * not 0.
	 */
	private List<MessageSys2> familyMessages;
	/**
	 * Set after a tap opens a topic, so the list is redrawn once when this screen resumes.
	 */
	private boolean needRefresh = false;

	private Thread workerThread = null;

	private int fromType=0; //0:读取全部消息 1:只读取未读消息
	
	/**
	 * Does nothing until initViews has created the adapter.
	 */
	private void updateList() {
		if (adapter != null) {
			if (messages.isEmpty()) {
				noDataView.setText("暂无消息");
				noDataView.setVisibility(View.VISIBLE);
			} else {
				noDataView.setVisibility(View.GONE);
			}
			AppLogger.info("MyMessageFamilyActivity", "notifyDataSetChanged");
			adapter.notifyDataSetChanged();
		}

	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Ids are gathered only when a network is available: with fromType 0 only messages whose
		// fgReaded is 0 are included (flags 0,1,0 give two ids); in unread mode every listed
		// message is included.
		if(NetworkUtil.isNetworkAvailable(context)){
		List<String> ids = new ArrayList<String>();
		for(int i=0;i<messages.size();i++){
			if(fromType==0){
				if(messages.get(i).getBase().getFgReaded()==0)
					ids.add(messages.get(i).getBase().getId());
			}else{
				ids.add(messages.get(i).getBase().getId());
			}
		}
		// In unread mode with a non-empty list, the loaded records are marked read locally and the
		// stored unread counter is reduced by their count.
		if(fromType!=0 && !messages.isEmpty()){
			MessageUtil.setReadedMsgs(context, familyMessages);
			int num = PrefsUtil.getInt(context, "numUnReadAboutMe", 0);
			// The counter is reduced only if it would not go negative: stored 5 with 2 loaded
			// becomes 3, but stored 2 with 5 loaded stays 2.
			if(num>=familyMessages.size()){
				num=num-familyMessages.size();
			}
			PrefsUtil.putInt(context, "numUnReadAboutMe", num);
		}
		// Called even when ids is empty; the success callback is empty.
		MessageUtil.updateMsgSys2(context, new MessageUtil.AfterSuceessListener() {

			@Override
			public void afterSuceessDo() {

			}
		}, false, ids, false);
		}
	}
	@Override
	public void onStop() {
		super.onStop();
	}
	@Override
	protected void onDestroy() {
		if (workerThread != null && workerThread.isAlive()) {
			workerThread.stop();
		}
		super.onDestroy();
	}
	@Override
	public void onResume() {
		// The flag is cleared first, so the list is rebuilt only once after each return.
		if (needRefresh) {
			needRefresh = false;
			updateList();
		}
		super.onResume();
	}

	@Override
	public int getLayoutId() {
		return R.layout.fragment_notice;
	}

	/**
	 * fromType 1 reads only unread family records and any other value reads all of them. The
	 * records are converted into MessageNotice items in the list passed in, and the activity
	 * result is set to OK on every load.
	 */
	private void loadMessages(ArrayList<MessageNotice> messages, String timestr) {
		if(fromType==1){
			familyMessages = MessageUtil.readMsgsFamilyUnread(context, timestr);
		}else{
		familyMessages = MessageUtil.readMsgsFamily(context, timestr);
		}
		MessageUtil.msgsSys2Notice(familyMessages, messages, context);
		setResult(Activity.RESULT_OK);
	}

	@Override
	public void initViews() {
		// The stored unread counter is reset to zero as soon as the screen opens.
		PrefsUtil.putInt(context, "numUnReadAboutMe", 0);
		// A missing "from" extra gives 0, so all messages are shown.
		fromType=getIntent().getIntExtra("from", 0);
		findViewById(R.id.titlebar).setBackgroundColor(
				getResources().getColor(R.color.app_theme_green_color));//设置顶部标题的背景颜色
		((TextView)findViewById(R.id.title_tv)).setText("消息");
		noDataView = (TextView) findViewById(R.id.tv_nodata);
		messageList = (ListView) findViewById(R.id.list_message);
		setDeleteListener();

		// The adapter must exist before loadData runs, because updateList ignores calls while the
		// adapter is null.
		initData4();
		adapter=new MessageAdapter2(context, messages, messageList);
		messageList.setAdapter(adapter);
			
		loadData();

		backButton = TitleBarUtil.setLeftImageButton(activity,
				R.drawable.title_back);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The left title text acts as a cancel button in edit mode: it returns to normal mode
		// without deleting anything, unlike the right button's toggleEditMode.
		TextView dummyLeftText = (TextView) activity
				.findViewById(R.id.title_tv_left);
		leftTitleView = dummyLeftText;
		dummyLeftText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				normalMode = true;
				adapter.setSelectMode(normalMode);
				backButton.setVisibility(View.VISIBLE);
				leftTitleView.setVisibility(View.GONE);
				adapter.notifyDataSetChanged();
				adapter.setNotices(messages);
				updateList();
			}
		});
		refreshView = (PullToRefreshViewUD) findViewById(R.id.pull_refresh_list);
		refreshView.setOnHeaderRefreshListener(this);
		refreshView.setOnFooterRefreshListener(this);
	}

	/**
	 * When online, getMsgSys runs first, and its success callback loads stored messages, redraws
	 * the list and stamps the header with the current time. When offline, stored messages load at
	 * once with the same fixed cutoff string.
	 */
	private void loadData() {
		if(NetworkUtil.isNetworkAvailable(context)){
			MessageUtil.getMsgSys("", context, 1,
					new MessageUtil.AfterSuceessListener() {

						@Override
						public void afterSuceessDo() {
							loadMessages(messages, "2099-12-30 23:59:59");
							updateList();
							refreshView.onHeaderRefreshComplete(getString(R.string.update_at)
									+ new SimpleDateFormat("yyyy-MM-dd HH:mm")
											.format(new Date()));
						}
					});
		}
		else {
			loadMessages(messages,"2099-12-30 23:59:59");
			updateList(); //因为getMsgSys后调用onSuceess方法时loadMessages才会被调用,updateList也会被调用,所以此处只在不联网时替代调用updateList
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshViewUD view) {
		// After 300 ms, and only if the list is not empty, the last message's createDate is the
		// cutoff for loading into newMessages, which are then appended. With an empty list,
		// nothing loads and only the header completes.
		refreshView.postDelayed(new Runnable() {

			@Override
			public void run() {
				
				if(messages.size()>0)
				{
					loadMessages(newMessages,
							messages.get(messages.size() - 1).getBase()
									.getCreateDate());
					messages.addAll(newMessages);
					updateList();
				}
				refreshView.onHeaderRefreshComplete(getString(R.string.update_at)
						+ new SimpleDateFormat("yyyy-MM-dd HH:mm")
								.format(new Date()));
			}
		}, 300);
	}
	

	@Override
	public void onFooterRefresh(PullToRefreshViewUD view) {
		// The footer completes as soon as loadData returns, so when online it finishes before the
		// server callback delivers messages.
		refreshView.postDelayed(new Runnable() {

			@Override
			public void run() {
				loadData();
				refreshView.onFooterRefreshComplete();
			}
		}, 500);
	}

	
	@Override
	public void initData() {

		messageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The notice's content JSON is parsed as a MsgQuestion, and its id is the topic
				// queried.
				if (normalMode) {
					MessageNotice notice=adapter.getNotice(position);
					Gson gson=new Gson();
					MsgQuestion msgQuestion=gson.fromJson(notice.getDat().getContent(), new TypeToken<MsgQuestion>(){}.getType());
					queryTopicById(msgQuestion.getId());
					needRefresh=true;
				
				} else {
					adapter.setSelectedPosition(position);
				}

			}
		});
	}

	private void initData4() {

	}

	private void setDeleteListener() {
		// The right title button toggles edit mode; the click looks up the adapter only when it
		// fires, so registering it before the adapter exists is fine.
		TitleBarUtil.setRightImageButton(activity,
				R.drawable.delete_white).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toggleEditMode();

			}
		});

	}

	/**
	 * 切换编辑模式;退出编辑模式时删除选中的消息
	 */
	private void toggleEditMode() {
		if (!normalMode) {
			normalMode = true;
			adapter.setSelectMode(normalMode);
			
			backButton.setVisibility(View.VISIBLE);
			leftTitleView.setVisibility(View.GONE);
			
			// Positions are removed one by one, and each removal shifts later items down a slot,
			// so the remaining positions are adjusted below.
			List<Integer> checkedPositions = adapter.getCheckedPositions();
			AppLogger.error("MyMessageFamilyActivity", checkedPositions.toString());
			
			
			List<String> ids=new ArrayList<String>();
			if (checkedPositions.size() > 0) {
				for (int i = 0; i < checkedPositions.size(); i++) {
					// Example: checked [2,5]; removing 2 turns 5 into 4, so the second pass
					// removes the item originally at 5. Only larger positions are decremented, so
					// [5,2] removes 5 and leaves 2 unchanged.
					int position = checkedPositions.get(i);
					ids.add(messages.get(position).getBase().getId());
					// Each message is marked deleted locally before it leaves the list, and its id
					// is kept for one server update that runs only when online.
					MessageUtil.updateMsgDeled(messages.get(position).getBase().getId(),context);
					messages.remove(position);
					// 后面的选中位置随删除前移
					for (int j = i + 1; j < checkedPositions.size(); j++) {
						int p2 = checkedPositions.get(j);
						if (p2 > position) {
							int offset = p2 - 1;
							checkedPositions.set(j, offset);
						}
					}
				}
				if(NetworkUtil.isNetworkAvailable(context)){
                MessageUtil.updateMsgSys2(context, new MessageUtil.AfterSuceessListener() {
                    @Override
                    public void afterSuceessDo() {
    				
                    }
                }, false, ids, true);
				}
				checkedPositions.clear();
				updateList();
			}
		} else {
			// Entering edit mode hides the back button and shows the left text as the cancel
			// control.
			normalMode = false;
			adapter.setSelectMode(normalMode);
			backButton.setVisibility(View.GONE);
			leftTitleView.setVisibility(View.VISIBLE);
		}

	}
	
	/**
	 * Posts the topic id as a JSON body of the form {"id": bbsId} and opens the result through
	 * openTopicDetail.
	 */
	private void queryTopicById(String bbsId) {
		String url = "/bbstopic/queryTopicsById";



		Map<String, Object> params = new HashMap<String, Object>();
		params.put("id", bbsId);
		String paramStr=new Gson().toJson(params);


		InitAsyncHttp.post(new AsyncHttpClient(),context, url, paramStr,
				new MyAsyncHttpResponseHandler(context, url,paramStr){

					@Override
					public void onStart() {

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						super.onFailure(statusCode, headers, responseBody, error);
						// On failure, any result the base handler has already parsed is still
						// passed on to open the topic.
						if (getApiCallResult() != null) {
							showResult(getApiCallResult());
						}
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						super.onSuccess(statusCode, headers, responseBody);
						AppLogger.info("MyMessageFamilyActivity", "Success" + new String(responseBody));
						String json = new String(responseBody);
						// A non-empty body opens the topic only when the parsed result reports
						// success; an empty body just closes the current dialog.
						if (TextTool.isNotEmpty(json)) {

							ApiCallResult<Object> apiCallResult = ApiManagerUtil.getCommonApiResult(MyMessageFamilyActivity.this.context,json);
							if (apiCallResult.isSuccess()) {
								showResult(apiCallResult);
							}
						} else {
							DialogManager.dismissCurrent();
						}
					}

					private void showResult(ApiCallResult<Object> result) {

						openTopicDetail(result.getDataString());							
					}

				});
	}

	/**
	 * The "data" field holds a JSON array of topics, and each topic is read by Gson with its
	 * "bbsreply" array parsed separately into BbsReply objects. Only the first topic is used; an
	 * empty list or a removed topic shows a toast instead. JSON errors are printed and nothing
	 * opens.
	 */
	protected void openTopicDetail(String json) {
		try {
			JSONObject jo = new JSONObject(json);
			JSONArray array = new JSONArray(jo.getString("data"));
			List<BbsQuestion> qaList = new ArrayList<BbsQuestion>();

			Gson gson = new Gson();
			for (int i = 0; i < array.length(); i++) {
				BbsQuestion bq = gson.fromJson(array.optString(i),
						new TypeToken<BbsQuestion>() {
						}.getType());

				JSONObject jsonObject = new JSONObject(array.optString(i));
				JSONArray replyArray = new JSONArray(
						jsonObject.getString("bbsreply"));
				List<BbsReply> replyList = new ArrayList<BbsReply>();
				for (int j = 0; j < replyArray.length(); j++) {
					replyList.add(gson.fromJson(replyArray.optString(j),
							new TypeToken<BbsReply>() {
							}.getType()));
				}
				bq.setBbsreply(replyList);
				qaList.add(bq);
			}
			if (qaList.isEmpty() || qaList.get(0).getIsRemove()) {
				DialogUtil.showToastWithDuration(context, "该帖子暂时不可用");
			} else {
				Intent intent = new Intent(context,
						FirendsPersonalPostDetailActivity.class);
				intent.putExtra("from", "MyMessageFamilyActivity");
				intent.putExtra("data", (Serializable) qaList.get(0));
				// Request code 0 matches the check in onActivityResult.
				startActivityForResult(intent, 0);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// An OK result from the detail screen is passed on as this activity's own result.
		if(resultCode == RESULT_OK && requestCode == 0){
			setResult(Activity.RESULT_OK);
		}
	}

}
