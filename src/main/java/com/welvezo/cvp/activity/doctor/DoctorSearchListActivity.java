/*
 * Shows a paged list of search results for the keyword passed in the intent extra "keyword",
 * fetched from "/chat/queryQuestion" 20 rows at a time, with pull-to-refresh on the header and the
 * footer. initViews binds the adapter to questionBitmaps and starts the first refresh; initData
 * then attaches the row click handler. Each request runs buildQueryParams, which also moves
 * currentPage. The reply goes through parseLinksFrom into questionLinks, and refreshList copies
 * those rows into questionBitmaps for the adapter. Tapping a row fetches that topic from
 * "/bbstopic/queryTopicsById", parses it with parseTopics and opens ForumDetailActivity. onDestroy
 * recycles the row bitmaps.
 */
package com.welvezo.cvp.activity.doctor;

import cz.msebera.android.httpclient.Header;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welvezo.cvp.BaseActivity;
import com.welvezo.cvp.R;
import com.welvezo.cvp.adapter.DoctorSearchListAdapter2;
import com.welvezo.cvp.entity.ApiCallResult;
import com.welvezo.cvp.entity.BbsQuestion;
import com.welvezo.cvp.entity.BbsQuestionBitmap;
import com.welvezo.cvp.entity.BbsQuestionLink;
import com.welvezo.cvp.entity.BbsReply;
import com.welvezo.cvp.entity.User;
import com.welvezo.cvp.manager.ApiManagerUtil;
import com.welvezo.cvp.util.TextTool;
import com.welvezo.cvp.util.TitleBarUtil;
import com.welvezo.cvp.util.AppLogger;
import com.welvezo.cvp.util.PrefsUtil;
import com.welvezo.cvp.util.cache.BitmapLoader;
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

/**
 * 帖子列表页面
 */
public class DoctorSearchListActivity extends BaseActivity implements PullToRefreshViewUD.OnHeaderRefreshListener, PullToRefreshViewUD.OnFooterRefreshListener {

    /**
     * Serves as the "pageSize" request parameter and also caps how many array elements
     * parseLinksFrom reads from one reply.
     */
    private final int PAGE_SIZE = 20;
    /**
     * 查询类型：刷新
     */
    private final int TYPE_REFRESH = 0;
    /**
     * 查询类型：加载更多
     */
    private final int TYPE_LOAD_MORE = 1;
    private final int TYPE_LOAD_OTHER = 2;
    private PullToRefreshViewUD pullRefreshView;
    private ListView listView;
    private TextView noDataView;
    /**
     * Records the row tapped last; it is set on each click before the topic request starts.
     */
    protected int selectedPosition = 0;
    /**
     * The 1-based page number of the last request. buildQueryParams resets it to 1 or increments
     * it, and a load-more that fails or comes back unsuccessful decrements it, but only while it
     * is above 1.
     */
    private int currentPage = 1;
    /**
     * Holds the rows the adapter was given. Refresh clears it and load-more appends to it, so it
     * is changed in place and never reassigned.
     */
    private List<BbsQuestionBitmap> questionBitmaps = new ArrayList<BbsQuestionBitmap>();
    /**
     * Holds only the rows parsed from the latest reply; it is cleared before each parse, and
     * refreshList then merges it into questionBitmaps.
     */
    private List<BbsQuestionLink> questionLinks = new ArrayList<BbsQuestionLink>();
    private DoctorSearchListAdapter2 adapter;
    private User user;
    private int unusedCount = 0;
    /**
     * When true, a back press stores true under "fgDoctorUnreadChange" before finishing.
     */
    private boolean unreadChanged = false;
    private String keyword = "";

    @Override
    public int getLayoutId() {
        return R.layout.activity_doctor_question;
    }

