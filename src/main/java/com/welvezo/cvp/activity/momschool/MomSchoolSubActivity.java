/*
 * Shows a pull-to-refresh list of articles for one category, or search results for a keyword, both
 * taken from the launching Intent. Users can open an article in a web view or narrow the category
 * through a popup grid. Every fetch goes through loadArticles: it builds request parameters from
 * the shared typeids, keyword, mode and pageIndex fields, posts them asynchronously, parses the
 * response's data array into articles, and then refreshList replaces or appends the wrapped items
 * in articleBitmaps, the list the adapter draws. Non-search responses for pageIndex 0 to 4 are
 * cached and replayed when the same request later fails. When the Intent's level is non-zero,
 * categories are fetched at startup into mainTypes, and the popup's picks become a new typeids
 * followed by a fresh refresh.
 */
package com.welvezo.cvp.activity.momschool;

import cz.msebera.android.httpclient.Header;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welvezo.cvp.BaseActivity;
import com.welvezo.cvp.MainFragment;
import com.welvezo.cvp.R;
import com.welvezo.cvp.adapter.MomArticleAdapter;
import com.welvezo.cvp.adapter.MomMenuAdapter;
import com.welvezo.cvp.entity.ApiCallResult;
import com.welvezo.cvp.entity.MomArticle;
import com.welvezo.cvp.entity.MomArticleBitmap;
import com.welvezo.cvp.entity.MomMainType;
import com.welvezo.cvp.entity.MyBabyExt;
import com.welvezo.cvp.entity.PageParam;
import com.welvezo.cvp.entity.User;
import com.welvezo.cvp.manager.ApiManagerUtil;
import com.welvezo.cvp.util.TextTool;
import com.welvezo.cvp.util.TitleBarUtil;
import com.welvezo.cvp.util.asynchttp.InitAsyncHttp;
import com.welvezo.cvp.util.asynchttp.MyAsyncHttpResponseHandler;
import com.welvezo.cvp.util.AppLogger;
import com.welvezo.cvp.util.ScreenUtil;
import com.welvezo.cvp.util.PrefsUtil;
import com.welvezo.cvp.util.cache.PageCacheDao;
import com.welvezo.cvp.widget.MyListView2;
import com.welvezo.cvp.widget.PullToRefreshViewUD;
import com.welvezo.cvp.widget.DialogManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MomSchoolSubActivity extends BaseActivity implements OnClickListener, PullToRefreshViewUD.OnHeaderRefreshListener, PullToRefreshViewUD.OnFooterRefreshListener {

    private MyListView2 listView;

    private TextView tv_nodata;

    private PullToRefreshViewUD pullToRefreshView;

    private LinearLayout ll;

    /**
     * Built over articleBitmaps itself, so it shows whatever that list holds once
     * notifyDataSetChanged is called in refreshList.
     */
    private MomArticleAdapter adapter;

    private MyBabyExt baby;

    /**
     * Request modes for buildRequestParams and refreshList: refresh resets paging and replaces the
     * list, load-more advances paging and appends, detail asks for a single article.
     */
    private final int MODE_REFRESH = 0;

    private final int MODE_LOAD_MORE = 1;

    private final int MODE_DETAIL = 2;

    /**
     * Articles asked for per refresh or load-more request; detail mode overrides it with 1.
     */
    private final int PAGE_SIZE = 10;

    /**
     * Recreated on every showPopupMenu call; the popup's click handlers act only while it is
     * non-null.
     */
    private PopupWindow popupWindow;

    /**
     * Everything the list shows, in display order. A refresh clears it and a load-more appends to
     * it, so its last element supplies the maxid for the next page.
     */
    private List<MomArticleBitmap> articleBitmaps = new ArrayList<MomArticleBitmap>();

    /**
     * Holds only the articles parsed from the most recent response; it is cleared before each
     * parse and then copied into articleBitmaps.
     */
    private List<MomArticle> articles = new ArrayList<MomArticle>();

    // 选中的元素索引
    private int selectPosition = -1;

    /**
     * Page counter that keys the page cache. It is reset to 0 by each refresh, raised by each
     * load-more, and caching applies only while it is between 0 and 4.
     */
    private int pageIndex = 0;

    /**
     * Category filter sent with each article request, either one id or two ids joined by a comma.
     * It starts as sourceType and is rewritten by the popup's OK button.
     */
    private String typeids = "";

    /**
     * Positions of the highlighted cell in the popup's first and second grids, or -1 when nothing
     * is picked there. These are activity fields, so a pick survives closing and reopening the
     * popup.
     */
    private int selectedIndex1 = -1;
    private int selectedIndex2 = -1;

    /**
     * Term ids of the highlighted cells, kept alongside the positions; -1 means no filter from
     * that grid when typeids is rebuilt.
     */
    private int selectedTermId1 = -1;
    private int selectedTermId2 = -1;
    
    /**
     * Categories from requestCategories. It stays empty until that response arrives, and
     * showPopupMenu does nothing while it is empty.
     */
    private List<MomMainType> mainTypes = new ArrayList<MomMainType>();
    
    //主分类id
    private int sourceType;

    /**
     * When non-empty, switches article requests to the search endpoint and sends it as
     * searchwords.
     */
    private String keyword;
    
    //分类等级
    private int level;

    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case 0:
                break;

            default:
                break;
            }
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.momschool_sub_activity;
    }

    @Override
    public void initViews() {

        // Extras default to 0, so a missing "from" gives category 0 and a missing "levelNum"
        // behaves like level 0, with no popup.
        sourceType = getIntent().getIntExtra("from",0);
        level = getIntent().getIntExtra("levelNum",0);
        keyword = getIntent().getStringExtra("keyword");
        
        // The first request filters by the main category alone until a popup pick replaces this.
        typeids = sourceType+"";
        
        String title = getIntent().getStringExtra("title");
        
        tv_nodata = (TextView) findViewById(R.id.tv_nodata);

        ll = (LinearLayout) findViewById(R.id.titlebar);

        // 设置title
        TextView tv_title = TitleBarUtil.setTitle(activity, title);
        ImageView iv = (ImageView) findViewById(R.id.iv_title_down);
        
        // Level 0 means no sub-categories: the drop-down arrow is hidden, the title is not
        // clickable and no category request is made.
        if(level == 0){
            iv.setVisibility(View.GONE);
        }else{
            tv_title.setOnClickListener(new OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    
                    showPopupMenu(v,mainTypes);
                }
            });

            // Fetched in the background now, so a title tap made before the response arrives finds
            // mainTypes empty and no popup opens.
            requestCategories();
        }

        listView = (MyListView2) findViewById(R.id.lv_ask_doctor);

        View ibBack = TitleBarUtil.setLeftImageButton(activity, R.drawable.back_btn);
        // 返回
        ibBack.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });


        // The adapter receives the list view as well as the data list; changes to articleBitmaps
        // reach the screen only through notifyDataSetChanged.
        adapter = new MomArticleAdapter(context, articleBitmaps, listView);
        listView.setAdapter(adapter);
        
        baby = MainFragment.getCurrentBaby(context);
        
        // 顶部刷新条
        pullToRefreshView = (PullToRefreshViewUD) findViewById(R.id.pull_refresh_list);
        // 顶部刷新
        pullToRefreshView.setOnHeaderRefreshListener(this);
        // 底部刷新
        pullToRefreshView.setOnFooterRefreshListener(this);

    }

    @Override
    public void initData() {

        listView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {

                selectPosition = position;

                User user = PrefsUtil.getUser(context);

                Intent intent = new Intent();
                String url = "";

                // The clicked position indexes articleBitmaps directly, matching the order the
                // adapter shows.
                String tempUrl = articleBitmaps.get(position).getMomArticle().getLinkurl();

                // 拼接用户身份参数
                if (tempUrl.contains("?")) {
                    // The release string is appended right after "Android" with no separator, so a
                    // device on release 9 sends deviceType=Android9.
                    url = tempUrl + "&zt_app_token=" + user.getToken() + "&userId=" + user.getUserInfo().getId()
                            + "&deviceType=Android" + Build.VERSION.RELEASE + "&interfaceVersion=v4.0.5";
                } else {
                    url = tempUrl + "?zt_app_token=" + user.getToken() + "&userId=" + user.getUserInfo().getId()
                            + "&deviceType=Android" + Build.VERSION.RELEASE + "&interfaceVersion=v4.0.5";
                }

                intent.putExtra("url", url);

                // The share link is the bare article link, without the user token and id appended
                // above.
                intent.putExtra("shareUrl", tempUrl);

                String tempId = articleBitmaps.get(position).getMomArticle().getId() + "";
                
                intent.putExtra("articleId", tempId);
                
                intent.setClass(context, MomSchoolWebViewActivity.class);

                startActivity(intent);

            }
        });


        // Initial load: refresh mode with Integer.MAX_VALUE as maxid, with the progress dialog
        // shown.
        loadArticles(MODE_REFRESH, Integer.MAX_VALUE + "", true);
    }

    @Override
    public void onHeaderRefresh(PullToRefreshViewUD view) {

        // The request starts after a 300 ms delay. Because it is asynchronous,
        // onHeaderRefreshComplete runs right after it is sent, before any data arrives.
        pullToRefreshView.postDelayed(new Runnable() {

            @Override
            public void run() {
                loadArticles(MODE_REFRESH, Integer.MAX_VALUE + "", false);
                pullToRefreshView.onHeaderRefreshComplete();
            }
        }, 300);
    }

    @Override
    public void onFooterRefresh(PullToRefreshViewUD view) {
        pullToRefreshView.postDelayed(new Runnable() {

            @Override
            public void run() {
                // The maxid for the next page is the id of the last article shown. If nothing is
                // shown yet, it falls back to a full refresh instead.
                if (articleBitmaps.size() > 0) {
                    int maxId = articleBitmaps.get(articleBitmaps.size() - 1).getMomArticle().getId();
                    loadArticles(MODE_LOAD_MORE, maxId + "", false);
                } else {
                    loadArticles(MODE_REFRESH, Integer.MAX_VALUE + "", false);
                }
                pullToRefreshView.onFooterRefreshComplete();
            }
        }, 500);
    }

    /**
     * The "updated at" label is stamped when the request is sent, not when its response comes
     * back.
     */
    private void loadArticles(int mode, String maxId, boolean showDialog) {
        requestArticles(mode, maxId, showDialog);
        pullToRefreshView.setLastUpdated(getString(R.string.update_at) + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
    }

    /**
     * Posts one article query and routes the reply to refreshList through the handler's helpers.
     * The mode decides whether the list is replaced or extended, and maxid bounds the page.
     */
    private void requestArticles(final int mode, final String maxId, boolean showDialog) {

        // Called for its side effects as well: a refresh sets pageIndex to 0 and a load-more
        // raises it by one before the request goes out.
        Map<String, String> params = buildRequestParams(mode, maxId);

        String jsonStr = new Gson().toJson(params);

        AppLogger.info("MomSchoolMainActivity", "jsonStr:" + jsonStr);

        String tempPath = "";
        // A non-empty keyword selects the search endpoint; otherwise the category list endpoint is
        // used. The choice must match the parameter names picked in buildRequestParams.
        if (keyword != null && !keyword.isEmpty()) {
            tempPath = "/momSchool/searchArticleList";
        } else {
            tempPath = "/momSchool/queryArticleList";
        }

        final String path = tempPath;

        // Pull gestures pass false here because the pull header and footer already show progress.
        if (showDialog) {
            DialogManager.showMessage(context, "数据查询中...");
        }

        com.loopj.android.http.AsyncHttpClient asyncParam = new com.loopj.android.http.AsyncHttpClient();

        InitAsyncHttp.post(asyncParam, context, path, jsonStr, new MyAsyncHttpResponseHandler(context, path, jsonStr) {

            @Override
            public void onStart() {
                AppLogger.info("MomSchoolMainActivity", "post is Starting");
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
                // Cache fallback applies only to list requests (not search), not in detail mode,
                // and only for pageIndex 0 to 4, the same condition under which onSuccess saves
                // pages.
                if (path == "/momSchool/queryArticleList" && mode != MODE_DETAIL && pageIndex >= 0
                        && pageIndex < 5) {
                    // The cache key is rebuilt the way onSuccess builds it: maxid is dropped and
                    // curPage is added. This lets a page be found by position rather than by
                    // article id.
                    Map<String, String> params = buildRequestParams(mode, maxId);
                    params.remove("maxid");
                    params.put("curPage", pageIndex + "");
                    String jsonStr = new Gson().toJson(params);

                    PageParam pageParam = new PageParam();
                    pageParam.setRequestParam(jsonStr);
                    pageParam.setRequest(path);

                    PageParam page = PageCacheDao.findPageParam(pageParam, MomSchoolSubActivity.this.context);
                    // A cache hit is shown as if it were a fresh reply and the handler's own
                    // failure handling is skipped. A miss falls through to the parent handler and
                    // then to any result it produced.
                    if (page != null) {
                        DialogManager.dismissCurrent();
                        applyFailureResult(ApiManagerUtil.getCommonApiResult(MomSchoolSubActivity.this.context, page.getReponse()));
                        return;
                    }
                }
                super.onFailure(arg0, arg1, arg2, arg3);
                if (this.getApiCallResult() != null) {
                    applyFailureResult(this.getApiCallResult());
                }
            }

            @Override
            public void onSuccess(int state, Header[] hs, byte[] arg2) {
                AppLogger.info("MomSchoolMainActivity", "Success" + new String(arg2));

                String resqonce = new String(arg2);
                // An empty body only logs and closes the dialog; the list is left as it was.
                if (TextTool.isNotEmpty(resqonce)) {

                    ApiCallResult<Object> cvpNewsCallResult = ApiManagerUtil.getCommonApiResult(MomSchoolSubActivity.this.context, resqonce);
                    // The dialog is closed as soon as the body is parsed, whether or not the API
                    // reports success; a non-success result leaves the list unchanged.
                    DialogManager.dismissCurrent();

                    // 判断是否成功
                    if (cvpNewsCallResult.isSuccess()) {
                        // 成功
                        applySuccessResult(cvpNewsCallResult);
                        // Only successful list pages 0 to 4 are saved, keyed by path plus
                        // parameters without maxid. A refresh therefore stores under curPage 0 and
                        // replaces that entry each time.
                        if (path == "/momSchool/queryArticleList" && mode != MODE_DETAIL && pageIndex >= 0
                                && pageIndex < 5) {
                            Map<String, String> params = buildRequestParams(mode, maxId);
                            params.remove("maxid");
                            params.put("curPage", pageIndex + "");

                            String jsonStr = new Gson().toJson(params);
                            PageParam pageParam = new PageParam();
                            pageParam.setRequestParam(jsonStr);
                            pageParam.setRequest(path);
                            pageParam.setReponse(resqonce);
                            PageCacheDao.savePageParam(pageParam, MomSchoolSubActivity.this.context);
                        }
                    }
                } else {
                    AppLogger.error("MomSchoolMainActivity", "resqonce is null");
                    DialogManager.dismissCurrent();
                }

            }

            // Clears the scratch list before parsing so only this reply's articles reach
            // refreshList. The mode is the one captured when the request was made.
            private void applySuccessResult(ApiCallResult<Object> cvpNewsCallResult) {

                articles.clear();
                parseArticles(articles, cvpNewsCallResult.getDataString());

                refreshList(mode);

            }

            private void applyFailureResult(ApiCallResult<Object> cvpNewsCallResult) {
                articles.clear();
                parseArticles(articles, cvpNewsCallResult.getDataString());
                refreshList(mode);
            }
        });
    }

    /**
     * Builds the request body shared by the live request and the cache key. Search sends the
     * filter as "typeid" together with "searchwords", while the plain list sends it as "typeids".
     */
    private Map<String, String> buildRequestParams(int mode, String maxId) {

        Map<String, String> params = new HashMap<String, String>();

        params.put("maxid", maxId);

        if (keyword != null && !keyword.isEmpty()) {
            params.put("searchwords", keyword);
            params.put("typeid", typeids);
        } else {
            params.put("typeids", typeids);
        }

        // Refresh resets pageIndex so the first page caches as curPage 0.
        if (mode == MODE_REFRESH) {
            pageIndex = 0;
            params.put("pageSize", PAGE_SIZE + "");
        } else if (mode == MODE_DETAIL) {
            params.put("pageSize", "1");
            // Detail mode asks for one item with maxid raised by one; maxId must parse as an
            // integer here or valueOf throws.
            params.put("maxid", Integer.valueOf(maxId).intValue() + 1 + "");
        } else {
            // The increment stops at Integer.MAX_VALUE so the counter cannot wrap to a negative
            // value, which would also switch off caching.
            if (pageIndex < Integer.MAX_VALUE)
                pageIndex++;
            params.put("maxid", maxId);
            params.put("pageSize", PAGE_SIZE + "");
        }

        return params;
    }

    /**
     * Expects an object whose "data" value is a JSON array of article objects. Each element is
     * converted to a MomArticle with Gson and appended to msgs in server order. On a JSONException
     * the stack trace is printed and msgs keeps whatever was added before the error.
     */
    private void parseArticles(List<MomArticle> msgs, String jsonStr) {

        try {
            JSONObject newsObj = new JSONObject(jsonStr);
            String result = newsObj.getString("data");
            AppLogger.info("MomSchoolMainActivity", "result:" + result);
            JSONArray array = new JSONArray(result);

            for (int i = 0; i < array.length(); i++) {
                String result1 = array.optString(i);
                AppLogger.info("MomSchoolMainActivity", "result1:" + result1);

                MomArticle msg = new Gson().fromJson(result1, new TypeToken<MomArticle>() {
                }.getType());
                msgs.add(msg);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        AppLogger.info("MomSchoolMainActivity", "msgs.size():" + msgs.size());
    }

    private void refreshList(int mode) {
        // A refresh always empties the shown list first. An empty reply therefore leaves a blank
        // list with the no-data text visible instead of keeping the old articles.
        if (mode == MODE_REFRESH) {
            articleBitmaps.clear();
            if (articles.isEmpty()) {
                tv_nodata.setVisibility(View.VISIBLE);
            } else {
                tv_nodata.setVisibility(View.GONE);
                buildArticleBitmaps();
            }
        } else if (mode == MODE_LOAD_MORE) {
            // An empty load-more reply returns early, so the list and the adapter are left
            // untouched.
            if (articles.isEmpty()) {
                return;
            } else {
                buildArticleBitmaps();
            }
        } else if (mode == MODE_DETAIL) {
            MomArticle article = articles.get(0);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Wraps each parsed article in a MomArticleBitmap and appends it. No bitmap is set here, so
     * any head icon held by an item is set elsewhere.
     */
    private void buildArticleBitmaps() {
        for (int i = 0; i < articles.size(); i++) {
            MomArticle article = articles.get(i);
            MomArticleBitmap bean = new MomArticleBitmap();
            bean.setMomArticle(article);
            articleBitmaps.add(bean);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Recycles item bitmaps before the base class tears down, while articleBitmaps is still
        // filled.
        recycleBitmaps();
        super.onDestroy();
    }

    private void recycleBitmaps() {
        for (MomArticleBitmap bean : articleBitmaps) {
            Bitmap bitmap = bean.getIconHead();
            // The isRecycled check makes this skip bitmaps already freed, so a second pass does no
            // harm.
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Builds and shows the category popup under the title bar. Grid cells toggle highlight flags
     * stored on the MomMainType objects, and OK turns the chosen term ids into typeids and
     * triggers a refresh.
     */
    private void showPopupMenu(View view,List<MomMainType> mainTypes) {

        // Nothing happens until requestCategories has filled mainTypes.
        if(mainTypes.size() < 1){
            return ;
        }
        
        int[] location = new int[2];
        ll.getLocationOnScreen(location);
        LayoutInflater mLayoutInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // 一个自定义的布局，作为显示的内容
        View contentView = mLayoutInflater.inflate(R.layout.pop_momschool_menu, null);

        LinearLayout firstRoot = (LinearLayout) contentView.findViewById(R.id.ll_root1);
        TextView tvTitle1 = (TextView) contentView.findViewById(R.id.tv_title1);
        GridView gridView1 = (GridView) contentView.findViewById(R.id.gv_list1);
        View vLimit1 = contentView.findViewById(R.id.v_limit1);

        LinearLayout twoRoot = (LinearLayout) contentView.findViewById(R.id.ll_root2);
        TextView tv_title2 = (TextView) contentView.findViewById(R.id.tv_title2);
        GridView gridView2 = (GridView) contentView.findViewById(R.id.gv_list2);

        Button btn_ok = (Button) contentView.findViewById(R.id.btn_ok);

        View vOther = contentView.findViewById(R.id.v_other);

        LinearLayout ll_pop = (LinearLayout) contentView.findViewById(R.id.ll_pop);
        
        List<MomMainType> firstList = null;
        List<MomMainType> twoList = null;
        
        // Level 1 puts the top-level types straight into a single untitled grid. Other levels use
        // the sub-lists: two grids when there are at least two types, otherwise one grid titled
        // with the only type's name.
        if(level == 1){
            twoRoot.setVisibility(View.GONE);
            vLimit1.setVisibility(View.GONE);
            tvTitle1.setVisibility(View.GONE);
            firstList = mainTypes;
        }else{
            if (mainTypes.size() > 1) {
                MomMainType firstType = mainTypes.get(0);
                firstList = firstType.getSubList();

                MomMainType twoType = mainTypes.get(1);
                twoList = twoType.getSubList();
            } else {
                twoRoot.setVisibility(View.GONE);
                vLimit1.setVisibility(View.GONE);
                tvTitle1.setText(mainTypes.get(0).getName());
                firstList = mainTypes.get(0).getSubList();
            }
        }
        
        // 适配器数据
        final MomMenuAdapter adapter1 = new MomMenuAdapter(this, firstList);
        gridView1.setAdapter(adapter1);

        final List<MomMainType> items = firstList;
        final List<MomMainType> items2 = twoList;

        gridView1.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if (popupWindow != null) {
                    // Tap rules, for example: with nothing picked, tapping cell 3 highlights it.
                    // Tapping 3 again clears it back to -1. Tapping 5 while 3 is picked highlights
                    // 5 and clears 3. So at most one cell per grid is highlighted.
                    if (selectedIndex1 == -1) {
                        items.get(position).setIsstatus(true);
                        selectedTermId1 = items.get(position).getTermid();
                        selectedIndex1 = position;

                    } else if (items.get(position).getIsstatus() && selectedIndex1 == position) {
                        items.get(position).setIsstatus(false);
                        selectedIndex1 = -1;
                        selectedTermId1 = -1;
                    } else {
                        items.get(position).setIsstatus(true);
                        items.get(selectedIndex1).setIsstatus(false);
                        selectedIndex1 = position;
                        selectedTermId1 = items.get(position).getTermid();
                    }
                    adapter1.notifyDataSetChanged();
                }

            }
        });

        // The second grid is wired up only at level 2 with at least two types, the case where
        // items2 came from mainTypes.get(1).
        if (level == 2 && mainTypes.size() > 1) {
            tvTitle1.setText(mainTypes.get(0).getName());
            tv_title2.setText(mainTypes.get(1).getName());
            final MomMenuAdapter adapter2 = new MomMenuAdapter(this, items2);
            gridView2.setAdapter(adapter2);
            gridView2.setOnItemClickListener(new OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    if (popupWindow != null) {
                        if (selectedIndex2 == -1) {
                            items2.get(position).setIsstatus(true);
                            selectedTermId2 = items2.get(position).getTermid();
                            selectedIndex2 = position;

                        } else if (items2.get(position).getIsstatus() && selectedIndex2 == position) {
                            items2.get(position).setIsstatus(false);
                            selectedIndex2 = -1;
                            selectedTermId2 = -1;
                        } else {
                            items2.get(position).setIsstatus(true);
                            items2.get(selectedIndex2).setIsstatus(false);
                            selectedIndex2 = position;
                            selectedTermId2 = items2.get(position).getTermid();
                        }
                        adapter2.notifyDataSetChanged();
                    }

                }
            });
        }

        int screenHeight = ScreenUtil.getScreenHeight(context);

        // The title bar's height is read here, so the bar must already be laid out; the popup is
        // opened only from a title tap.
        int top = ll.getHeight();
        
        int height = screenHeight - top;

        AppLogger.info("YuerWebViewActivity", "height:" + height);
        // 创建一个PopuWidow对象
        popupWindow = new PopupWindow(contentView, LayoutParams.MATCH_PARENT, height - location[1]);
        // Focusable together with a background drawable lets outside touches and Back close the
        // popup.
        popupWindow.setFocusable(true);// 获取焦点
        popupWindow.setOutsideTouchable(true);// 点击PopupWindow外部使其消失
        ColorDrawable dw = new ColorDrawable(0x50000000);
        popupWindow.setBackgroundDrawable(dw);

        // 获取窗口管理器
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);

        // 在Top居中显示
        popupWindow.showAtLocation(view, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0,
                location[1] + ll.getHeight());

        // 确定按钮
        btn_ok.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    
                    // Term ids 12 and 34 give "12,34". Only one pick gives that id alone. With no
                    // pick the filter goes back to sourceType, so the main category is used again.
                    if(selectedTermId1 != -1){
                        if(selectedTermId2 != -1){
                            typeids = selectedTermId1 + ","+selectedTermId2;
                        }else{
                            typeids = selectedTermId1+"";
                        }
                    }else{
                        if(selectedTermId2 != -1){
                            typeids = selectedTermId2+"";
                        }else{
                            typeids = sourceType+"";
                        }
                    }
                    
                    // Always a full refresh with the dialog, so the list is replaced under the new
                    // filter and paging starts over.
                    loadArticles(MODE_REFRESH, Integer.MAX_VALUE + "", true);
                    popupWindow.dismiss();
                }
            }
        });

        // 点击列表以外区域消失
        vOther.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });

        // 为PopupWindow设置消失监听
        popupWindow.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {
            }
        });

    }
    
    
    /**
     * Replaces mainTypes with the "data" array of the reply. A JSONException prints the stack
     * trace and leaves the list empty or partly filled.
     */
    private void parseCategories(String jsonStr) {
        mainTypes.clear();
        
        try {
            JSONObject newsObj = new JSONObject(jsonStr);
            String result = newsObj.getString("data");
            AppLogger.info("MomSchoolMainActivity", "result:" + result);
            JSONArray array = new JSONArray(result);

            for (int i = 0; i < array.length(); i++) {
                String result1 = array.optString(i);
                AppLogger.info("MomSchoolMainActivity", "result1:" + result1);

                MomMainType type = new Gson().fromJson(result1, new TypeToken<MomMainType>() {
                }.getType());
                mainTypes.add(type);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    private void requestCategories() {

        Map<String, String> params = new HashMap<String, String>();
        // Only the main category id from the Intent is sent; the reply is parsed into mainTypes
        // for the popup.
        params.put("typeid", sourceType + "");

        String path = "/momSchool/queryCategoryOfTwoLevel";
        String jsonStr = new Gson().toJson(params);
        com.loopj.android.http.AsyncHttpClient asyncParam = new com.loopj.android.http.AsyncHttpClient();

        InitAsyncHttp.post(asyncParam, context, path, jsonStr, new MyAsyncHttpResponseHandler(context, path, jsonStr) {

            @Override
            public void onStart() {
                AppLogger.info("MomSchoolMainActivity", "post is Starting");
                // Unlike article requests, the category request always shows the progress dialog.
                DialogManager.showMessage(MomSchoolSubActivity.this.context, "数据查询中...");
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {

                super.onFailure(arg0, arg1, arg2, arg3);
                // A result produced by the parent handler on failure is parsed like a success,
                // which may replace mainTypes.
                if (this.getApiCallResult() != null) {
                    applyResult(this.getApiCallResult());
                }
            }

            @Override
            public void onSuccess(int state, Header[] hs, byte[] arg2) {
                super.onSuccess(state, hs, arg2);

                AppLogger.info("MomSchoolMainActivity", "Success" + new String(arg2));

                String resqonce = new String(arg2);
                if (TextTool.isNotEmpty(resqonce)) {

                    ApiCallResult<Object> cvpNewsCallResult = ApiManagerUtil.getCommonApiResult(MomSchoolSubActivity.this.context, resqonce);

                    // 判断是否成功
                    if (cvpNewsCallResult.isSuccess()) {
                        // The dialog is closed here only when the API reports success, or below
                        // when the body is empty.
                        DialogManager.dismissCurrent();
                        // 成功

                        applyResult(cvpNewsCallResult);

                    }
                } else {
                    AppLogger.error("MomSchoolMainActivity", "resqonce is null");
                    DialogManager.dismissCurrent();
                }

            }

            private void applyResult(ApiCallResult<Object> cvpNewsCallResult) {

                parseCategories(cvpNewsCallResult.getDataString());
            }
        });

    }
}
