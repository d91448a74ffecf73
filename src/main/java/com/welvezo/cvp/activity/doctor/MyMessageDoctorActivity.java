/*
 * Shows a doctor's system messages in a pull-to-refresh list, reading them from local storage
 * through MessageUtil and syncing with the server when a network is available. initViews builds
 * the title bar and adapter and runs the first fetchMessages; pulling the header appends older
 * messages, and pulling the footer syncs again. Tapping a row in normal mode decodes the message
 * content to a question id, loads that topic over HTTP and opens ForumDetailActivity with it. The
 * delete button toggles a selection mode and, on leaving it, marks the checked messages deleted
 * locally and on the server, while onPause reports every listed message id back.
 */
package com.welvezo.cvp.activity.doctor;

import cz.msebera.android.httpclient.Header;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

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
import com.welvezo.cvp.message.MessageUtil.AfterSuceessListener;
import com.welvezo.cvp.util.TextTool;
import com.welvezo.cvp.util.TitleBarUtil;
import com.welvezo.cvp.util.AppLogger;
import com.welvezo.cvp.util.NetworkUtil;
import com.welvezo.cvp.util.asynchttp.InitAsyncHttp;
import com.welvezo.cvp.util.asynchttp.MyAsyncHttpResponseHandler;
import com.welvezo.cvp.widget.DialogManager;
import com.welvezo.cvp.widget.PullToRefreshViewUD;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyMessageDoctorActivity extends BaseActivity implements PullToRefreshViewUD.OnHeaderRefreshListener, PullToRefreshViewUD.OnFooterRefreshListener{
    private PullToRefreshViewUD refreshView;
    private ListView listView;
    private MessageAdapter2 noticeAdapter;
    private TextView emptyView;
    private ImageButton backButton;
    private TextView editTextView;
    /**
     * True means tapping a row opens its topic; false means taps select rows for deletion. It
     * starts as true.
     */
    private boolean editMode=true;
    /**
     * This is the list the adapter displays, so it is changed in place and then shown through
     * refreshAdapter.
     */
    private ArrayList<MessageNotice> messages =new ArrayList<MessageNotice>();//全部消息
    /**
     * Scratch list filled by a header pull and then appended to messages.
     */
    private ArrayList<MessageNotice> moreMessages =new ArrayList<MessageNotice>();//更多消息
    /**
     * Set when the detail screen is opened so onResume refreshes the list on return; it only
     * re-notifies the adapter and does not read storage again.
     */
    private boolean needReload=false;// 是否需要查询刷新数据(从详情界面返回时)
    private Thread refreshThread = null;
    private int fromSource=0;

    /**
     * Shows the empty-state text when there are no messages and hides it otherwise, then tells the
     * adapter its list changed; before initViews creates the adapter it does nothing.
     */
    private void refreshAdapter(){
        if (noticeAdapter != null) {
            if (messages.isEmpty()) {
                emptyView.setText("暂无消息");
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
            AppLogger.info("MyMessageDoctorActivity", "notifyDataSetChanged");
            noticeAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Runs only when online: it collects the id of each listed message and passes them all to
        // updateMsgSys2, whose completion is ignored by the empty listener.
        if (NetworkUtil.isNetworkAvailable(context)) {
            // 如果当前有网络,则把消息记录下来到服务器
            List<String> msgIds = new ArrayList<String>();
            for (int i = 0; i < messages.size(); i++) {
                msgIds.add(messages.get(i).getBase().getId());
            }
            AfterSuceessListener l = new AfterSuceessListener() {
                @Override
                public void afterSuceessDo() {
                    //更新成功
                }
            };
            MessageUtil.updateMsgSys2(context, l, false, msgIds, false);// 更新msg的已读状态
        }
    }
    @Override
    public void onStop() {
        super.onStop();
    }
    @Override
    protected void onDestroy() {
        if (refreshThread != null && refreshThread.isAlive()) {
            refreshThread.stop();
        }
        super.onDestroy();
    }
    @Override
    public void onResume(){

        // The flag is cleared first, so later resumes without a new detail visit do not refresh
        // again.
        if(needReload){
            needReload=false;
            refreshAdapter();
        }
        super.onResume();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_notice;
    }
    /**
     * Reads the doctor messages up to endDate from storage, marks them read and converts them into
     * notices in msgs; callers pass either the fixed end date for the full list or the last listed
     * message's creation date for paging.
     */
    private void loadMessages(ArrayList<MessageNotice> msgs,String endDate){// 装载消息
        List<MessageSys2> sysMsgs = MessageUtil.readMsgsDoctor(context, endDate);
        MessageUtil.setReadedMsgs(context, sysMsgs);
        MessageUtil.msgsSys2Notice(sysMsgs, msgs, context);// 把数据库中的集合转换到当前的消息界面
    }
    @Override
    public void initViews() {
        // readExtras has to run before any topic is opened, because openForumDetail forwards the
        // doctorId it stores.
        fromSource = getIntent().getIntExtra("from", 0);
        readExtras();//读数据

        View titlebar = findViewById(R.id.titlebar);
        titlebar.setBackgroundColor(getResources().getColor(R.color.app_theme_green_color));

        TextView title = (TextView) findViewById(R.id.title_tv);
        title.setText("消息");

        emptyView = (TextView) findViewById(R.id.tv_nodata);
        listView = (ListView) findViewById(R.id.list_message);

        setupDeleteButton();

        initDefaults();

        // The adapter wraps the messages list itself, so every later change to that list needs
        // refreshAdapter to show up.
        noticeAdapter = new MessageAdapter2(context, messages, listView);
        listView.setAdapter(noticeAdapter);

        fetchMessages(true);

        backButton = TitleBarUtil.setLeftImageButton(activity, R.drawable.title_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        editTextView = (TextView) activity.findViewById(R.id.title_tv_left);
        editTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves selection mode without deleting anything: the checked positions are
                // cleared instead of processed.
                editMode=true;
                noticeAdapter.setSelectMode(editMode);
                backButton.setVisibility(View.VISIBLE);
                editTextView.setVisibility(View.GONE);
                noticeAdapter.getCheckedPositions().clear();
            }
        });
        refreshView = (PullToRefreshViewUD) findViewById(R.id.pull_refresh_list);
        refreshView.setOnHeaderRefreshListener(this);
        refreshView.setOnFooterRefreshListener(this);
    }

    /**
     * Reads local messages first, then chooses by their count and by connectivity. With none
     * stored it calls getMsgSys2 and, when that finishes, syncs again with getMsgSys if online or
     * just reloads locally if offline. With some stored and a network it syncs with getMsgSys and
     * then reloads. Offline it reloads and refreshes at once. Each sync callback reloads,
     * refreshes the adapter and stamps the header with the current time.
     */
    private void fetchMessages(final boolean isShowToast) {
        loadMessages(messages, "2099-12-30 23:59:59");// 读数据
        int size = messages.size();// 现有的消息条数
        //没有消息
                if (size <= 0) {
                    AfterSuceessListener listen = new AfterSuceessListener() {

                        @Override
                        public void afterSuceessDo() {
                            // 判断是否有网络,如果有,则再次同步（更新）
                            if (NetworkUtil
                                    .isNetworkAvailable(context)) {// 有网络同步消息
                                AfterSuceessListener listen = new AfterSuceessListener() {

                                    @Override
                                    public void afterSuceessDo() {
                                        loadMessages(messages, "2099-12-30 23:59:59");
                                        refreshAdapter();
                                        refreshView.onHeaderRefreshComplete(MyMessageDoctorActivity.this.getString(R.string.update_at) + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
                                    }
                                };
                                MessageUtil.getMsgSys("", context, 1, listen);// 调用同步数据的方法
                            } else {// 无网络,直接显示本地数据
                                loadMessages(messages, "2099-12-30 23:59:59");
                                refreshAdapter();
                            }
                        }
                    };
                    MessageUtil.getMsgSys2("", context, "32", listen, false,
                            false);
                } else if (NetworkUtil.isNetworkAvailable(context)) {// 判断是否有网络
                    AfterSuceessListener listen = new AfterSuceessListener() {

                        @Override
                        public void afterSuceessDo() {
                            loadMessages(messages, "2099-12-30 23:59:59");
                            refreshAdapter();
                            refreshView.onHeaderRefreshComplete(MyMessageDoctorActivity.this.getString(R.string.update_at) + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
                        }
                    };
                    // isShowToast is forwarded only on this path; the first-load path above does
                    // not pass it.
                    MessageUtil.getMsgSys("", context, 1, listen,
                            isShowToast);// 调用同步数据的方法
                } else {
                    loadMessages(messages, "2099-12-30 23:59:59");
                    refreshAdapter();
                }
    }


    @Override
    public void onHeaderRefresh(PullToRefreshViewUD view) {
        // 加载更早的消息
        refreshView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Paging needs at least one message, because the last entry's creation date is the
                // upper bound for the next read; with an empty list only the header completion
                // runs.
                if(messages.size()>0){
                    loadMessages(moreMessages,messages.get(messages.size()-1).getBase().getCreateDate());
                    messages.addAll(moreMessages);
                    refreshAdapter();
                }
                // The header is completed in either case, so the pull indicator stops even when
                // nothing was loaded.
                refreshView.onHeaderRefreshComplete(MyMessageDoctorActivity.this.getString(R.string.update_at) + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
            }
        }, 300);
    }


    @Override
    public void onFooterRefresh(PullToRefreshViewUD view) {
        // 重新同步消息
        refreshView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A footer pull repeats the full fetch without the toast, then closes the footer
                // at once without waiting for the asynchronous sync.
                fetchMessages(false);
                refreshView.onFooterRefreshComplete();
            }
        },500);
    }

    @Override
    public void initData() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,final int position, long id) {
                // In normal mode the notice content is JSON for a MsgQuestion whose id names the
                // topic to load; in selection mode the tap only marks the position.
                if(editMode) {
                    MessageNotice msg=noticeAdapter.getNotice(position);
                    MsgQuestion msgQuestion = new Gson().fromJson(msg.getDat().getContent(), new TypeToken<MsgQuestion>() {
                    }.getType());
                    loadTopicDetail(msgQuestion.getId());
                }else{
                    noticeAdapter.setSelectedPosition(position);
                }
            }
        });
    }

    private void initDefaults() {
    }
    private void setupDeleteButton() {
        ImageButton button = TitleBarUtil.setRightImageButton(activity,
                R.drawable.delete_white);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                toggleDeleteMode();
            }
        });
    }
    private void toggleDeleteMode() {
        if (!editMode){
            editMode=true;
            noticeAdapter.setSelectMode(editMode);
            backButton.setVisibility(View.VISIBLE);
            editTextView.setVisibility(View.GONE);
            // Reaching this branch means the user is leaving selection mode, so the checked rows
            // are deleted now.
            List<Integer> checkedSet = noticeAdapter.getCheckedPositions();
            List<String> checkedIdSet = new ArrayList<>();
            AppLogger.error("MyMessageDoctorActivity", checkedSet.toString());
            if (checkedSet.size() > 0) {
                // Each removal shifts later rows up by one, so every pending checked position
                // above the removed one is decremented; for checked positions [2, 5], removing
                // index 2 turns 5 into 4, which still points at the same message.
                for (int i = 0; i < checkedSet.size(); i++) {
                    int position = checkedSet.get(i);
                    checkedIdSet.add(messages.get(position).getBase().getId());
                    MessageUtil.updateMsgDeled(messages.get(position).getBase()
                            .getId(), context);// 修改消息列表为已删除状态
                    messages.remove(position);
                    for (int j = i + 1; j < checkedSet.size(); j++) {// 把勾选数据的位置进行调整
                        int newPo = checkedSet.get(j);
                        if (newPo > position) {// 只改变对应位置大于删除消息的数据
                            newPo -= 1;
                            checkedSet.set(j, newPo);
                        }
                    }
                }
                // The server hears about the deleted ids only when online; local rows are marked
                // deleted either way.
                if (NetworkUtil.isNetworkAvailable(context)) {
                    MessageUtil.updateMsgSys2(context, new AfterSuceessListener() {
                        @Override
                        public void afterSuceessDo() {
                            //更新成功
                        }
                    }, false, checkedIdSet, true);
                }
                // Clearing the checked list stops stale positions from carrying into the next
                // selection.
                checkedSet.clear();
                refreshAdapter();
            }
        }
        else{
            // Entering selection mode hides the back button and shows the text view that cancels
            // the selection.
            editMode=false;
            noticeAdapter.setSelectMode(editMode);
            backButton.setVisibility(View.GONE);
            editTextView.setVisibility(View.VISIBLE);
        }
    }



    private void readExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Without extras, doctorId stays null and is forwarded to the detail screen as null.
            doctorId = extras.getString("doctorId");
        }
    }

    private String doctorId;
    /**
     * Posts a JSON body holding only the topic id to the topic query endpoint; a progress dialog
     * opens on start and is closed by openForumDetail or by the empty-response path.
     */
    private void loadTopicDetail(String topicId) {
        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("id", topicId);
        String message = new Gson().toJson(paramMap);
        com.loopj.android.http.AsyncHttpClient client = new com.loopj.android.http.AsyncHttpClient();

        InitAsyncHttp.post(client, context, "/bbstopic/queryTopicsById", message, new MyAsyncHttpResponseHandler(context,"/bbstopic/queryTopicsById",message) {
            @Override
            public void onStart() {
                DialogManager.showMessage(context, "数据查询中...");
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);

                // A failure can still carry an API result parsed by the base handler; when it
                // does, that result opens the detail screen just as on success.
                if (getApiCallResult()!=null){
                    openForumDetail(getApiCallResult());
                }
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                super.onSuccess(statusCode, headers, responseBody);
                AppLogger.info("MyMessageDoctorActivity", "Success"+new String(responseBody));
                String result = new String(responseBody);
                // A non-empty body becomes a common API result and opens the topic only when it
                // reports success; an empty body just closes the progress dialog.
                if (TextTool.isNotEmpty(result)) {
                    ApiCallResult<Object> results = ApiManagerUtil.getCommonApiResult(context, result);
                    if (results.isSuccess()) openForumDetail(results);
                } else {
                    AppLogger.error("MyMessageDoctorActivity", "resqonce is null");
                    DialogManager.dismissCurrent();
                }
            }

            // Opens the detail screen for the first topic parsed from the result's data; with none
            // parsed it closes the dialog and stops. Request code 1 together with needReload makes
            // the list refresh when the user comes back.
            private void openForumDetail(ApiCallResult<Object> results) {
                List<BbsQuestion> bbsQuestionList = new ArrayList<BbsQuestion>();
                parseTopics(bbsQuestionList, results.getDataString());
                if (bbsQuestionList.isEmpty()) {
                    DialogManager.dismissCurrent();
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("flag", 5);
                intent.putExtra("data", bbsQuestionList.get(0));
                intent.putExtra("from", 0);
                intent.putExtra("doctorId", doctorId);
                intent.setClass(context, ForumDetailActivity.class);
                MyMessageDoctorActivity.this.startActivityForResult(intent, 1);
                needReload = true;

                DialogManager.showTipAndDismiss(results.getMsg());

            }

        });
    }

    /**
     * Expects resp to be a JSON object whose data field holds an array of topics. Each topic is
     * read twice: once by Gson into a BbsQuestion, and once as a JSONObject to pull its bbsreply
     * array, whose entries are Gson-decoded and attached to the topic. A JSONException, for
     * example from a topic without bbsreply, ends the parsing, and topics added before it stay in
     * the list.
     */
    protected void parseTopics(List<BbsQuestion> bbsQuestionList, String resp) {
        try {
            JSONObject myJsonObject = new JSONObject(resp);
            JSONArray topicArray = new JSONArray(myJsonObject.getString("data"));
            for (int i = 0; i < topicArray.length(); i++) {
                String topicStr = topicArray.optString(i);
                BbsQuestion currentTopic = new Gson().fromJson(topicStr, new TypeToken<BbsQuestion>() {}.getType());
                JSONObject topicObj = new JSONObject(topicStr);
                JSONArray bbsReplyArray = new JSONArray(topicObj.getString("bbsreply"));
                List<BbsReply> bbsReplyList = new ArrayList<BbsReply>();
                for (int i1 = 0; i1 < bbsReplyArray.length(); i1++) {
                    String bbsreplyStr = bbsReplyArray.optString(i1);
                    AppLogger.info("MyMessageDoctorActivity", "bbsreply result:" + bbsreplyStr);
                    BbsReply currentBbsReply = new Gson().fromJson(bbsreplyStr, new TypeToken<BbsReply>() {
                    }.getType());
                    bbsReplyList.add(currentBbsReply);
                }
                currentTopic.setBbsreply(bbsReplyList);
                AppLogger.info("MyMessageDoctorActivity", "bbsReplys:" + currentTopic.getBbsreply());
                bbsQuestionList.add(currentTopic);
            }

        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

}
