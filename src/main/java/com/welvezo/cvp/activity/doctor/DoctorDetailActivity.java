/*
 * Shows one doctor's profile card above a paged list of questions asked of that doctor, with an
 * input bar that posts new questions and a follow button that follows or unfollows the doctor.
 * initViews takes the doctor from the intent, or fetches it and then reaches showDoctorInfo
 * through messageHandler. showDoctorInfo fills the header, attaches the adapter, wires the
 * listeners and starts the first load. requestQuestions parses each response into questions, and
 * refreshList turns those into rows in bitmapItems for the adapter; responses for page numbers 0
 * to 4 are also cached. pageNumber, selectedPosition, firstLoad and emojiPanelShown are shared
 * between these callbacks and the refresh, result and key handlers.
 */
package com.welvezo.cvp.activity.doctor;

import cz.msebera.android.httpclient.Header;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.CardView;
import android.text.Editable;
import android.text.Layout;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welvezo.cvp.BaseActivity;
import com.welvezo.cvp.R;
import com.welvezo.cvp.adapter.DoctorAnswerAdapter;
import com.welvezo.cvp.entity.ApiCallResult;
import com.welvezo.cvp.entity.BbsQuestion;
import com.welvezo.cvp.entity.BbsQuestionBitmap;
import com.welvezo.cvp.entity.Content;
import com.welvezo.cvp.entity.Doctor;
import com.welvezo.cvp.entity.PageCache;
import com.welvezo.cvp.manager.ApiManagerUtil;
import com.welvezo.cvp.util.AppLogger;
import com.welvezo.cvp.util.AppUtil;
import com.welvezo.cvp.util.DateUtil;
import com.welvezo.cvp.util.DensityUtil;
import com.welvezo.cvp.util.PrefsUtil;
import com.welvezo.cvp.util.TextTool;
import com.welvezo.cvp.util.TitleBarUtil;
import com.welvezo.cvp.util.asynchttp.InitAsyncHttp;
import com.welvezo.cvp.util.asynchttp.MyAsyncHttpResponseHandler;
import com.welvezo.cvp.util.cache.BitmapLoader;
import com.welvezo.cvp.util.cache.PageCacheDao;
import com.welvezo.cvp.widget.DialogManager;
import com.welvezo.cvp.widget.DialogUtil;
import com.welvezo.cvp.widget.PullToRefreshViewUD3;
import com.welvezo.face.FacePager;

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
 * 问医生
 */
