/*
 * Lists the articles of one type in a pull-to-refresh list, 20 per page. The first-page load shows
 * a response cached in PageCacheDao right away, then still queries the server and saves a
 * successful first-page reply back to that cache. Pull-down and pull-up go through refreshHandler,
 * which reloads page 1 or advances currentPage. parseArticles replaces or appends to the shared
 * articles list and lets PullRefreshHelper return the new currentPage. Tapping an article opens a
 * web view with the user's token appended; when it returns, the local click and like counters are
 * updated.
 */
package com.welvezo.cvp.activity.momschool;

import cz.msebera.android.httpclient.Header;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welvezo.cvp.BaseActivity;
import com.welvezo.cvp.R;
import com.welvezo.cvp.adapter.MomArticleAdapter;
import com.welvezo.cvp.entity.ApiCallResult;
import com.welvezo.cvp.entity.MomArticle;
import com.welvezo.cvp.entity.MomArticleBitmap;
import com.welvezo.cvp.entity.PageParam;
import com.welvezo.cvp.entity.User;
import com.welvezo.cvp.manager.ApiManagerUtil;
import com.welvezo.cvp.util.AppLogger;
import com.welvezo.cvp.util.PrefsUtil;
import com.welvezo.cvp.util.PullRefreshHelper;
import com.welvezo.cvp.util.TextTool;
import com.welvezo.cvp.util.TitleBarUtil;
import com.welvezo.cvp.util.asynchttp.InitAsyncHttp;
import com.welvezo.cvp.util.asynchttp.MyAsyncHttpResponseHandler;
import com.welvezo.cvp.util.cache.BitmapLoader;
import com.welvezo.cvp.util.cache.PageCacheDao;
import com.welvezo.cvp.widget.DialogManager;
import com.welvezo.cvp.widget.MyListView2;
import com.welvezo.cvp.widget.PullToRefreshViewUD;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 妈妈学校——文章列表
 * 
 */
