/*
 * Runs a doctor search screen. On start it posts a request for 30 recommended search words and
 * shows them as tappable tags. Typing in the search box schedules a delayed match query whose
 * results replace the tag area with a list. A tag tap, a list row tap, the search icon or the
 * keyboard search action opens DoctorSearchListActivity, passing the chosen words as a "keyword"
 * extra. Both requests turn their response into RecommenedCard lists through parseRecommendCards.
 */
package com.welvezo.cvp.activity.doctor;

import cz.msebera.android.httpclient.Header;

import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welvezo.cvp.BaseActivity;
import com.welvezo.cvp.R;
import com.welvezo.cvp.entity.ApiCallResult;
import com.welvezo.cvp.entity.RecommenedCard;
import com.welvezo.cvp.manager.ApiManagerUtil;
import com.welvezo.cvp.util.TextTool;
import com.welvezo.cvp.util.AppLogger;
import com.welvezo.cvp.util.InputUtil;
import com.welvezo.cvp.util.PrefsUtil;
import com.welvezo.cvp.util.asynchttp.InitAsyncHttp;
import com.welvezo.cvp.util.asynchttp.MyAsyncHttpResponseHandler;
import com.welvezo.cvp.widget.DynamicTagFlowLayout;
import com.welvezo.cvp.widget.DialogManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DoctorSearchActivity extends BaseActivity implements OnClickListener{

    private LinearLayout searchListLayout; 
    private LinearLayout cardLayout;
    private EditText searchInput;
    private ImageView searchIcon;
    private ListView askDoctorListView;

    /**
     * Holds the current match results. It is the same list given to the adapter in initViews, so
     * it is cleared and refilled in place rather than replaced, and row positions in onItemClick
     * index into it.
     */
    private List<RecommenedCard> matchCards = new ArrayList<RecommenedCard>();
    private CardSearchAdapter adapter;
    /** 推荐搜索词标签布局*/
    private DynamicTagFlowLayout tagFlowLayout;
    /** 标题栏返回按钮*/
    private ImageButton leftButton;

    /**
     * Delay timer for match queries. It is created on first use in resetSearchTimer, reused
     * afterwards, and cancelled and set to null in onDestroy.
     */
    CountDownTimer searchTimer;
    private int pageNo = 0;

    /**
     * Every message falls to the default branch, so any message posted here is ignored.
     */
    private Handler messageHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            default:
                break;
            }
        }
    };

    /**
     * Recommended cards from loadRecommendCards; cleared before each parse so a repeated response
     * does not duplicate tags.
     */
    private List<RecommenedCard> recommendCards = new ArrayList<RecommenedCard>();

    @Override
    public int getLayoutId() {
        return R.layout.activity_doctor_search;
    }

    @Override
    public void initViews() {
        // Both preference values are reset to empty strings each time the screen's views are
        // built.
        PrefsUtil.putString(context, "countAttention", "");
        PrefsUtil.putString(context, "groupid", "");
        
        searchIcon = (ImageView) findViewById(R.id.iv_search);
        searchInput = (EditText) findViewById(R.id.et_search_input);

        searchListLayout = (LinearLayout) findViewById(R.id.ll_search_list);
        cardLayout = (LinearLayout) findViewById(R.id.ll_card);
        //返回按钮
        leftButton = (ImageButton) findViewById(R.id.title_ib_left);
        leftButton.setOnClickListener(this);
        tagFlowLayout = (DynamicTagFlowLayout)findViewById(R.id.gv_card_mode);
        tagFlowLayout.setOnTagItemClickListener(new DynamicTagFlowLayout.TagClickListener() {
            @Override
            public void onTagClick(View view) {
                // The cast assumes the flow layout reports the tag's own TextView, whose text
                // becomes the keyword.
                TextView searchTv = (TextView)view;

                Intent newIntent = new Intent();
                newIntent.putExtra("keyword", searchTv.getText().toString());
                newIntent.setClass(context,DoctorSearchListActivity.class);
                startActivity(newIntent);
            }
        });

        askDoctorListView = (ListView) findViewById(R.id.lv_ask_doctor);
        adapter = new CardSearchAdapter(context, matchCards);
        askDoctorListView.setAdapter(adapter);

        // The match list starts hidden, so only the recommended tags show until a match result
        // arrives.
        searchListLayout.setVisibility(View.GONE);

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                AppLogger.info("TextChange","onTextChanged s.toString():" + s.toString());
                AppLogger.info("TextChange","onTextChanged start:" + start 
                        + " before:" + before+ " count:" + count);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                AppLogger.info("TextChange","s.toString():" + s.toString());

                // Empty input brings back the tag area at once. Any other length restarts the
                // timer, so only the last edit in a burst leads to a query.
                int length = InputUtil.getTextLength(context, searchInput);
                AppLogger.info("TextChange", "length:" + length);
                if(length == 0) {
                    if(cardLayout.getVisibility() != View.VISIBLE) {
                        cardLayout.setVisibility(View.VISIBLE);
                        searchListLayout.setVisibility(View.GONE);
                    }
                } else {
                    // resetSearchTimer must run first: it creates the timer on the first edit, and
                    // on later edits cancels the running countdown so start begins a fresh 1.5
                    // second wait.
                    resetSearchTimer();
                    searchTimer.start();
                }

            }
        });
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView arg0, int arg1, KeyEvent arg2) {
                // Only the keyboard's search action is consumed; returning false for other actions
                // lets the default handling run.
                if(arg1 == EditorInfo.IME_ACTION_SEARCH) {
                    
                    performSearch();
                    
                    return true;
                }

                return false;
            }
        });
    }

    // 输入停止一段时间后再查询匹配结果
    private void resetSearchTimer() {
        // Only cancels or creates the timer; the caller starts it. For example, edits at 0 ms and
        // 1000 ms cancel the first countdown, so onFinish runs once near 2500 ms, querying the
        // text present at that moment.
        if(searchTimer != null) {
            searchTimer.cancel();
        } else {
            AppLogger.info("TextChange", "new CountDownTimer:" + searchTimer);
            // Counts down 1500 ms with 500 ms ticks; the ticks do nothing and only onFinish
            // matters.
            searchTimer = new CountDownTimer(1500, 500) {

                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    // The text is read when the timer ends, not when it was started, and an input
                    // cleared in the meantime sends no query.
                    String text = searchInput.getText().toString();
                    if(!text.isEmpty()) {
                        queryMatchCards(text);
                    }
                }
            };
        }
    }

    @Override
    public void initData() {
        // Relies on askDoctorListView and searchIcon having been set in initViews.
        askDoctorListView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {

                Intent newIntent = new Intent();
                newIntent.putExtra("keyword", 
                        matchCards.get(position).getSearchwords());
                newIntent.setClass(context,DoctorSearchListActivity.class);
                startActivity(newIntent);
            }
        });

        searchIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                performSearch();
            }
        });

        // The recommended tags are requested once, when data is initialised.
        loadRecommendCards();
    }

    private void performSearch() {
        Intent newIntent = new Intent();
        // Trimmed, so input made only of spaces opens nothing.
        String search = searchInput.getText().toString().trim();
        if(!search.isEmpty()) {
            newIntent.putExtra("keyword", search);
            newIntent.setClass(context,DoctorSearchListActivity.class);
            startActivity(newIntent);
        }
    }

    private void loadRecommendCards() {
        final String urlPath = "/searchCenter/queryByRecommend";

        final Map<String, String> map = new HashMap<String, String>();
        // Sent as the JSON body {"pageSize":"30"}; the number travels as a string because the map
        // holds strings.
        map.put("pageSize", "30");


        Gson gson2 = new Gson();
        String jsonParam = gson2.toJson(map);

        InitAsyncHttp.post(new AsyncHttpClient(), context, urlPath, jsonParam, 
                new MyAsyncHttpResponseHandler(context, urlPath, jsonParam) {
            @Override
            public void onStart() {
                AppLogger.info("DoctorSearchActivity", "post is Starting");
                // The dialog is dismissed once the request ends, in onSuccess or onFailure.
                DialogManager.showMessage(context, "数据查询中...");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] arg2, Throwable arg3) {
                super.onFailure(statusCode, headers, arg2, arg3);
                DialogManager.dismissCurrent();
                // getApiCallResult comes from the handler superclass. When it returns a result,
                // the tags are rebuilt from it just as on success.
                ApiCallResult<Object> apiResult2 = getApiCallResult();
                if(apiResult2 != null) {
                    handleResult(apiResult2);
                }
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] arg2) {
                super.onSuccess(statusCode, headers, arg2);
                AppLogger.info("DoctorSearchActivity", "Success" + new String(arg2));
                // The raw body is decoded with the platform default charset.
                String resqonce = new String(arg2);

                if(TextTool.isNotEmpty(resqonce)) {
                    ApiCallResult<Object> apiResult = ApiManagerUtil.getCommonApiResult(context, resqonce);
                    // The dialog is dismissed before isSuccess is checked, so an unsuccessful
                    // result also closes it but leaves the tags unchanged.
                    DialogManager.dismissCurrent();
                    if(apiResult.isSuccess()) {
                        handleResult(apiResult);
                    } 
                } else {
                    AppLogger.error("DoctorSearchActivity", "resqonce is null");
                    DialogManager.dismissCurrent();
                }
            }

            // Rebuilds the tags from scratch: one tag per parsed card, in response order, using
            // each card's search words.
            private void handleResult(ApiCallResult<Object> apiResult) {
                recommendCards.clear();
                parseRecommendCards(recommendCards, apiResult.getDataString());

                List<String> cardModes = new ArrayList<String>();
                collectSearchWords(recommendCards, cardModes);
                tagFlowLayout.setTags(cardModes);
            }
        });
    }

    private void collectSearchWords(List<RecommenedCard> recommendCards2,
            List<String> cardModes) {
        for(RecommenedCard c : recommendCards2) {
            cardModes.add(c.getSearchwords());
        }
    }

    /**
     * Expects result to be a JSON object whose "data" member is a JSON array or its text. Each
     * element is read by Gson into a RecommenedCard and appended to msgs. A JSONException stops
     * the loop and keeps the cards added so far. Callers clear msgs first, so a failed parse
     * leaves only those cards.
     */
    private void parseRecommendCards(List<RecommenedCard> msgs, String result) {
        try {
            JSONObject json = new JSONObject(result);
            // getString turns an array member into its JSON text, which the next line parses again
            // as an array.
            result = json.getString("data");
            AppLogger.info("DoctorSearchActivity", "result:" + result);
            JSONArray array = new JSONArray(result);
            for(int i = 0, len = array.length(); i < len; i++) {
                String result1 = array.optString(i);
                AppLogger.info("DoctorSearchActivity", "result1:" + result1);
                Gson gson = new Gson();
                RecommenedCard msg = gson.fromJson(result1, new TypeToken<RecommenedCard>() {}.getType());
                msgs.add(msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AppLogger.info("DoctorSearchActivity", "msgs.size():" + msgs.size());
    }

    private void queryMatchCards(final String text) {
        final String urlPath = "/searchCenter/queryByMatchSearch";

        final Map<String, String> map = new HashMap<String, String>();
        // The current input is sent as searchwords exactly as typed, without trimming.
        map.put("searchwords", text);


        Gson gson2 = new Gson();
        String jsonParam = gson2.toJson(map);

        InitAsyncHttp.post(new AsyncHttpClient(), context, urlPath, jsonParam, 
                new MyAsyncHttpResponseHandler(context, urlPath, jsonParam) {
            // Unlike loadRecommendCards, no progress dialog is shown for match queries.
            @Override
            public void onStart() {
                AppLogger.info("DoctorSearchActivity", "post is Starting");
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] arg2) {
                super.onSuccess(statusCode, headers, arg2);
                AppLogger.info("DoctorSearchActivity", "Success" + new String(arg2));
                String resqonce = new String(arg2);

                if(TextTool.isNotEmpty(resqonce)) {
                    ApiCallResult<Object> apiResult = ApiManagerUtil.getCommonApiResult(context, resqonce);
                    if(apiResult.isSuccess()) {
                        handleMatchResult(apiResult);
                    } 
                } else {
                    AppLogger.error("DoctorSearchActivity", "resqonce is null");
                }
            }

            private void handleMatchResult(ApiCallResult<Object> apiResult) {
                // Drops stale responses. If the user typed "ab", then "abc" before the "ab" reply
                // arrived, the text no longer matches and the list keeps its old contents until
                // the "abc" reply.
                if(!text.equals(searchInput.getText().toString())) {
                    return;
                }
                matchCards.clear();
                // The match endpoint's data is parsed with the same routine as recommendations,
                // into matchCards.
                parseRecommendCards(matchCards, apiResult.getDataString());

                showSearchResults();
            }
        });
    }

    /**
     * Switches from the tag area to the match list only when the list is not already visible, then
     * refreshes the adapter from the refilled matchCards.
     */
    private void showSearchResults() {
        String text = searchInput.getText().toString();
        if(!text.isEmpty()) {
            if(searchListLayout.getVisibility() != View.VISIBLE) {
                searchListLayout.setVisibility(View.VISIBLE);
                cardLayout.setVisibility(View.GONE);
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops a pending onFinish from querying and touching views after the activity
        // is destroyed.
        if(searchTimer != null) searchTimer.cancel();
        searchTimer = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // Only the title bar's back button is handled; it closes this screen.
        switch (v.getId()) {
        //退出
        case R.id.title_ib_left:
            finish();
            break;
        default:
            break;
        }

    }

}