public class DoctorDetailActivity extends BaseActivity implements
        PullToRefreshViewUD3.OnHeaderRefreshListener, PullToRefreshViewUD3.OnFooterRefreshListener {

    private static final String TAG = "DoctorDetailActivity";
    private PullToRefreshViewUD3 refreshView;
    private ListView questionListView;
    private TextView askButtonView;
    private Button attentionButton;
    private ImageView avatarView;
    private TextView nameView;
    private TextView introduceView;
    private TextView attentionCountView;
    private TextView serviceCountView;
    private TextView emptyView;
    private LinearLayout expandLayout;
    private TextView userSayView;
    private TextView introduce2View;
    private TextView introduce3View;

    private View headerView;
    private TextView headerHintView;
    private TextView expandTextView;
    private ImageView expandIconView;
    private ImageView addPicView;
    private EditText askEditText;
    private LinearLayout starLayout;
    private View addToolView;
    private CardView cardView;
    private ImageView smileView;
    private FacePager faceHelper; // 表情或功能选择栏
    /**
     * True while the emoji panel (addToolView) is showing; the back key, the smile button and taps
     * on the input field check it to decide whether to close the panel or toggle the keyboard.
     */
    private boolean emojiPanelShown = false;

    /**
     * Comes from the "doctor" intent extra or from loadCurrentDoctor, and stays null until one of
     * them sets it; most methods below dereference it without a check, so they only run once it is
     * set.
     */
    private Doctor doctor;
    private String fromUser;

    /**
     * Maps each upper-case tag token to a drawable id; suffix 0 maps to the _06 image and suffixes
     * 1 to 5 map to _01 to _05. showTags upper-cases tokens before looking them up here.
     */
    private final HashMap<String, Integer> faceResIds = new HashMap<String, Integer>() {
        {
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
     * Number of questions asked for per page, and also the cap on how many array entries
     * parseQuestionsFrom copies from one response.
     */
    private final int pageSize = 40;
    /**
     * Request modes for requestQuestions and refreshList; callers pass the literals 0, 1 and 2,
     * which equal these constants.
     */
    private final int modeReset = 0;
    private final int modeAppend = 1;
    private final int modeUpdate = 2;
    /**
     * Index into bitmapItems (list position minus the header row) of the last question opened;
     * modeUpdate writes the refreshed question back to this slot.
     */
    protected int selectedPosition = 0;
    // 加载页
    private int pageNumber = 0;

    private boolean pending = false;

    private DoctorAnswerAdapter questionAdapter;
    private List<BbsQuestionBitmap> bitmapItems = new ArrayList<>();
    /**
     * questions holds only the most recent parsed response and is cleared before each parse, while
     * bitmapItems, the list given to the adapter, collects the rows on screen.
     */
    private List<BbsQuestion> questions = new ArrayList<>();

    private int unusedCount=0;

    /**
     * Lets only the very first request show a cached page before the network answers.
     */
    private boolean firstLoad = true;

    @Override
    public int getLayoutId() {
        return R.layout.activity_doctor_detail;
    }

    @Override
    public void initViews() {

        headerView = View.inflate(this, R.layout.activity_doctor_detail_head, null);
        headerHintView = (TextView) headerView.findViewById(R.id.shayisheng);

        fromUser = getIntent().getStringExtra("fromUser");

        doctor= (Doctor) getIntent().getSerializableExtra("doctor");

        avatarView= (ImageView) headerView.findViewById(R.id.rv_avatar);
        nameView= (TextView) headerView.findViewById(R.id.tv_name);
        introduceView= (TextView) headerView.findViewById(R.id.tv_introduce);
        attentionCountView= (TextView) headerView.findViewById(R.id.tv_num_guanzhu);
        serviceCountView= (TextView) headerView.findViewById(R.id.tv_num_fuwu);
        expandLayout= (LinearLayout) headerView.findViewById(R.id.ll_expand);
        userSayView= (TextView) headerView.findViewById(R.id.tv_user_say);
        introduce2View= (TextView) headerView.findViewById(R.id.tv_introduce2);
        introduce3View= (TextView) headerView.findViewById(R.id.tv_introduce3);
        expandTextView= (TextView) headerView.findViewById(R.id.tv_expand);
        expandIconView= (ImageView) headerView.findViewById(R.id.iv_expand);

        cardView= (CardView) headerView.findViewById(R.id.cardview_doctor_card);

        addPicView = (ImageView) findViewById(R.id.iv_addpic);
        askEditText = (EditText) findViewById(R.id.et_ask);
        askEditText.clearFocus();
        askEditText.addTextChangedListener(askTextWatcher);
        askEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Rapid repeats and any IME action other than send return false, so the editor
                // handles them normally; every other case returns true and consumes the key, even
                // when it only shows the empty-content toast.
                if (AppUtil.isRapidClick() || actionId != EditorInfo.IME_ACTION_SEND) {
                    return false;
                }
                String contents = askEditText.getText().toString().trim();
                if (contents.isEmpty()) {
                    DialogUtil.showToastWithDuration(context, "请输入内容");
                } else {
                    publishTopic("", contents);
                }
                return true;
            }
        });

        starLayout = (LinearLayout) headerView.findViewById(R.id.ll_star);
        emptyView = (TextView) findViewById(R.id.tv_nodata);
        questionListView= (ListView) findViewById(R.id.lv_ask_doctor);

        askButtonView= (TextView) findViewById(R.id.tv_ask);
        askButtonView.setVisibility(View.GONE);
        if ("doctorUser".equals(fromUser)){
            askButtonView.setVisibility(View.GONE);
        }
        View backBtnLeft = TitleBarUtil.setLeftImageButton(
                activity, R.drawable.back_btn);
        backBtnLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DoctorDetailActivity.this.finish();
            }
        });
        refreshView = (PullToRefreshViewUD3) findViewById(R.id.pull_refresh_list);
        refreshView.setOnHeaderRefreshListener(this);
        refreshView.setOnFooterRefreshListener(this);

        TitleBarUtil.setTitle(activity, "问医生");
        attentionButton = TitleBarUtil.setRightButtonTextString(
                activity, "关注");
        // The follow button is created but left hidden; updateAttentionButton returns early here
        // when the doctor is still null.
        attentionButton.setVisibility(View.GONE);
        updateAttentionButton();
        if(doctor!=null) {
            showDoctorInfo();
        } else {
            loadCurrentDoctor();
        }
    }

    /**
     * Requires doctor to be non-null. Besides filling the header it does setup that normally
     * happens once: it adds the header view, sets the adapter and listeners, and starts a reset
     * load of the question list.
     */
    private void showDoctorInfo() {
        showTags(doctor.getTgtname());
        serviceCountView.setText(doctor.getServernum());
        attentionCountView.setText(doctor.getAttention());
        loadAvatar(doctor.getBackgrounds());
        Gson gson2 = new Gson();
        // The doctor's content field is a JSON string mapped onto Content; when Gson yields null,
        // the header falls back to placeholder name and introduction text.
        Content content=gson2.fromJson(doctor.getContent(), new TypeToken<Content>() {}.getType());
        if(content==null){
            introduce2View.setText("有待完善");
            nameView.setText("医生");
            introduceView.setText("简介: " + "有待完善");
        }else{
            nameView.setText(doctor.getName());
            introduceView.setText(content.getDescription_v1());
            // Shows the level line only when Content has a non-empty level name.
            if (TextTool.isNotEmpty(content.getLevel_name())) { //等级有的话就显示，没有就隐藏
                introduce2View.setText(content.getLevel_name());
                introduce2View.setVisibility(View.VISIBLE);
            } else {
                introduce2View.setVisibility(View.GONE);
            }
            introduce3View.setVisibility(View.GONE);
        }
        expandLayout.setVisibility(View.GONE);
        // loadAvatar has already created a BitmapLoader if none existed; this line then replaces
        // it with a new one.
        loadingDialog = new BitmapLoader(context);

        if (doctor.getName().isEmpty()) {
            TitleBarUtil.setTitle(activity, "问医生");
        } else {
            TitleBarUtil.setTitle(activity, doctor.getName());

        }
        // The header is added before setAdapter, because on older Android versions ListView only
        // accepts header views before an adapter is set.
        questionListView.addHeaderView(headerView);



        questionAdapter = new DoctorAnswerAdapter(context, bitmapItems, questionListView,"DoctorDetailActivity");
        questionListView.setAdapter(questionAdapter);

        addToolView = findViewById(R.id.add_tool);

        smileView = (ImageView) findViewById(R.id.iv_smile);
        // The emoji button works only on API 16 and above; on older devices it is hidden and never
        // gets a listener.
        if (Build.VERSION.SDK_INT> 15) {
            smileView.setOnClickListener(smileClickListener);
        } else {
            smileView.setVisibility(View.GONE);
        }

        askEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While the emoji panel is showing, tapping the field only calls hideInputMethod;
                // emojiPanelShown and the panel's visibility stay as they are.
                if (emojiPanelShown) {
                    hideInputMethod(activity);
                }
            }
        });
        questionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // Position 0 is the profile header, so row pos maps to bitmapItems index pos - 1;
                // for example a tap on pos 3 opens bitmapItems.get(2) and stores 2 in
                // selectedPosition.
                if (pos > 0) {
                    int position = pos - 1;
                    Intent intent = new Intent();
                    intent.putExtra("flag", 5);
                    intent.putExtra("data", bitmapItems.get(position).getBbsQuestion());
                    intent.putExtra("from",0);
                    intent.putExtra("doctorId", doctor.getId());
                    intent.setClass(context, ForumDetailActivity.class);
                    selectedPosition = position;
                    // Request code 1 makes onActivityResult reload only this one question in
                    // update mode.
                    startActivityForResult(intent,1);
                }
            }
        });
        //点击发布话题
        askButtonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String contents = askEditText.getText().toString().trim();
                if (contents.isEmpty()) {
                    DialogUtil.showToastWithDuration(context, "发布的内容不能为空");
                } else {
                    publishTopic("", contents);
                }
            }
        });

        addPicView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the current text, cursor position and doctor id to ForumCreateActivity
                // under request code 0; a RESULT_OK return clears the field and reloads the whole
                // list.
                String contents = askEditText.getText().toString().trim();
                Intent intent = new Intent(context,
                        ForumCreateActivity.class);
                intent.putExtra("selection", askEditText.getSelectionStart());
                intent.putExtra("from",1);
                intent.putExtra("contents", contents);
                intent.putExtra("doctorId", doctor.getId());
                startActivityForResult(intent,0);
            }
        });

        expandLayout.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onClick(View v) {
                // getLayout is null before the first layout pass, and then the tap does nothing.
                // The card expands only when the last visible line is ellipsized and the limit is
                // 3 lines; it collapses only when the limit is 10; any other state leaves it as it
                // is.
                Layout l = introduceView.getLayout();
                if (l != null) {
                    int lines = l.getLineCount();
                    if (l.getEllipsisCount(lines - 1) > 0 && introduceView.getMaxLines() == 3) {
                        introduceView.setMaxLines(10);
                        expandTextView.setText("收起");
                        expandIconView.setImageResource(R.drawable.up_arrow_vac);
                    } else if (introduceView.getMaxLines() == 10) {
                        introduceView.setMaxLines(3);
                        expandTextView.setText("展开");
                        expandIconView.setImageResource(R.drawable.vac_expansion_icon);
                    }
                }
            }
        });

        //加载问题列表
        loadQuestions(0, "2147483647", true);
    }

    /**
     * Turns the doctor's tag string into star, moon or sun icons. It removes one escaped
     * character, upper-cases the rest, splits on another escaped character and keeps only tokens
     * that are keys of faceResIds; for example a token "x2" becomes "X2" and adds the xingxing_02
     * image, while unknown tokens add nothing. Each icon is 12dp wide and 10dp high with 1dp
     * padding on each side, and removeAllViews stops repeated calls from adding icons twice.
     */
    private void showTags(String level) {
        String[] ls = level.replaceAll("\\x5b","").toUpperCase().split("\\x5d");
        int length = ls.length;
        starLayout.removeAllViews();
        int lp = 0, wp = 0;
        wp = DensityUtil.dp2px(this, 10);
        lp = DensityUtil.dp2px(this, 12);
        int pp = DensityUtil.dp2px(this, 1);
        for (int i = 0; i < length; i++) {
            if (faceResIds.get(ls[i]) != null) {
                ImageView img = new ImageView(this);
                ViewGroup.LayoutParams p = new ViewGroup.LayoutParams(lp, wp);
                img.setLayoutParams(p);
                img.setImageResource(faceResIds.get(ls[i]));
                img.setPadding(pp, 0, pp, 0);
                starLayout.addView(img);
            }
        }
    }

    /**
     * Creates the loader if needed and returns early for a null or empty url. Otherwise it shows
     * any bitmap the loader returns at once, then also starts an async load that overwrites the
     * avatar when it arrives, so a bitmap can be set twice.
     */
    private void loadAvatar(String url) {
        if (loadingDialog == null) {
            loadingDialog = new BitmapLoader(context);
        }
        if (url == null || url.isEmpty()) {
            return;
        }
        Bitmap bitmap = loadingDialog.getBitmap(url, context);
        AppLogger.info("user_i", "bitmap=" + bitmap);
        if (bitmap != null) {
            avatarView.setImageBitmap(bitmap);
        }
        loadingDialog.loadAsync(url, new BitmapLoader.BitmapCallback() {

            @Override
            public void onBitmapLoaded(Bitmap bitmap, String url) {
                if (bitmap != null) {
                    avatarView.setImageBitmap(bitmap);
                }
            }
        });
    }

    @Override
    public void initData() {


        attentionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any value other than "2", including "1", is treated as followed and sends the
                // unfollow request.
                if(doctor.getIsattention().equals("2")){//未关注，执行关注操作
                    attentionDoctor();
                }else{//已关注执行取消关注操作
                    cancelAttention();
                }

            }
        });
    }


    /**
     * The "last updated" label is stamped when the request is sent, not when the response arrives.
     */
    private void loadQuestions(int mode, String id, boolean refresh) {
       requestQuestions(mode, id, refresh);
        refreshView.setLastUpdated(getString(R.string.update_at)
                + (new SimpleDateFormat("yyyy-MM-dd HH:mm"))
                .format(new Date()));
    }

    /**
     * Builds the request by mode. Reset sets pageNumber to 0 and asks for 40 questions; update
     * asks for 1, the question with the given id; append raises pageNumber and asks for 40
     * starting at the given id. For example an append after the first page sends the last row's id
     * with pageSize 40 and leaves pageNumber at 1.
     */
    private void requestQuestions(int mode, String id, final boolean needRefresh) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("doctorId", doctor.getId());
        param.put("id", id);
        if (mode == modeReset) {
            pageNumber = 0;
            param.put("pageSize", pageSize + "");
        } else if (mode == modeUpdate) {
            param.put("pageSize", "1");
        } else {
            // The check keeps pageNumber from overflowing past Integer.MAX_VALUE.
            if (pageNumber < Integer.MAX_VALUE) {
                pageNumber++;
            }
            param.put("id", id);
            param.put("pageSize", pageSize + "");
        }
        Gson gson2 = new Gson();
        String json = gson2.toJson(param);
        // Only on the first request, and only for page 0, a cached response for the same doctor,
        // start id and type is shown at once. The network request below still goes out, and its
        // reply replaces the rows.
        if (firstLoad) {
            firstLoad = false;
            if (pageNumber == 0) {
                PageCache page = new PageCache();
                page.setCurPage(pageNumber);
                page.setFlagFitler("0");
                page.setDoctorId(doctor.getId());
                page.setStartId(id);
                page.setType("1");
                PageCache fromDB =PageCacheDao.findPageCache(page, context);
                if (fromDB != null) {
                    DialogManager.dismissCurrent();
                    ApiCallResult<Object> result = ApiManagerUtil
                            .getCommonApiResult(context, fromDB.getContent());
                    // handleQuestionResult adds the cached rows in append mode; the reset-mode
                    // network reply later clears bitmapItems and rebuilds them.
                    handleQuestionResult(result);
                }
            }
        }
        AsyncHttpClient params = new AsyncHttpClient();
        InitAsyncHttp.post(params, context, "/bbstopic/queryBbstopicToDoctor_new", json,
                new MyAsyncHttpResponseHandler(context,
                        "/bbstopic/queryBbstopicToDoctor_new", json) {
                    @Override
                    public void onStart() {
                        AppLogger.info(TAG,
                                "post is Starting");
                        if (needRefresh) {
                            DialogManager.showMessage(context, "数据查询中...");
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] responseBody, Throwable error) {

                        // On failure, a cached copy for page numbers 0 to 4 is shown instead and
                        // the method returns early. pageNumber is read when the callback runs, so
                        // it holds the value set by the latest request.
                        if (pageNumber >= 0 && pageNumber < 5) {
                            PageCache pageCache = new PageCache();
                            pageCache.setCurPage(pageNumber);
                            pageCache.setFlagFitler("0");
                            pageCache.setDoctorId(doctor.getId());
                            pageCache.setStartId(id);
                            pageCache.setType("1");
                            PageCache fromDB = PageCacheDao.findPageCache(
                                    pageCache, context);
                            if (fromDB != null) {
                                DialogManager.dismissCurrent();
                                ApiCallResult<Object> result = ApiManagerUtil
                                        .getCommonApiResult(context,
                                                fromDB.getContent());
                                applyResultWithTimes(result);
                                return;
                            }
                        }
                        // Without cached data, the base handler processes the failure, and any
                        // ApiCallResult it leaves behind is applied like a normal result.
                        super.onFailure(statusCode, headers, responseBody,error);
                        if (getApiCallResult() != null) {
                            ApiCallResult<Object> result = getApiCallResult();
                            applyResultWithTimes(result);
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          byte[] responseBody) {
                        // The base onSuccess runs only for the "2147483647" start id, that is for
                        // reset and first loads; append and update replies skip it.
                        if ("2147483647".equals(id)) {
                            super.onSuccess(statusCode, headers, responseBody);
                        }
                        AppLogger.info(TAG,
                                "Success" + new String(responseBody));
                        String response = new String(responseBody);
                        if (TextTool.isNotEmpty(response)) {
                            ApiCallResult<Object> result = ApiManagerUtil
                                    .getCommonApiResult(context,
                                            response);
                            // The loading dialog is dismissed whether or not the server reports
                            // success, but rows change and the cache is written only on success.
                            DialogManager.dismissCurrent();
                            if (result.isSuccess()) {
                                applyResult(result);
                                // Only page numbers 0 to 4 are cached, keyed the same way as the
                                // lookups in this method, so the store holds at most five slots
                                // per doctor and start id.
                                if (pageNumber >= 0 && pageNumber < 5) {
                                    PageCache pageCache = new PageCache();
                                    pageCache.setContent(response);
                                    pageCache.setCurPage(pageNumber);
                                    pageCache.setFlagFitler("0");
                                    pageCache.setDoctorId(doctor.getId());
                                    pageCache.setStartId(id);
                                    pageCache.setType("1");
                                    PageCacheDao.savePageCache(
                                            pageCache, context);
                                }
                            }
                        } else {
                            AppLogger.error(TAG,
                                    "resqonce is null");
                            DialogManager.dismissCurrent();
                        }
                    }

                    // The network path applies results without reformatting times;
                    // applyResultWithTimes below, used for cached and failure data, also runs
                    // formatQuestionTimes.
                    private void applyResult(ApiCallResult<Object> resultBody) {
                        questions.clear();
                        parseQuestions(questions, resultBody
                                .getDataString());
                        refreshList(mode);
                    }

                    private void applyResultWithTimes(
                            ApiCallResult<Object> resultBody) {
                        questions.clear();
                        parseQuestions(questions, resultBody
                                .getDataString());
                        formatQuestionTimes();
                        refreshList(mode);
                    }
                });
    }

    /**
     * Parses starting at array index pageNumber * pageSize; on the first load pageNumber is 0, so
     * this starts at 0. The result is always added in append mode.
     */
    private void handleQuestionResult(ApiCallResult<Object> resultBody) {
        questions.clear();
        parseQuestionsFrom(questions, resultBody.getDataString(),
                pageNumber * pageSize);
        formatQuestionTimes();
        refreshList(modeAppend);
    }

    /**
     * Skips questions whose time text already contains "-", and keeps the old text when DateUtil
     * returns an empty string for the creation date.
     */
    private void formatQuestionTimes() {
        for (BbsQuestion question : questions) {
            if(question.getTime().contains("-")){
                continue;
            }
            String time = DateUtil.formatMonthDayWeekTime(question
                    .getCreateDate());
            if (!time.isEmpty()) {
                question.setTime(time);
            }
        }
    }

    private void parseQuestions(List<BbsQuestion> msgs, String result) {
        parseQuestionsFrom(msgs, result, 0);
    }

    /**
     * Reads the "data" field of the result as a string, parses it as a JSON array and copies at
     * most pageSize entries starting at start. For example, start 40 with a 50-element array adds
     * entries 40 to 49, ten questions.
     */
    private void parseQuestionsFrom(List<BbsQuestion> msgs, String result,
                                    int start) {
        try {
            JSONObject jo = new JSONObject(result);
            String str = jo.getString("data");
            AppLogger.info(TAG, "result:" + str);
            JSONArray jsonArray = new JSONArray(str);
            for (int i = start, index = 0; i < jsonArray.length()
                    && index < pageSize; i++, index++) {
                str = jsonArray.optString(i);
                AppLogger.info(TAG, "result1:"
                        + str);
                Gson gson = new Gson();
                BbsQuestion msg = gson.fromJson(str,
                        new TypeToken<BbsQuestion>() {
                        }.getType());
                msgs.add(msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AppLogger.info(TAG,
                "msgs.size():" + msgs.size());
    }

    /**
     * Reset recycles the old bitmaps and clears the rows. With data, it rebuilds them and sets the
     * adapter again, returning before notify; with no data it shows the empty view. Append adds
     * rows and returns without notify when nothing came back. Update replaces the question at
     * selectedPosition with the first one returned.
     */
    private void refreshList(int mode) {
        if (mode == modeReset) {
            recycleBitmaps();
            bitmapItems.clear();
            if (!questions.isEmpty()) {
                emptyView.setVisibility(View.GONE);
                buildBitmapItems();
                questionListView.setAdapter(questionAdapter);
                return;
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }
        } else if (mode == modeAppend) {
            if (!questions.isEmpty()) {
                buildBitmapItems();
            } else {
                return;
            }
        } else if (mode == modeUpdate) {
            if (questions.isEmpty()) {
                return;
            }
            // Update mode depends on selectedPosition still pointing at a valid bitmapItems index.
            BbsQuestion item = questions.get(0);
            bitmapItems.get(selectedPosition).setBbsQuestion(item);
        }
        questionAdapter.notifyDataSetChanged();
    }

    /**
     * Questions marked removed are skipped, so bitmapItems can hold fewer rows than questions and
     * the indices of the two lists can differ.
     */
    private void buildBitmapItems() {
        for (int i = 0; i < questions.size(); i++) {
            BbsQuestion bbsQuestion = questions.get(i);
            if(bbsQuestion.getIsRemove()){
                continue;
            }
            BbsQuestionBitmap item = new BbsQuestionBitmap();
            item.setBbsQuestion(bbsQuestion);
            bitmapItems.add(item);
        }
    }

    @Override
    protected void onDestroy() {
        // Frees the row bitmaps before the activity is torn down.
        recycleBitmaps();
        super.onDestroy();
    }

    /**
     * Recycles each row's head and content bitmap unless it is missing or already recycled;
     * callers clear or drop the list afterwards.
     */
    private void recycleBitmaps() {
        for (BbsQuestionBitmap item : bitmapItems) {
            Bitmap b = item.getIconHead();
            if (b != null && !b.isRecycled()) {
                b.recycle();
            }
            b = item.getIconContent();
            if (b != null && !b.isRecycled()) {
                b.recycle();
            }
        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK triggers a reload: code 0 (returning from ForumCreateActivity) clears the
        // input and reloads everything, and code 1 (returning from ForumDetailActivity) refreshes
        // one row.
        if (resultCode == RESULT_OK) {
            if (requestCode==0) {
                askEditText.setText("");
                loadQuestions(0, "2147483647", false);
            } else if (requestCode==1) {
                // The id is taken from the row before selectedPosition when selectedPosition is
                // above 0; otherwise the "2147483647" start id is sent.
                loadQuestions(2, selectedPosition > 0 ? bitmapItems.get(selectedPosition - 1).getBbsQuestion().getId() : "2147483647", false);
            }
        }
    }

    /**
     * Posts the text as a topic aimed at this doctor (objectId is the doctor id) with fixed
     * systemType "2" and topicType "7"; callers pass an empty image string. On success it clears
     * the input, hides the keyboard and reloads the list without a dialog; on a failed result it
     * passes the error code and message to showTokenOverdueDialog.
     */
    private void publishTopic(String topicImg, String contents) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("systemType", "2");
        param.put("topic", "topic");
        param.put("contents", contents);
        param.put("abbrev", "");
        param.put("topicType", "7");
        param.put("objectId", doctor.getId());
        param.put("topicImg", topicImg);
        Gson gson2 = new Gson();
        String json = gson2.toJson(param);
        AsyncHttpClient params = new AsyncHttpClient();
        InitAsyncHttp.post(params, context, "/bbstopic/publish",
                json, new MyAsyncHttpResponseHandler(context,
                        "/bbstopic/publish", json) {
                    @Override
                    public void onStart() {
                        AppLogger.info(TAG,
                                "post is Starting");
                        DialogManager.showMessage(context, "话题发布中...");
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          byte[] responseBody) {
                        AppLogger.info(TAG,
                                "Success" + new String(responseBody));
                        String response = new String(responseBody);
                        if (TextTool.isNotEmpty(response)) {
                            ApiCallResult<Object> result = ApiManagerUtil
                                    .getCommonApiResult(context,
                                            response);
                            if (result.isSuccess()) {
                                DialogManager.dismissCurrent();
                                askEditText.setText("");
                                hideInputMethod(context);
                                loadQuestions(0,
                                        "2147483647",
                                        false);
                            } else {
                                DialogManager.dismissCurrent();
                                showTokenOverdueDialog(context,
                                        result.getErrorCode(),
                                        result.getMsg());
                            }
                        } else {
                            AppLogger.error(TAG,
                                    "resqonce is null");
                            DialogManager.dismissCurrent();
                        }
                    }

                });
    }

    @Override
    public void onBackPressed() {
        if (emojiPanelShown) {
            emojiPanelShown = false;
            addToolView.setVisibility(View.GONE);
            smileView.setImageResource(R.drawable.smail);
        } else {
            this.finish();
        }
    }

    @Override
    public void onHeaderRefresh(final PullToRefreshViewUD3 view) {

        refreshView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (bitmapItems != null && !bitmapItems.isEmpty()) {
                    loadQuestions(1, bitmapItems
                            .get(bitmapItems.size() - 1)
                            .getBbsQuestion().getId(), false);
                }
                refreshView.onHeaderRefreshComplete();
            }
        }, 300);
    }

    @Override
    public void onFooterRefresh(final PullToRefreshViewUD3 view) {
        refreshView.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadQuestions(0, "2147483647", false);
                refreshView.onFooterRefreshComplete();
            }
        }, 500);
    }


    /**
     * 含表情页，功能页面的layout点击监听事件
     */
    View.OnClickListener smileClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // 首次打开
            if (faceHelper == null) {
                faceHelper = new FacePager(activity, addToolView);
                faceHelper.setListener(faceInputListener);
            }
            if (emojiPanelShown) {
                emojiPanelShown = false;
                addToolView.setVisibility(View.GONE);
                smileView.setImageResource(R.drawable.smail);
                showInputMethod(activity);
            } else {
                hideInputMethod(activity);
                emojiPanelShown = true;
                smileView.setImageResource(R.drawable.jianpan);
                addToolView.setVisibility(View.VISIBLE);
            }
        }
    };


    FacePager.OnFaceActionListener faceInputListener = new FacePager.OnFaceActionListener() {

        @Override
        public void onFaceSelected(String faceStr) {
            if (faceStr != null) {
                int selection = askEditText.getSelectionStart();
                int selection_cur = askEditText.getSelectionEnd();
                AppLogger.info(TAG,
                        "selection" + selection + " selectionEnd"
                                + selection_cur);
                String text = askEditText.getText().toString();
                String start = text.substring(0, selection);
                String end = text.substring(selection_cur);
                StringBuffer sb = new StringBuffer(start);
                sb.append(faceStr);
                sb.append(end);
                askEditText.setText(sb.toString());
                AppLogger.info(TAG,
                        "selection cur" + faceStr.length());
                askEditText.setSelection(selection + faceStr.length());
            }
        }

        @Override
        public void onDeleteClicked() {
            int selection = askEditText.getSelectionStart();
            int selection_cur = askEditText.getSelectionEnd();
            if (selection != selection_cur) {
                askEditText.getText().delete(selection, selection_cur);
                return;
            }
            if (selection > 0) {
                int offset = 0;
                // a low surrogate before the cursor belongs to a two-char emoji
                if (selection > 1
                        && Character.isLowSurrogate(askEditText.getText().toString().charAt(selection - 1))) {
                    offset = 1;
                }
                askEditText.getText().delete(selection - 1 - offset,
                        selection_cur);
            }
        }
    };

    TextWatcher askTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (askEditText.getText().toString().equals("")
                    && !askEditText.getText().toString().isEmpty()) {
            }
        }
    };

    /**
     * Casts context to Activity and hides the keyboard using the focused view's window token; any
     * exception, such as a null current focus, is logged and skipped.
     */
    private void hideInputMethod(Context context) {
        try {
            InputMethodManager manager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(((Activity) context).getCurrentFocus()
                    .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            AppLogger.errorWithThrowable(TAG, "hideInputManager Catch error,skip it!", e);
        }
    }

    /**
     * toggleSoftInput flips the keyboard's visibility instead of forcing it open, so it hides a
     * keyboard that is already showing.
     */
    private void showInputMethod(Context context) {
        try {
            InputMethodManager manager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            manager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            AppLogger.errorWithThrowable(TAG, "hideInputManager Catch error,skip it!", e);
        }
    }

    /**
     * Used when no doctor came in the intent. It posts an empty JSON object, and on success, or
     * when the base failure handler leaves a result, parses the doctor and signals messageHandler
     * to run showDoctorInfo.
     */
    private void loadCurrentDoctor() {
        Map<String, String> param = new HashMap<String, String>();
        Gson gson2 = new Gson();
        String json = gson2.toJson(param);
        AsyncHttpClient params = new AsyncHttpClient();
        InitAsyncHttp.post(params, context, "/chat/queryCurrentChatDoctorInf",
                json, new MyAsyncHttpResponseHandler(context, "/chat/queryCurrentChatDoctorInf",
                        json) {
                    @Override
                    public void onStart() {
                        AppLogger.info(TAG,
                                "post is Starting");
                        DialogManager.showMessage(context, "数据查询中...");

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] responseBody, Throwable error) {
                        super.onFailure(statusCode, headers, responseBody,
                                error);
                        if (this.getApiCallResult() != null) {
                            ApiCallResult<Object> result = this
                                    .getApiCallResult();
                            handleCurrentDoctor(result);
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          byte[] responseBody) {
                        // The base handler processes every success first; the dialog is dismissed
                        // here only when the result is a success or the body is empty.
                        super.onSuccess(statusCode, headers, responseBody);
                        AppLogger.info(TAG,
                                "Success doctor " + new String(responseBody));
                        String response = new String(responseBody);
                        if (TextTool.isNotEmpty(response)) {
                            ApiCallResult<Object> result = ApiManagerUtil
                                    .getCommonApiResult(context,
                                            response);
                            if (result.isSuccess()) {
                                DialogManager.dismissCurrent();
                                handleCurrentDoctor(result);
                            }
                        } else {
                            AppLogger.error(TAG,
                                    "resqonce is null");
                            DialogManager.dismissCurrent();
                        }
                    }

                    // Posting message 0 means showDoctorInfo runs later from messageHandler's
                    // queue, after parsing has set doctor.
                    private void handleCurrentDoctor(ApiCallResult<Object> result) {
                        parseCurrentDoctor(result.getDataString());
                        Message msg=messageHandler.obtainMessage();
                        msg.what=0;
                        msg.obj="";
                        messageHandler.sendMessage(msg);
                    }

                });
    }

    /**
     * Takes the first element of the "data" array as the doctor; a JSON error leaves doctor
     * unchanged.
     */
    private void parseCurrentDoctor(String result) {
        try {
            JSONObject jo = new JSONObject(result);
            String str = jo.getString("data");
            AppLogger.info(TAG,
                    "result:" + str);
            JSONArray jsonArray = new JSONArray(str);
            // This checks the number of keys in the outer object, not the array length; for an
            // empty array, optString(0) returns an empty string.
            if(jo.length()>0) {
                str = jsonArray.optString(0);
                AppLogger.info(TAG,
                        "result1:" + str);
                Gson gson = new Gson();
                doctor =gson.fromJson(str,
                        new TypeToken<Doctor>() {
                        }.getType());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AppLogger.info(TAG,
                "msgs.size():" + questions.size());
    }

    /**
     * A Handler built with no arguments binds to the Looper of the thread that creates the
     * activity. Message 0 shows the doctor once it is non-null; other codes are ignored.
     */
    private Handler messageHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0:
                    if(doctor!=null) {
                        showDoctorInfo();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Sends a follow request for this doctor. On success it marks the doctor as followed, records
     * the state in preferences, adds one to the follower count, updates the button and sets the
     * activity result so the caller sees the new state.
     */
    private void attentionDoctor() {
        Map<String, String> param = new HashMap<String, String>();
        param.put("relationId", doctor.getId());
        Gson gson2 = new Gson();
        String json = gson2.toJson(param);
        AsyncHttpClient params = new AsyncHttpClient();
        InitAsyncHttp.post(params, context, "/staffrelation/attentionDoctor",
                json, new MyAsyncHttpResponseHandler(context, "/staffrelation/attentionDoctor",
                        json) {
                    @Override
                    public void onStart() {
                        AppLogger.info(TAG,
                                "post is Starting");

                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          byte[] responseBody) {
                        AppLogger.info(TAG,
                                "Success" + new String(responseBody));
                        String response = new String(responseBody);
                        if (TextTool.isNotEmpty(response)) {
                            ApiCallResult<Object> result = ApiManagerUtil
                                    .getCommonApiResult(context,
                                            response);
                            if (result.isSuccess()) {
                                doctor.setIsattention("1");
                                PrefsUtil.putString(context, "countAttention", "1");
                                PrefsUtil.putString(context, "isAttention", doctor.getIsattention());
                                // The count is kept as a string; a value that is not an integer
                                // makes Integer.parseInt throw NumberFormatException.
                                doctor.setAttention(String.valueOf(Integer.parseInt(doctor.getAttention()) + 1));
                                attentionCountView.setText(doctor.getAttention());
                                updateAttentionButton();
                                setAttentionResult(doctor.getIsattention());
                            }
                        } else {
                            AppLogger.error(TAG,
                                    "resqonce is null");
                        }
                    }

                });
    }

    /**
     * Mirror of attentionDoctor: it sends the unfollow request, and on success sets "2", subtracts
     * one from the follower count and publishes the new state the same way.
     */
    private void cancelAttention() {
        Map<String, String> param = new HashMap<String, String>();
        param.put("relationId", doctor.getId());
        Gson gson2 = new Gson();
        String json = gson2.toJson(param);
        AsyncHttpClient params = new AsyncHttpClient();
        InitAsyncHttp.post(params, context, "/staffrelation/deleteAttentionDoctor",
                json, new MyAsyncHttpResponseHandler(context, "/staffrelation/deleteAttentionDoctor",
                        json) {
                    @Override
                    public void onStart() {
                        AppLogger.info(TAG,
                                "post is Starting");

                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          byte[] responseBody) {
                        AppLogger.info(TAG,
                                "Success" + new String(responseBody));
                        String response = new String(responseBody);
                        if (TextTool.isNotEmpty(response)) {
                            ApiCallResult<Object> result = ApiManagerUtil
                                    .getCommonApiResult(context,
                                            response);
                            if (result.isSuccess()) {
                                doctor.setIsattention("2");
                                PrefsUtil.putString(context, "countAttention", "1");
                                PrefsUtil.putString(context, "isAttention", doctor.getIsattention());
                                doctor.setAttention(String.valueOf(Integer.parseInt(doctor.getAttention()) - 1));
                                attentionCountView.setText(doctor.getAttention());
                                updateAttentionButton();
                                setAttentionResult(doctor.getIsattention());
                            }
                        } else {
                            AppLogger.error(TAG,
                                    "resqonce is null");
                        }
                    }

                });
    }

    /**
     * Shows the follow label for "2" and the followed label for any other value.
     */
    private void updateAttentionButton() {
        // the doctor is still being loaded when none was passed in
        if (doctor == null) {
            return;
        }

        if(doctor.getIsattention().equals("2")){
            attentionButton.setText("关注");
        }else{
            attentionButton.setText("已关注");
        }
    }

    /**
     * Only records RESULT_OK with the "attention" extra for the caller and does not finish the
     * activity; a later call overwrites the earlier result.
     */
    private void setAttentionResult(String isAttention) {
        Intent intent = new Intent();
        intent.putExtra("attention", isAttention);
        setResult(RESULT_OK, intent);
    }
}