    @Override
    public void initViews() {
        // The same keyword is used as the title, passed to the adapter and sent as "searchwords"
        // on every request.
        keyword = getIntent().getStringExtra("keyword");
        // Resets the shared unread flag on entry; only onBackPressed can set it back to true.
        PrefsUtil.putBoolean(this, "fgDoctorUnreadChange", false);
        user = PrefsUtil.getUser(this);
        noDataView = (TextView) findViewById(R.id.tv_nodata);
        listView = (ListView) findViewById(R.id.lv_ask_doctor);
        loadingDialog = new BitmapLoader(context);

        // 绑定标题
        TitleBarUtil.setTitle(activity, keyword);
        TitleBarUtil.setLeftImageButton(activity, R.drawable.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // 填充列表
        adapter = new DoctorSearchListAdapter2(context, questionBitmaps, keyword, listView, activity);
        listView.setAdapter(adapter);

        pullRefreshView = (PullToRefreshViewUD) findViewById(R.id.pull_refresh_list);
        pullRefreshView.setOnHeaderRefreshListener(this);
        pullRefreshView.setOnFooterRefreshListener(this);

        // Only this first load shows the blocking dialog; the pull handlers pass false.
        loadQuestions(TYPE_REFRESH, keyword, true);
    }

    @Override
    public void initData() {

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The click position is used directly as an index into questionBitmaps, and that
                // row's topic id drives the detail request.
                selectedPosition = position;
                loadTopicById(questionBitmaps.get(position).getBbsQuestion().getId());
            }
        });
    }

    /**
     * 加载数据
     */
    private void loadQuestions(int type, String keyword, boolean isShowDialog) {
        // The request is asynchronous, so the "last updated" text is stamped when the request is
        // sent, not when it returns.
        requestQuestions(type, keyword, isShowDialog);
        pullRefreshView.setLastUpdated(getString(R.string.update_at) + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
    }

    private void requestQuestions(final int type, String keyword, final boolean showLoading) {
        // buildQueryParams changes currentPage as a side effect, so it must run exactly once per
        // request.
        Map<String, String> body = buildQueryParams(type, keyword);
        Gson gson = new Gson();
        // The body becomes a flat JSON object of strings. A second-page load-more, for example,
        // sends currentPage "2", pageSize "20" and searchwords set to the keyword.
        String jsonStr = gson.toJson(body);
        AppLogger.info("DoctorSearchListActivity", "jsonStr:" + jsonStr);
        // A new client is created for each request. The handler also receives the path and body.
        InitAsyncHttp.post(new com.loopj.android.http.AsyncHttpClient(), context, "/chat/queryQuestion", jsonStr, new MyAsyncHttpResponseHandler(context, "/chat/queryQuestion", jsonStr) {
            @Override
            public void onStart() {
                AppLogger.info("DoctorSearchListActivity", "post is Starting");
                if (showLoading) {
                    DialogManager.showMessage(context, "数据查询中...");
                }
            }

            @Override
            public void onSuccess(int statusCode,
                                  Header[] headers, byte[] responseBody) {
                AppLogger.info("DoctorSearchListActivity", "Success" + new String(responseBody));
                String resqonce = new String(responseBody);
                // The dialog is dismissed before parsing, so a parse error cannot leave it
                // showing.
                DialogManager.dismissCurrent();

                if (TextTool.isNotEmpty(resqonce)) {
                    ApiCallResult<Object> apiCallResult = ApiManagerUtil.getCommonApiResult(context, resqonce);
                    // Only a successful result touches the list. On an unsuccessful refresh the
                    // rows already shown stay unchanged.
                    if (apiCallResult.isSuccess()) {
                        parseResult(apiCallResult);
                    } else if (type == TYPE_LOAD_MORE && currentPage > 1) {
                        currentPage--;
                    }
                } else {
                    AppLogger.error("DoctorSearchListActivity", "resqonce is null");
                    DialogManager.dismissCurrent();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // After a transport failure, stepping a load-more back makes the next footer pull
                // ask for the same page again.
                super.onFailure(statusCode, headers, responseBody, error);
                if (type == TYPE_LOAD_MORE && currentPage > 1) {
                    currentPage--;
                }
            }

            private void parseResult(ApiCallResult<Object> apiCallResult) {
                // Clearing first keeps refreshList from adding rows from an earlier reply a second
                // time.
                questionLinks.clear();
                parseLinks(questionLinks, apiCallResult.getDataString());
                refreshList(type);
            }
        });
    }

    /**
     * 拼装条件
     */
    private Map<String, String> buildQueryParams(int type, String keyword) {
        Map<String, String> body = new HashMap<String, String>();
        // 置默认页码
        if (type == TYPE_REFRESH) {
            // The page number changes before the request goes out, so an empty load-more still
            // leaves it advanced; a failed one steps it back. Example: a refresh sends page 1, and two load-mores after
            // it send "currentPage":"3" with "pageSize":"20". Types other than refresh and
            // load-more resend the current page.
            currentPage = 1;
        } else if (type == TYPE_LOAD_MORE) { // 自动根据type类型增加页码
            // The guard keeps repeated load-mores from wrapping the int to a negative page.
            if (currentPage < Integer.MAX_VALUE)
                currentPage++;
        }
        body.put("currentPage", currentPage + "");
        body.put("pageSize", PAGE_SIZE + "");

        body.put("searchwords", keyword);

        return body;
    }

    private void parseLinks(List<BbsQuestionLink> msgs, String result) {
        // Always starts at element 0, so at most the first PAGE_SIZE elements of the reply are
        // read.
        parseLinksFrom(msgs, result, 0);
    }

    /**
     * 解析数据
     */
    private void parseLinksFrom(List<BbsQuestionLink> msgs, String result, int from) {
        try {
            // Expects the reply's data string to be an object whose "data" member holds the array.
            // If that outer parse fails, the error is printed and msgs stays empty, which a
            // refresh then shows as "no data".
            JSONObject jsona = new JSONObject(result);
            result = jsona.getString("data");
            AppLogger.info("DoctorSearchListActivity", "result:" + result);
            JSONArray jsonArray = new JSONArray(result);
            // i and count advance together, so with from 0 and 25 elements only indices 0 to 19
            // are read.
            for (int i = from, count = 0; i < jsonArray.length() && count < PAGE_SIZE; i++, count++) {
                result = jsonArray.optString(i);
                AppLogger.info("DoctorSearchListActivity", "result1:" + result);
                // This per-element try drops a malformed element but keeps the loop going for the
                // rest.
                try {
                    // optString returns an empty string for a missing or null element, and such
                    // elements are skipped.
                    if (!result.isEmpty()) {
                        BbsQuestionLink msg = new BbsQuestionLink();

                        JSONObject json = new JSONObject(result);
                        // Elements of type "2" are built field by field from their nested "data"
                        // object. Every getter there is strict, so one missing key throws and
                        // drops the whole element. A missing "type" key also drops it.
                        if (json.getString("type").equals("2")) {
                            msg.setType(json.getString("type"));
                            msg.setLinkid(json.getString("linkid"));
                            result = json.getString("data");
                            JSONObject json2 = new JSONObject(result);
                            BbsQuestion question2 = new BbsQuestion();
                            question2.setId(json2.getString("topicId"));// 贴子ID
                            question2.setUserId(json2.getString("userId"));
                            question2.setUserType(json2.getString("userType"));
                            // Reply keys are mapped under other names: "contexts" becomes
                            // contents, "replyUserName" becomes the user name and
                            // "replyUserImageURL" the image URL, while "context" and "context1"
                            // are stored separately.
                            question2.setContents(json2.getString("contexts"));// 内容
                            question2.setCreateDate(json2.getString("createDate")); // 时间
                            question2.setVersion(json2.getString("version"));// 版本号
                            question2.setAgreeNum(json2.getInt("agreeNum")); // 点赞
                            question2.setIsAgree(json2.getInt("isAgree"));// 是否点赞
                            question2.setUserName(json2.getString("replyUserName"));// 用户名
                            question2.setBaby_birthdate(json2.getString("baby_birthdate"));
                            question2.setBaby_age_str(json2.getString("baby_age_str"));
                            question2.setImageUrl(json2.getString("replyUserImageURL"));
                            question2.setTime(json2.getString("time"));
                            question2.setGender(json2.getInt("gender"));
                            question2.setIsRemove(json2.getBoolean("isRemove"));
                            question2.setIsRead(json2.getBoolean("isRead"));
                            question2.setMedia(json2.getString("media"));
                            question2.setIdentityTags(json2.getString("identityTags"));
                            question2.setContext(json2.getString("context"));
                            question2.setContext1(json2.getString("context1"));
                            msg.setData(question2);


                        } else {
                            // Elements of any other type are deserialized by Gson straight into a
                            // link object, including its data.
                            msg = new Gson().fromJson(result, new TypeToken<BbsQuestionLink>() {
                            }.getType());
                        }
                        msgs.add(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            AppLogger.info("DoctorSearchListActivity", "mDatas = " + msgs.toString());
            AppLogger.info("DoctorSearchListActivity", "msgs.size():" + msgs.size());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 刷新协调、UI
     */
    private void refreshList(int type) {
        // A refresh always clears the shown rows first. When rows arrived, it rebinds the adapter
        // and returns before notifying; when none arrived, it shows the no-data view and notifies
        // with the empty list.
        if (type == TYPE_REFRESH) {
            questionBitmaps.clear();
            if (!questionLinks.isEmpty()) {
                noDataView.setVisibility(View.GONE);
                buildBitmapList();
                listView.setAdapter(adapter);
                return;
            } else {
                noDataView.setVisibility(View.VISIBLE);
            }
        } else if (type == TYPE_LOAD_MORE) {
            // A load-more with no new rows returns without notifying, so the list and the no-data
            // view stay as they were.
            if (questionLinks.isEmpty()) {
                return;
            }
            buildBitmapList();
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * 构建对象
     */
    private void buildBitmapList() {
        // Appends one wrapper per link and copies only the link's question data, so the link's
        // type and linkid do not reach the adapter.
        for (int i = 0; i < questionLinks.size(); i++) {
            BbsQuestionLink questionLink = questionLinks.get(i);
            BbsQuestionBitmap questionBitmap = new BbsQuestionBitmap();
            questionBitmap.setBbsQuestion(questionLink.getData());
            questionBitmaps.add(questionBitmap);
        }
    }

    @Override
    public void onHeaderRefresh(PullToRefreshViewUD view) {
        // Pulling the header always reloads page 1. The footer pull loads the next page when the
        // list already has rows, and page 1 when it is empty.
        pullRefreshView.postDelayed(new Runnable() {
            // Runs after a 300 ms delay. The indicator completes right after the request is sent,
            // not when the reply arrives.
            public void run() {
                loadQuestions(TYPE_REFRESH, keyword, false);
                pullRefreshView.onHeaderRefreshComplete();
            }
        }, 300);
    }

    @Override
    public void onFooterRefresh(PullToRefreshViewUD view) {
        // Footer pulls wait 500 ms before deciding between load-more and refresh.
        pullRefreshView.postDelayed(new Runnable() {
            public void run() {
                // 判断列表长度
                // 长度大于0就做加载更多
                if (questionBitmaps.size() > 0)
                    loadQuestions(TYPE_LOAD_MORE, keyword, false);
                else
                    loadQuestions(TYPE_REFRESH, keyword, false);
                pullRefreshView.onFooterRefreshComplete();
            }
        }, 500);
    }

    @Override
    protected void onDestroy() {
        // Bitmaps are recycled before the base teardown runs.
        recycleBitmaps();
        super.onDestroy();
    }

    /**
     * 回收图片
     */
    private void recycleBitmaps() {
        // Both the head and content bitmaps are recycled, skipping any that are null or already
        // recycled.
        for (BbsQuestionBitmap questionBitmap : questionBitmaps) {
            // 回收图片
            Bitmap bitmap = questionBitmap.getIconHead();
            if (bitmap != null && !bitmap.isRecycled())
                bitmap.recycle();
            bitmap = questionBitmap.getIconContent();
            if (bitmap != null && !bitmap.isRecycled())
                bitmap.recycle();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The literal 0 passed here equals TYPE_REFRESH, so a matching result reloads page 1
        // without a dialog.
        if (resultCode == RESULT_OK && requestCode == 0) {
            loadQuestions(0, keyword, false);
        }
    }

    @Override
    public void onBackPressed() {
        if (unreadChanged) {
            PrefsUtil.putBoolean(this, "fgDoctorUnreadChange", true);
        }
        finish();
    }

    private void loadTopicById(String tid) {
        // The request body is a single "id" field holding the tapped topic's id.
        Map<String, String> body = new HashMap<String, String>();
        body.put("id", tid);
        Gson gson = new Gson();
        String jsonStr = gson.toJson(body);
        InitAsyncHttp.post(new com.loopj.android.http.AsyncHttpClient(), context, "/bbstopic/queryTopicsById", jsonStr, new MyAsyncHttpResponseHandler(context, "/bbstopic/queryTopicsById", jsonStr) {
            @Override
            public void onStart() {
                // Unlike list loads, the topic request always shows the blocking dialog.
                DialogManager.showMessage(context, "数据查询中...");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);
                // 如果返回的数据是有效的，优先用返回的
                if (getApiCallResult() != null) {
                    parseResult(getApiCallResult());
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Unlike requestQuestions, this handler calls the base onSuccess before its own
                // parsing.
                super.onSuccess(statusCode, headers, responseBody);
                AppLogger.info("DoctorSearchListActivity", "Success" + new String(responseBody));
                String resqonce = new String(responseBody);

                if (TextTool.isNotEmpty(resqonce)) {
                    ApiCallResult<Object> apiCallResult = ApiManagerUtil.getCommonApiResult(context, resqonce);
                    if (apiCallResult.isSuccess()) {
                        parseResult(apiCallResult);
                    }
                } else {
                    AppLogger.error("MyMessageDoctorActivity", "resqonce is null");
                    DialogManager.dismissCurrent();
                }
            }

            private void parseResult(ApiCallResult<Object> apiCallResult) {
                // An empty list after parsing means no usable topic came back. The server message
                // is then shown and nothing is opened.
                List<BbsQuestion> questions = new ArrayList<BbsQuestion>();
                parseTopics(questions, apiCallResult.getDataString());
                if (questions.isEmpty()) {
                    DialogManager.showTipAndDismiss(apiCallResult.getMsg());
                    return;
                }
                Intent intent = new Intent();
                // The detail screen is started with flag 5, from 0 and request code 1. "data"
                // carries the parsed BbsQuestion with its replies attached.
                intent.putExtra("flag", 5);
                // Opens the first topic; an empty result returns above without opening.
                intent.putExtra("data", questions.get(0));
                intent.putExtra("from", 0);
                intent.setClass(context, ForumDetailActivity.class);
                startActivityForResult(intent, 1);
                // The server message is shown after the detail screen has been started.
                DialogManager.showTipAndDismiss(apiCallResult.getMsg());

            }
        });
    }

    protected void parseTopics(List<BbsQuestion> questions, String result) {
        try {
            // Reads the data string as an object whose "data" member is an array of topics. Each
            // topic is parsed twice: once by Gson into BbsQuestion, and once by org.json to reach
            // its "bbsreply" array.
            JSONObject jsona = new JSONObject(result);
            JSONArray jsonArray = new JSONArray(jsona.getString("data"));
            for (int i = 0; i < jsonArray.length(); i++) {
                result = jsonArray.optString(i);
                BbsQuestion question = new Gson().fromJson(result, new TypeToken<BbsQuestion>() {
                }.getType());
                JSONObject json = new JSONObject(result);
                // A topic without a "bbsreply" array throws a JSONException, which ends the whole
                // loop. Topics added before it are kept.
                JSONArray replyArray = new JSONArray(json.getString("bbsreply"));

                List<BbsReply> replys = new ArrayList<BbsReply>();
                for (int j = 0; j < replyArray.length(); j++) {
                    result = replyArray.optString(j);
                    AppLogger.info("DoctorSearchListActivity", "bbsreply result:" + result);
                    BbsReply reply = new Gson().fromJson(result, new TypeToken<BbsReply>() {
                    }.getType());
                    replys.add(reply);
                }
                // The reply list built here replaces whatever Gson put into the bbsreply field.
                question.setBbsreply(replys);
                AppLogger.info("DoctorSearchListActivity", "bbsReplys:" + question.getBbsreply());
                questions.add(question);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