public class MomSchoolAriticleListActivity extends BaseActivity implements View.OnClickListener,
		PullToRefreshViewUD.OnHeaderRefreshListener, PullToRefreshViewUD.OnFooterRefreshListener {
	private String logTag = "MomSchoolAriticleListActivity";
	private View headView;
	private ImageButton backButton;
	private ImageView titleImage;
	private TextView contentText,emptyText;
	private PullToRefreshViewUD refreshView;
	private MyListView2 listView;	
	private MomArticleAdapter adapter;
	/**
	 * Shared list shown by adapter; parseArticles fills it and onActivityResult edits its entries
	 * in place.
	 */
	private List<MomArticleBitmap> articles = new ArrayList<MomArticleBitmap>();
	private String title = "", imageUrl = "", content = "", type="",fromPage="";
	private PullRefreshHelper pager = new PullRefreshHelper<MomArticleBitmap>();
	/**
	 * Position in articles of the last opened item, -1 until one is tapped; onActivityResult reads
	 * it.
	 */
	private int selectedIndex = -1;
	
	@Override
	public int getLayoutId() {		
		return R.layout.activity_mom_school_ariticle_list;
	}
	
	private Handler refreshHandler;
	/**
	 * Created at the end of initViews; the header and footer refresh callbacks send it 0 and 1.
	 * Integer.MAX_VALUE as lastCondition marks a first-page load.
	 */
	private void setupRefreshHandler(){
		refreshHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:
					currentPage = 1;
					AppLogger.info(logTag, "currentPage = " + currentPage);
					loadArticles(0, String.valueOf(Integer.MAX_VALUE), false);
					break;
				case 1:
					currentPage++;
					AppLogger.info(logTag, "currentPage = " + currentPage);
					if (articles.size() > 0) {
						// The last article's id goes in as lastCondition, but buildQueryParams
						// ignores it, so the page fetched depends on currentPage alone.
						loadArticles(1, articles.get(articles.size() - 1).getMomArticle().getId() + "", false);
					} else {
						// With nothing loaded yet, the pager gets a null result so the footer
						// refresh ends, and its return value becomes currentPage.
						currentPage = pager.updateRefreshState(context,1,null,articles,refreshView,currentPage);
					}
					break;

				default:
					break;
				}
			}
		};
	}
	
	private void readIntentExtras(){
		title = this.getIntent().getStringExtra("title");
		imageUrl = this.getIntent().getStringExtra("imgUrl");
		content = this.getIntent().getStringExtra("content");
		type = this.getIntent().getStringExtra("type");
		fromPage = this.getIntent().getStringExtra("from");
	}
	
	@Override
	public void initViews() {
		readIntentExtras();
		backButton = TitleBarUtil.setLeftImageButton(activity, R.drawable.back_btn);
		TitleBarUtil.setTitle(activity, title);
		headView = View.inflate(this, R.layout.mom_school_ariticle_head, null);
		refreshView = (PullToRefreshViewUD)this.findViewById(R.id.pull_refresh_list);
		refreshView.setOnHeaderRefreshListener(this);
		refreshView.setOnFooterRefreshListener(this);
		emptyText = (TextView)findViewById(R.id.tv_nodata);
		listView = (MyListView2)this.findViewById(R.id.lv_mom_school_ariticles);		
		titleImage = (ImageView)headView.findViewById(R.id.iv_title_img);
		contentText = (TextView)headView.findViewById(R.id.tv_content);
		
		// Outside MomSchoolMainActivity the header shows the intro text and title image. Otherwise
		// an empty View is added as the header, so article rows still start at position 1 and the
		// i-1 offset in the click listener stays correct.
		if(!fromPage.equals("MomSchoolMainActivity")){
			contentText.setText(content);
			listView.addHeaderView(headView);
			if(imageUrl==null||imageUrl.isEmpty()){
				titleImage.setImageResource(R.drawable.logo_holder);
			}else{
				loadHeadImage(imageUrl);
			}
		}else{
			headView =  new View(this);
			listView.addHeaderView(headView);
		}	
		
     	
		adapter = new MomArticleAdapter(context, articles,listView);		
		listView.setAdapter(adapter);		
		// The first load shows the loading dialog; refreshHandler is only created after this call.
		loadArticles(0, String.valueOf(Integer.MAX_VALUE), true);
		setupRefreshHandler();
	}

	@Override
	public void initData() {
		backButton.setOnClickListener(this);
		listView.setOnItemClickListener(itemClickListener);
	}
	
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
			// Position 0 is the header, so the article is at i-1.
			if (i > 0) {
				User user = PrefsUtil.getUser(context);		
				selectedIndex = i-1;
				Intent intent = new Intent();				
				String url = articles.get(i-1).getMomArticle().getLinkurl();
				String articleId = articles.get(i-1).getMomArticle().getId()+"";
				// Appends the token, user id, device type with the OS release and interface
				// version, joined with & if the link already has a query. shareUrl keeps the bare
				// link.
				if(url.contains("?")){
					url = url + "&zt_app_token=" + user.getToken() + "&userId=" + user.getUserInfo().getId()+"&deviceType=Android"+Build.VERSION.RELEASE+"&interfaceVersion=v4.0.5";
				}else{
					url = url + "?zt_app_token=" + user.getToken() + "&userId=" + user.getUserInfo().getId()+"&deviceType=Android"+Build.VERSION.RELEASE+"&interfaceVersion=v4.0.5";
				}				
				intent.putExtra("title", title);
				intent.putExtra("url", url);
				intent.putExtra("shareUrl", articles.get(i-1).getMomArticle().getLinkurl());
				intent.putExtra("articleId", articleId);
				intent.setClass(context, MomSchoolWebViewActivity.class);
				// Request code 0 is the case handled in onActivityResult.
				startActivityForResult(intent,0);
			}
		}
	};
	
	//循环回收头像
	private void recycleHeadBitmaps(){
		// Skips entries whose bitmap is null or already recycled.
		for (MomArticleBitmap articleBitmap : articles) {
			Bitmap bitmap = articleBitmap.getIconHead();
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
	}

	@Override
	public void onClick(View v) { 
		switch (v.getId()) {
		case R.id.title_ib_left:
			this.finish();
			break;
		}
	}

	@Override
	public void onFooterRefresh(PullToRefreshViewUD view) {		
		refreshHandler.sendEmptyMessage(1);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshViewUD view) {
		refreshHandler.sendEmptyMessage(0);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
        // Each RESULT_OK return adds 10 to the click count. With isAgree and the item not liked
        // yet, it is marked liked and its like count rises by one: clicknum 35, thumbsupNum 2,
        // isThumbsup 0 become 45, 3, 1. Other result codes change nothing.
        if (resultCode == RESULT_OK) {
        	switch (requestCode) {
        	case 0:
        		if(intent!=null){       			
        			boolean isAgree = intent.getBooleanExtra("isAgree", false); 	  
        			if(isAgree){
        				int isThumbsup = articles.get(selectedIndex).getMomArticle().getIsThumbsup();
        				int thumbsupNum = articles.get(selectedIndex).getMomArticle().getThumbsupNum();
        				int clickNum = articles.get(selectedIndex).getMomArticle().getClicknum();
        				clickNum = clickNum +10;
        				if(isThumbsup<1){
        					isThumbsup++;
        					thumbsupNum++;      					
        				}
        				articles.get(selectedIndex).getMomArticle().setIsThumbsup(isThumbsup);        				 
    					articles.get(selectedIndex).getMomArticle().setThumbsupNum(thumbsupNum);
    					articles.get(selectedIndex).getMomArticle().setClicknum(clickNum);   					 
        				adapter.setArticles(articles);
        			}else{
        				int clickNum = articles.get(selectedIndex).getMomArticle().getClicknum();
        				clickNum = clickNum +10;
        				articles.get(selectedIndex).getMomArticle().setClicknum(clickNum);
        				adapter.setArticles(articles);
        			}
        		}else{
        			int clickNum = articles.get(selectedIndex).getMomArticle().getClicknum();
    				clickNum = clickNum +10;
    				articles.get(selectedIndex).getMomArticle().setClicknum(clickNum);
        			adapter.setArticles(articles);
        		}
        		break;
        	}
        }
	}
	
	@Override
	protected void onDestroy() {
		// 回收头像资源
		recycleHeadBitmaps();
		super.onDestroy();
	}
	
	/**
	 * mode 0 replaces the list and mode 1 appends; isLoading only decides whether the "querying"
	 * dialog is shown.
	 */
	private void loadArticles(final int mode, String lastCondition, boolean isLoading) {
		final Map<String, String> paramsMap = buildQueryParams(mode, lastCondition);
		String jsonStr = new Gson().toJson(paramsMap);
		AppLogger.info(logTag, "jsonStr:" + jsonStr);
		// The cache key is the request path plus the JSON params. On a hit the cached reply is
		// rendered at once and the dialog is skipped, but the network request below is still sent.
		if(mode==0&&lastCondition.equals(String.valueOf(Integer.MAX_VALUE))){
    		PageParam pageParam = new PageParam();
    		pageParam.setRequestParam(jsonStr);
    		pageParam.setRequest("/momSchool/queryArticleList");
    		PageParam pageParam_Db= PageCacheDao.findPageParam(pageParam,context);
			if(pageParam_Db!=null){
				ApiCallResult<Object> apiResult = ApiManagerUtil.getCommonApiResult(context, pageParam_Db.getReponse());
				handleApiResult(apiResult, mode);	
				isLoading = false;
			}
    	}
		if(isLoading){
			DialogManager.showMessage(context, "数据查询中...");
		}		
		InitAsyncHttp.post(new com.loopj.android.http.AsyncHttpClient(), context, "/momSchool/queryArticleList", jsonStr, new MyAsyncHttpResponseHandler(context,"/momSchool/queryArticleList", jsonStr) {

			@Override
			public void onStart() {
				AppLogger.info(logTag, "post is Starting");
			}

			@Override
			public void onSuccess(int i, Header[] headers, byte[] arg2) {
				AppLogger.info(logTag, "Success" + new String(arg2));
				String result = new String(arg2);
				if (TextTool.isNotEmpty(result)) {
					ApiCallResult<Object> apiResult = ApiManagerUtil.getCommonApiResult(context, result);
						DialogManager.dismissCurrent();
						if (apiResult.isSuccess()) {						
							handleApiResult(apiResult, mode);
							// Only first-page loads are cached. The params are rebuilt here from
							// type and the currentPage in effect now, after handleApiResult has
							// let the pager update it.
							if(mode==0&&lastCondition.equals(String.valueOf(Integer.MAX_VALUE))){
					    		Map<String, String> paramsMap1 = buildQueryParams(mode, lastCondition);
								String jsonStr1 = new Gson().toJson(paramsMap1);
								PageParam pageParam = new PageParam();
					    		pageParam.setRequestParam(jsonStr1);
					    		pageParam.setRequest("/momSchool/queryArticleList");
					    		pageParam.setReponse(result);
					    		PageCacheDao.savePageParam(pageParam,context);
							}
						} else {
							// On an API failure the pager gets null so the refresh indicator ends;
							// the list is left as it was.
							currentPage = pager.updateRefreshState(context,mode,null,articles,refreshView,currentPage);
						}
				} else {
					AppLogger.error(logTag, "resqonce is null");
					DialogManager.dismissCurrent();
				}
			}			
			@Override
			public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
				super.onFailure(statusCode, headers, responseBody, error);
				currentPage = pager.updateRefreshState(context,mode,null,articles,refreshView,currentPage);
				// On a failure the handler's ApiCallResult, when present, is parsed the same way
				// as a success.
				ApiCallResult<Object> apiResult = getApiCallResult();
				if(apiResult != null){
					handleApiResult(getApiCallResult(), mode);
				}				
			}	
			
		});
	}

	private void handleApiResult(ApiCallResult<Object> apiResult, int mode) {		
		parseArticles(apiResult.getDataString(), mode);
	}
	
	/**
	 * currentPage is 1-based and sent with pageSize 20 on every request.
	 */
	private int currentPage = 1, pageSize = 20;

	/**
	 * Sends only typeids, pageSize and currentPage; mode and lastCondition do not reach the
	 * request.
	 */
	private Map<String, String> buildQueryParams(int mode, String lastCondition) {
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("typeids", type);
		paramsMap.put("pageSize", pageSize+"");//每页数据数
		paramsMap.put("currentPage", currentPage+"");//当前的页数
		return paramsMap;
	}

	/**
	 * Expects a JSON object whose "data" field holds an array of article objects. Each element is
	 * parsed with Gson and wrapped in a MomArticleBitmap.
	 */
	private void parseArticles(String result, int mode) {
		if (result != null && !result.isEmpty()) {
			try {
				JSONObject json = new JSONObject(result);
				String jsonData = json.getString("data");
				AppLogger.info(logTag, "result:" + jsonData);
				

				JSONArray htmlStrings = new JSONArray(jsonData);				
				// A page-1 load clears the old items first, so a refresh does not duplicate them.
				if (mode == 0 && articles.size() > 0) {
					articles.clear();
				}
				for (int i = 0; i < htmlStrings.length(); i++) {
					String htmlStr = htmlStrings.optString(i);
					AppLogger.info(logTag, "result1:" + htmlStr);
					MomArticle momArticle = new Gson().fromJson(htmlStr,new TypeToken<MomArticle>() {}.getType());
					MomArticleBitmap momArticleBitmap = new MomArticleBitmap();
					momArticleBitmap.setMomArticle(momArticle);
					articles.add(momArticleBitmap);
				}
				updateEmptyState(articles);
				// After a replace the adapter is set again so the list rebuilds from the top; an
				// append only notifies it.
				if (mode == 0) {
					listView.setAdapter(adapter);	
				} else {
					adapter.notifyDataSetChanged();
				}	
				// The pager gets the full result for a non-empty page, "" for an empty one and
				// null on errors, so it can tell the end of the data apart from a failure.
				if(htmlStrings.length()>0){
					currentPage = pager.updateRefreshState(context,mode,result,articles,refreshView,currentPage);
				}else{
					currentPage = pager.updateRefreshState(context,mode,"",articles,refreshView,currentPage);
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
				currentPage = pager.updateRefreshState(context,mode,null,articles,refreshView,currentPage);
			}
		} else {			
			// A null or empty data string still updates the pager and shows the empty-state text
			// when no articles are held.
			currentPage = pager.updateRefreshState(context,mode,result,articles,refreshView,currentPage);
			updateEmptyState(articles);
		}
	}
	
	/**
	 * Shows either the "no data" text or the list, never both.
	 */
	private void updateEmptyState(List<MomArticleBitmap> articles){
		if (articles.size() > 0) {
			emptyText.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);			
		} else {
			emptyText.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);			
		}
	}

	/**
	 * Creates the BitmapLoader on first use and sets any bitmap it already holds for the URL at
	 * once. It then also loads the URL asynchronously and replaces the image when a non-null
	 * bitmap arrives.
	 */
	private void loadHeadImage(String url) {
		if(loadingDialog==null){
			loadingDialog = new BitmapLoader(context);
		}
		if (url != null && !url.isEmpty()) {			
			Bitmap icon = loadingDialog.getBitmap(url,context);
			AppLogger.info("user_i", "bitmap=" + icon);
			if (icon != null) {
				titleImage.setImageBitmap(icon);
			}
			loadingDialog.loadAsync(url, new BitmapLoader.BitmapCallback() {
				@Override
				public void onBitmapLoaded(final Bitmap bitmap,String flag) {
					if (bitmap != null) {
						titleImage.setImageBitmap(bitmap);							
					}
				}
			});
		}
	}
}
