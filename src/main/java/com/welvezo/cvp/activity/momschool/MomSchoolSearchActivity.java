/*
 * Search screen for the mom-school content, scoped by the integer "from" extra: 0 gives the
 * top-level screen and any other value is a category termid. Recommended words and saved search
 * history appear as tag rows. Typing restarts a 1.5-second CountDownTimer, and when it finishes
 * queryMatchWords posts the text and fills the match list, which replaces the tag area. Tapping a
 * tag or match, pressing the IME search action or tapping the icon opens MomSchoolSubActivity with
 * the keyword. Submitting also saves a history entry and reloads history on a worker thread, which
 * hands the list to the UI-thread handler as message 0. On the top-level screen a category grid is
 * loaded as well, and each item reopens this activity scoped to its termid.
 */
package com.welvezo.cvp.activity.momschool;

import cz.msebera.android.httpclient.Header;

import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.welvezo.cvp.BaseActivity;
import com.welvezo.cvp.R;
import com.welvezo.cvp.adapter.MomMainTypeAdapter;
import com.welvezo.cvp.entity.ApiCallResult;
import com.welvezo.cvp.entity.MomMainType;
import com.welvezo.cvp.entity.MomSearchWordHistory;
import com.welvezo.cvp.entity.RecommenedCard;
import com.welvezo.cvp.manager.ApiManagerUtil;
import com.welvezo.cvp.util.DateUtil;
import com.welvezo.cvp.util.AppLogger;
import com.welvezo.cvp.util.InputUtil;
import com.welvezo.cvp.util.PrefsUtil;
import com.welvezo.cvp.util.TextTool;
import com.welvezo.cvp.util.asynchttp.InitAsyncHttp;
import com.welvezo.cvp.util.asynchttp.MyAsyncHttpResponseHandler;
import com.welvezo.cvp.widget.DialogManager;
import com.welvezo.cvp.widget.DynamicTagFlowLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MomSchoolSearchActivity extends BaseActivity implements View.OnClickListener {
    private ImageButton backButton;

    @Override
    public int getLayoutId() {
        return R.layout.activity_momschool_search;
    }

    private ImageView searchIcon;
    private EditText searchInput;
    private LinearLayout searchListLayout;
    private LinearLayout cardLayout;
    private DynamicTagFlowLayout recommendTagLayout;
    private DynamicTagFlowLayout historyTagLayout;
    private ListView listView;

    private RecommendedCardAdapter searchAdapter;
    /**
     * Backs the ListView adapter and holds the match results from queryMatchWords; it is cleared
     * and refilled in place so the adapter keeps seeing the same list object.
     */
    private List<RecommenedCard> recommendCards = new ArrayList<RecommenedCard>();
    /**
     * Holds the cards parsed by loadRecommendWords and is used only to build the recommend tag
     * row.
     */
    private List<RecommenedCard> searchResultCards = new ArrayList<RecommenedCard>();

    /**
     * Replaced only inside the handler, so reads and writes happen on the UI thread.
     */
    private List<MomSearchWordHistory> historyWords = new ArrayList<MomSearchWordHistory>();

    /**
     * Created without a Looper argument while the activity is constructed, so it binds to the main
     * thread and handleMessage can touch views. Only what == 0 is handled, and its obj is cast
     * unchecked to List<MomSearchWordHistory>, as SearchHistoryLoader sends it.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    historyWords.clear();
                    historyWords.addAll((List<MomSearchWordHistory>) msg.obj);
                    List<String> tags = new ArrayList<>();
                    collectSearchWords(historyWords, tags);
                    historyTagLayout.setTags(tags);
                    AppLogger.info("MomSchoolSearchUtil", "tags:" + tags.size());
                    break;
            }
        }
    };
    /**
     * Scope of this screen: 0 shows the category grid, and a termid set by openMainType hides it.
     * The value is sent as "type" in both search requests and stored on saved history entries.
     */
    private int from = 0;

    @Override
    public void initViews() {
        // Defaults to 0 when the extra is absent, which selects the top-level screen.
        from = getIntent().getIntExtra("from", 0);
        String title = getIntent().getStringExtra("title");
        //清空下key和id
        PrefsUtil.putString(context, "countAttention", "");
        PrefsUtil.putString(context, "groupid", "");

        searchIcon = (ImageView) findViewById(R.id.iv_search);
        searchInput = (EditText) findViewById(R.id.et_search_input);
        searchListLayout = (LinearLayout) findViewById(R.id.ll_search_list);
        cardLayout = (LinearLayout) findViewById(R.id.ll_card);


        backButton = (ImageButton) findViewById(R.id.title_ib_left);
        backButton.setOnClickListener(this);

        recommendTagLayout = (DynamicTagFlowLayout) findViewById(R.id.gv_card_mode);
        historyTagLayout = (DynamicTagFlowLayout) findViewById(R.id.gv_card_mode_history);
        recommendTagLayout.setOnTagItemClickListener(new DynamicTagFlowLayout.TagClickListener() {
            @Override
            public void onTagClick(View v) {
                TextView tv = (TextView) v;
                openSearchResult(tv.getText().toString());
            }
        });

        historyTagLayout.setOnTagItemClickListener(new DynamicTagFlowLayout.TagClickListener() {
            @Override
            public void onTagClick(View v) {
                TextView tv = (TextView) v;
                openSearchResult(tv.getText().toString());
            }
        });

        listView = (ListView) findViewById(R.id.lv_ask_doctor);
        // The adapter is given the recommendCards list object itself, so that field must not be
        // reassigned; only clear and add keep the list view in sync.
        searchAdapter = new RecommendedCardAdapter(context, recommendCards);
        listView.setAdapter(searchAdapter);

        // Starts with the tag area visible and the match list hidden; refreshSearchList swaps them
        // once results arrive.
        searchListLayout.setVisibility(View.GONE);
        if (title != null) {
            searchInput.setHint("请输入" + title + "关键字搜索");
        }
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                AppLogger.info("TextChange", "onTextChanged s.toString():" + s.toString());
                AppLogger.info("TextChange", "onTextChanged start:" + start + " before:" + before + " count:" + count);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                AppLogger.info("TextChange", "s.toString():" + s.toString());
                int length = InputUtil.getTextLength(context, searchInput);
                AppLogger.info("TextChange", "length:" + length);
                // Clearing the input goes back to the tag area at once, but a timer that is
                // already counting keeps running; its onFinish then finds empty text and sends
                // nothing.
                if (length == 0) {
                    if (cardLayout.getVisibility() != View.VISIBLE) {
                        cardLayout.setVisibility(View.VISIBLE);
                        searchListLayout.setVisibility(View.GONE);
                    }
                } else {
                    // Each change cancels the pending countdown and starts it again, so only a
                    // pause of 1.5 s triggers a query. Example: typing "a" at 0 s and "ab" at 1 s
                    // fires one query for "ab" at 2.5 s.
                    restartSearchTimer();
                    countDownTimer.start();
                }

            }
        });

        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                boolean handled = false;
                // Only the search action is consumed; any other action returns false and gets the
                // default editor handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    submitSearch();
                    handled = true;
                }

                return handled;
            }
        });


        classLayout = (LinearLayout) findViewById(R.id.ll_class);
        // Category screens opened through openMainType hide the grid and never request categories,
        // so the nesting stops after one level.
        if (from > 0) {
            classLayout.setVisibility(View.GONE);
        } else {
            mainTypeGrid = (GridView) findViewById(R.id.gv_main_type);
            mainTypeAdapter = new MomMainTypeAdapter(this, mainTypes, mainTypeGrid);
            mainTypeGrid.setAdapter(mainTypeAdapter);
            mainTypeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The position indexes mainTypes, the same list the grid adapter displays.
                    MomMainType mainType = mainTypes.get(position);
                    openMainType(mainType);
                }
            });
            loadMainCategories();
        }
        // Loads history once at creation; submitSearch starts another loader after each save.
        SearchHistoryLoader loader = new SearchHistoryLoader();
        loader.start();
    }

    /**
     * Appends in list order without clearing tags, so callers pass a fresh list.
     */
    private void collectSearchWords(List<MomSearchWordHistory> wordHistories, List<String> tags) {
        for (MomSearchWordHistory w :
                wordHistories) {
            tags.add(w.getSearchwords());
        }
    }

    /**
     * Loads history off the UI thread. The loaded list travels with message 0 and the handler
     * refills historyWords on the UI thread. It is started both on create and after each submitted
     * search.
     */
    class SearchHistoryLoader extends Thread {
        @Override
        public void run() {
            // Runs on the worker thread and copies the loaded entries into a new list that only
            // the handler message carries.
            List<MomSearchWordHistory> loaded = new ArrayList<>(MomSearchHistoryUtil.loadRecent(context));
            // Sends the list as message 0, which the handler uses to rebuild historyTagLayout.
            handler.obtainMessage(0, loaded).sendToTarget();
        }
    }


    /**
     * Shared by the tag taps, the match list taps and submitSearch; the result screen always gets
     * levelNum 0, a fixed title and this screen's scope.
     */
    private void openSearchResult(String keyword) {
        Intent intent = new Intent();
        intent.putExtra("from", from);
        intent.putExtra("keyword", keyword);
        intent.putExtra("levelNum", 0);
        intent.putExtra("title", "搜索结果");
        intent.setClass(context, MomSchoolSubActivity.class);
        startActivity(intent);
    }

    private GridView mainTypeGrid;
    private LinearLayout classLayout;
    private MomMainTypeAdapter mainTypeAdapter;
    private ArrayList<MomMainType> mainTypes = new ArrayList<>();

    /**
     * Posts an empty body. A progress dialog shows on start and is dismissed on both failure and
     * success before results are applied.
     */
    private void loadMainCategories() {
        InitAsyncHttp.post(new AsyncHttpClient(), context, "/momSchool/queryMainCategory", "",
                new MyAsyncHttpResponseHandler(context, "/momSchool/queryMainCategory", "") {
                    @Override
                    public void onStart() {
                        AppLogger.info("MomSchoolSearchActivity", "post is Starting");
                        DialogManager.showMessage(context, "数据查询中...");
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        super.onFailure(statusCode, headers, responseBody, error);
                        DialogManager.dismissCurrent();
                        // A failed request still updates the grid when the base handler has
                        // produced an ApiCallResult.
                        if (getApiCallResult() != null) {
                            handleResult(getApiCallResult());
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] resqonce) {
                        super.onSuccess(statusCode, headers, resqonce);
                        AppLogger.info("MomSchoolSearchActivity", "Success" + new String(resqonce));
                        String resultString = new String(resqonce);
                        if (TextTool.isNotEmpty(resultString)) {

                            ApiCallResult<Object> apiResultModel = ApiManagerUtil.getCommonApiResult(context, resultString);
                            DialogManager.dismissCurrent();
                            // A non-success result leaves the current categories in place.
                            if (apiResultModel.isSuccess()) {
                                handleResult(apiResultModel);
                            }
                        } else {
                            AppLogger.error("MomSchoolSearchActivity", "resqonce is null");
                            DialogManager.dismissCurrent();
                        }
                    }

                    private void handleResult(ApiCallResult<Object> apiResultModel) {
                        // Clearing first makes a repeated load replace the grid contents rather
                        // than append to them.
                        mainTypes.clear();
                        parseMainTypes(mainTypes, apiResultModel.getDataString());
                        mainTypeAdapter.notifyDataSetChanged();
                    }
                });
    }

    /**
     * Expects an object whose "data" field is a JSON array of category objects, each converted by
     * Gson. Example: {"data":[{...},{...}]} adds two entries. A JSONException stops parsing, and
     * entries added before it remain.
     */
    private void parseMainTypes(List<MomMainType> mainTypes, String dataString) {
        try {
            JSONObject obsj = new JSONObject(dataString);
            String result = obsj.getString("data");
            AppLogger.info("MomSchoolSearchActivity", "result:" + result);
            JSONArray jsonArray = new JSONArray(result);
            for (int i = 0; i < jsonArray.length(); i++) {
                String jsonObject = jsonArray.optString(i);
                AppLogger.info("MomSchoolSearchActivity", "result1:" + jsonObject);
                MomMainType returnItem = new Gson()
                        .fromJson(jsonObject, new TypeToken<MomMainType>() {
                        }.getType());
                mainTypes.add(returnItem);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AppLogger.info("MomSchoolSearchActivity", "msgs.size():" + mainTypes.size());

    }

    @Override
    public void onClick(View v) {
        // The back button is the only view registered with this listener.
        switch (v.getId()) {
            case R.id.title_ib_left:
                finish();
                break;
        }
    }

    /**
     * Starts a fresh copy of this activity with the category's termid as "from", so that copy
     * hides the grid and scopes its requests to the category.
     */
    private void openMainType(MomMainType mainType) {
        Intent intent = new Intent();
        intent.putExtra("from", mainType.getTermid());
        intent.setClass(context, MomSchoolSearchActivity.class);
        startActivity(intent);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops a pending onFinish from querying after the screen is gone; nulling
        // means restartSearchTimer would build a new timer.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = null;
    }

    CountDownTimer countDownTimer;

    // 输入停顿1.5秒后再查询匹配词
    private void restartSearchTimer() {
        // The timer is built once and reused: later calls only cancel it, and the caller's start()
        // restarts the full 1500 ms. The 500 ms tick interval does nothing because onTick is
        // empty.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        } else {
            AppLogger.info("TextChange", "new CountDownTimer:" + countDownTimer);
            countDownTimer = new CountDownTimer(1500, 500) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    // Reads the input at finish time rather than the text that triggered the
                    // countdown. The text is not trimmed, so whitespace-only input still sends a
                    // query.
                    String keyword = searchInput.getText().toString();
                    if (!keyword.isEmpty()) {
                        queryMatchWords(keyword);
                    }
                }
            };
        }
    }

    @Override
    public void initData() {
        // Match list taps open results for the tapped card's searchwords; the position indexes
        // recommendCards.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                RecommenedCard recommenedCard = recommendCards.get(position);
                openSearchResult(recommenedCard.getSearchwords());
            }
        });

        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitSearch();
            }
        });

        // Recommended words are requested once per screen, scoped by from.
        loadRecommendWords();
    }

    /**
     * Trims the input and does nothing when it is empty. Otherwise it saves a timestamped history
     * entry tagged with from, reloads the history tags and opens the result screen.
     */
    private void submitSearch() {
        Intent intent = new Intent();
        String keyword = searchInput.getText().toString().trim();
        if (!keyword.isEmpty()) {
            MomSearchWordHistory wordHistory = new MomSearchWordHistory();
            wordHistory.setCreatdate(DateUtil.getNowDateTime());
            wordHistory.setSearchwords(keyword);
            wordHistory.setType(from + "");
            MomSearchHistoryUtil.save(wordHistory, context);
            SearchHistoryLoader loader = new SearchHistoryLoader();
            loader.start();
            openSearchResult(keyword);
        }

    }

    private void loadRecommendWords() {
        Map<String, String> map = new HashMap<>();
        // Serialized by Gson into a JSON object such as {"pageSize":"30","type":"0"}, with both
        // values sent as strings.
        map.put("pageSize", "30");
        map.put("type", from + "");
        String postData = new Gson().toJson(map);
        InitAsyncHttp.post(new AsyncHttpClient(), context, "/momSchool/queryWordsByRecommend", postData,
                new MyAsyncHttpResponseHandler(context, "/momSchool/queryWordsByRecommend", postData) {
                    @Override
                    public void onStart() {
                        AppLogger.info("MomSchoolSearchActivity", "post is Starting");
                        DialogManager.showMessage(context, "数据查询中...");
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        super.onFailure(statusCode, headers, responseBody, error);
                        DialogManager.dismissCurrent();
                        if (getApiCallResult() != null) {
                            handleResult(getApiCallResult());
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] resqonce) {
                        super.onSuccess(statusCode, headers, resqonce);
                        AppLogger.info("MomSchoolSearchActivity", "Success" + new String(resqonce));
                        String resultString = new String(resqonce);
                        if (TextTool.isNotEmpty(resultString)) {
                            AppLogger.info("MomSchoolSearchUtil", "resqonce:" + resultString);
                            ApiCallResult apiResultModel = ApiManagerUtil.getCommonApiResult(context, resultString);
                            AppLogger.info("MomSchoolSearchUtil", "apiResultModel:" + apiResultModel);
                            DialogManager.dismissCurrent();

                            if (apiResultModel.isSuccess()) {
                                AppLogger.info("MomSchoolSearchUtil", "apiResultModel.isSuccess():" + apiResultModel.isSuccess());
                                handleResult(apiResultModel);
                            }
                        } else {
                            AppLogger.error("MomSchoolSearchActivity", "resqonce is null");
                            DialogManager.dismissCurrent();
                        }

                    }

                    private void handleResult(ApiCallResult<Object> apiResultModel) {
                        // Replaces the previous recommendations, then rebuilds the recommend tag
                        // row from the parsed cards' searchwords.
                        searchResultCards.clear();
                        AppLogger.info("MomSchoolSearchUtil", "apiResultModel.getDataString():" + apiResultModel.getDataString());
                        parseRecommendCards(searchResultCards, apiResultModel.getDataString());
                        List<String> tags = new ArrayList<>();
                        collectRecommendWords(searchResultCards, tags);
                        recommendTagLayout.setTags(tags);
                        AppLogger.info("MomSchoolSearchUtil", "gv_card_mode tags:" + tags.size());

                    }
                });
    }

    /**
     * Like collectSearchWords, this appends in order to the caller's fresh list.
     */
    private void collectRecommendWords(List<RecommenedCard> recommenedCards, List<String> tags) {
        for (RecommenedCard r :
                recommenedCards) {
            tags.add(r.getSearchwords());
        }
    }

    /**
     * Uses the same "data" array format as parseMainTypes and is shared by the recommend and match
     * requests. On a JSONException, cards parsed before the error stay in the list.
     */
    private void parseRecommendCards(List<RecommenedCard> recommenedCards, String dataString) {
        try {
            JSONObject obsj = new JSONObject(dataString);
            String result = obsj.getString("data");
            AppLogger.info("MomSchoolSearchActivity", "result:" + result);
            JSONArray jsonArray = new JSONArray(result);
            for (int i = 0; i < jsonArray.length(); i++) {
                String jsonObject = jsonArray.optString(i);
                AppLogger.info("MomSchoolSearchActivity", "result1:" + jsonObject);
                RecommenedCard returnItem = new Gson()
                        .fromJson(jsonObject, new TypeToken<RecommenedCard>() {
                        }.getType());
                recommenedCards.add(returnItem);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AppLogger.info("MomSchoolSearchActivity", "msgs.size():" + recommenedCards.size());
    }

    /**
     * Runs silently while the user types, so it shows no progress dialog and leaves onFailure to
     * the base handler.
     */
    private void queryMatchWords(final String keyword) {
        Map<String, String> map = new HashMap<>();
        map.put("searchwords", keyword);
        map.put("type", from + "");
        String postData = new Gson().toJson(map);
        InitAsyncHttp.post(new AsyncHttpClient(), context, "/momSchool/queryByMatchSearch", postData,
                new MyAsyncHttpResponseHandler(context, "/momSchool/queryByMatchSearch", postData) {
                    @Override
                    public void onStart() {
                        AppLogger.info("MomSchoolSearchActivity", "post is Starting");
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] resqonce) {
                        super.onSuccess(statusCode, headers, resqonce);
                        AppLogger.info("MomSchoolSearchActivity", "Success" + new String(resqonce));
                        String resultString = new String(resqonce);
                        if (TextTool.isNotEmpty(resultString)) {

                            ApiCallResult<Object> apiResultModel = ApiManagerUtil.getCommonApiResult(context, resultString);

                            if (apiResultModel.isSuccess()) {
                                handleResult(apiResultModel);
                            }
                        } else {
                            AppLogger.error("MomSchoolSearchActivity", "resqonce is null");
                        }

                    }

                    private void handleResult(ApiCallResult<Object> apiResultModel) {
                        // Drops stale responses. Example: if the reply for "ab" arrives after the
                        // input became "abc", it is ignored, and the later "abc" query fills the
                        // list. The comparison is exact and untrimmed.
                        if (!keyword.equals(searchInput.getText().toString())) {
                            return;
                        }
                        recommendCards.clear();
                        parseRecommendCards(recommendCards, apiResultModel.getDataString());
                        refreshSearchList();
                    }
                });
    }

    /**
     * Shows the match list only while the input is non-empty, swapping the two layouts only on the
     * first transition, then refreshes the adapter over the refilled recommendCards.
     */
    private void refreshSearchList() {
        if (!searchInput.getText().toString().isEmpty()) {
            if (searchListLayout.getVisibility() != View.VISIBLE) {
                searchListLayout.setVisibility(View.VISIBLE);
                cardLayout.setVisibility(View.GONE);
            }
            searchAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
