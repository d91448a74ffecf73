/*
 * Header view for a forum screen that inflates a layout with avatar, name, age and an
 * unread-message row, and fills its background with a web page that has a JavaScript bridge. The
 * constructor wires taps through ClickHandler, which forwards them to whichever listener the
 * caller set. It also loads the configured link URL, or a built-in default, into the web view.
 * JsBridgeWebViewClient registers two bridge handlers that open WebViewFeedBackActivity; the
 * parentingOpened flag, cleared when the window regains focus, keeps repeated bridge calls from
 * opening more than one page. Page errors set loadError, which swaps in a bundled offline page
 * once loading finishes.
 */
package com.welvezo.cvp.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welvezo.cvp.R;
import com.welvezo.cvp.activity.profile.WebViewFeedBackActivity;
import com.welvezo.cvp.entity.AppValue;
import com.welvezo.cvp.entity.MomSchoolAdrBarModel;
import com.welvezo.cvp.manager.AppValueManager;
import com.welvezo.cvp.util.AppLogger;
import com.welvezo.cvp.util.PrefsUtil;
import com.welvezo.cvp.util.layout.LayoutHelper;
import com.welvezo.cvp.util.asynchttp.InitAsyncHttp;
import com.welvezo.cvp.widget.webview.WVJBWebView;
import com.welvezo.cvp.widget.webview.WVJBWebViewClient;

import java.lang.reflect.Type;

public class FriendGroupLayoutNew extends ConstraintLayout {

	/**
	 * These three listeners stay null until their setters are called, and ClickHandler skips a tap
	 * whose listener is null.
	 */
	private BackgroundListener backgroundListener = null;
	private AvatarListener avatarListener = null;
	private MessageListener messageListener = null;

	private LinearLayout llMessage;
	/**
	 * Holds the bridged web page that fills the header background.
	 */
	private CustomWebView ivBackgroud;

	private RoundImageView ivAvatar;
	private TextView tvAvatar;
	private TextView tvAge;
	private ImageView ivMsgFrom;
	private TextView tvMessageCnt;

	private View verticalLine;
	private View horizontalLine;

	private ClickHandler clickHandler;
	private String urlAvatar;
	private String urlBackground;
	private int defaultAvatarRes = R.drawable.person_icon_woman;
	private int defaultBackgroundRes = R.drawable.default_01;

	private Context context;
	private LayoutHelper helper;

	/**
	 * Set to true once a bridge handler opens a page, and reset when the window regains focus or
	 * the open fails. While set, later bridge calls are ignored.
	 */
	private Boolean parentingOpened = false;//防止开启多页面


	/**
	 * Used when the view is inflated from XML; it delegates with defStyleAttr 0.
	 */
	public FriendGroupLayoutNew(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		// Regaining focus, for example after the opened activity closes, clears parentingOpened so
		// the bridge can open a page again.
		if (hasWindowFocus) {
			parentingOpened = false;
		}
	}

	public FriendGroupLayoutNew(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		LayoutInflater mInflater = LayoutInflater.from(context);
		// Inflating with this view as root attaches the layout's children to it directly, so the
		// findViewById calls below search that layout.
		View view = mInflater.inflate(R.layout.layout_forum_header_new, this);

		llMessage = (LinearLayout) view.findViewById(R.id.ll_message);
		ivBackgroud = (CustomWebView) view.findViewById(R.id.iv_backgroud);
		ivAvatar = (RoundImageView) view.findViewById(R.id.iv_my_avatar);
		tvAvatar = (TextView) view.findViewById(R.id.tv_name);
		tvAge = (TextView) view.findViewById(R.id.tv_age);
		ivMsgFrom = (ImageView) view.findViewById(R.id.iv_msg_from);
		tvMessageCnt = (TextView) view.findViewById(R.id.tv_msg_cnt);
		verticalLine = view.findViewById(R.id.gray_background);
		horizontalLine =view.findViewById(R.id.view_line);

		if (helper == null){
			helper = new LayoutHelper(context);
			helper.setDesignSize(0,0);
		}

		// One shared ClickHandler dispatches by view id for the avatar and the message row.
		clickHandler = new ClickHandler();
		ivAvatar.setOnClickListener(clickHandler);
		llMessage.setOnClickListener(clickHandler);

		getResources().getDisplayMetrics();
		ivBackgroud.setVerticalScrollBarEnabled(false);
		WVJBWebViewClient client = new JsBridgeWebViewClient(ivBackgroud, null);
		ivBackgroud.setWebViewClient(client);
		ivBackgroud.setListenerListenerGetTitle(new CustomWebView.TitleListener() {
			@Override
			public void onTitleReceived(WebView view, String title) {
				// A page title containing "error" in any case marks the load as failed; for
				// example, a title of "Error 404" sets loadError, which onPageFinished checks.
				if (title != null && title.toLowerCase().contains("error")) {
					loadError = true;
				}
			}
		});

		AppValue appConfigLinkUrlConfig = AppValueManager.getLinkUrlConfig(context);
		// The configured link URL replaces the default only when the config exists and its value
		// is non-empty.
		if(appConfigLinkUrlConfig!= null && !appConfigLinkUrlConfig.getParamValue().isEmpty()){
			defaultUrl = appConfigLinkUrlConfig.getParamValue();
		}
		ivBackgroud.loadUrl(defaultUrl);
	}


	/**
	 * 设置未读消息数目
	 * @param cntMessage
	 */
	public void setCntMessage(int cntMessage){
		// Appends the fixed suffix to the count, so 3 shows as "3条消息".
		tvMessageCnt.setText(cntMessage+"条消息");
	}

	/**
	 * Shared by the title listener and the client: onPageStarted clears it, load errors or an
	 * error title set it, and onPageFinished reads it.
	 */
	private boolean loadError = false;
	private String defaultUrl = "https://www.163.com";
	public class JsBridgeWebViewClient extends WVJBWebViewClient {

		/**
		 * Registers the two JavaScript-callable handlers on the given web view when the client is
		 * created.
		 */
		public JsBridgeWebViewClient(WVJBWebView webView, WVJBWebView.WVJBHandler handler) {
			super(webView);
			webView.registerHandler("openParenting", new WVJBWebView.WVJBHandler() {
				@Override
				public void handle(Object data, WVJBWebView.WVJBResponseCallback jsCallback) {
					if (parentingOpened) return;
					// A null payload does nothing and leaves the flag clear. Otherwise the payload
					// is parsed as JSON into MomSchoolAdrBarModel, the flag is set only after
					// parsing succeeds, and any exception clears it again so a later call can
					// retry.
					if (data != null) {
						try {
							Type type = new TypeToken<MomSchoolAdrBarModel>() {
							}.getType();
							MomSchoolAdrBarModel adrModel = new Gson().fromJson(data.toString(),type);
							parentingOpened = true;
							openSchoolAdr(adrModel);
						} catch (Exception ex) {
							parentingOpened = false;
							AppLogger.errorWithThrowable("FriendGroupLayoutNew", "openParenting failed", ex);
						}
					}
				}
			});

			webView.registerHandler("openWebView", new WVJBWebView.WVJBHandler() {
				@Override
				public void handle(Object data, WVJBWebView.WVJBResponseCallback jsCallback) {
					if (parentingOpened) return;
					//#防止重复打开
					parentingOpened = true;
					// The payload is cast to String and passed on as the URL, with an empty title.
					Intent intent = new Intent(context, WebViewFeedBackActivity.class);
					intent.putExtra("title","");
					intent.putExtra("url", (String) data);
					context.startActivity(intent);
				}
			});

		}
		@Override
		public void onPageFinished(WebView view, final String url) {
			super.onPageFinished(view, url);
			// Loading the offline asset starts a new page whose onPageStarted clears loadError, so
			// the swap happens once rather than repeating.
			if (loadError) {
				view.loadUrl("file:///android_asset/offline_forum.html");
			}
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);

		}
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Marks the failure so that onPageFinished shows the offline page.
			loadError = true;
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// Any certificate error cancels the request, so that page does not load.
			handler.cancel();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// Cleared at the start of each load so that an earlier failure does not force the
			// offline page over a page that loads well.
			loadError = false;
		}
	}

	/**
	 * Falls back to the fixed title when the model's title is null or empty, adds the app's
	 * parameters to the link through addUrlPrameterSafe, and opens the activity only if the
	 * resulting URL is non-empty. Otherwise nothing opens and parentingOpened stays set until
	 * focus returns.
	 */
	private void openSchoolAdr(MomSchoolAdrBarModel model) {
		model.getType();
		String linkUrl = model.getLinkurl();
		String pageTitle = model.getTitle();
		if (pageTitle == null || pageTitle.isEmpty()) {
			pageTitle = "妈妈学堂";
		}
		linkUrl = InitAsyncHttp.addUrlPrameterSafe(linkUrl, context);
		if (linkUrl != null && !linkUrl.isEmpty()) {
			PrefsUtil.getUser(context);
			Intent intent = new Intent(context, WebViewFeedBackActivity.class);
			intent.putExtra("title",pageTitle);
			intent.putExtra("url", linkUrl);
			context.startActivity(intent);
		}
	}

	/**
	 * 设置背景的点击监听
	 *
	 */
	public void setListenerBackgroud(BackgroundListener backgroundListener)
	{
		this.backgroundListener = backgroundListener;
	}

	/**
	 * 设置头像的点击监听
	 *
	 */
	public void setListenerAvatar(AvatarListener avatarListener)
	{
		this.avatarListener = avatarListener;
	}

	/**
	 * 设置消息的点击监听
	 */
	public void setListenerMessage(MessageListener messageListener)
	{
		this.messageListener = messageListener;
	}

	/**
	 * 设置名字
	 */
	public void setName(String name)
	{
		tvAvatar.setText(name);
		tvAvatar.setVisibility(VISIBLE);
	}

	/**
	 * 设置年龄
	 */
	public void setAge(String ageInfo)
	{
		tvAge.setText(ageInfo);
		tvAge.setVisibility(VISIBLE);
	}

	/**
	 * 设置背景图片地址
	 */
	public void setUrlBackgroupd(String imageUrl)
	{
		this.urlBackground = imageUrl;
	}

	public String getUrlAvatar(){
		return urlAvatar;
	}

	public void setUrlAvatar(String urlAvatar)
	{
		this.urlAvatar = urlAvatar;
	}

	/**
	 * 设置背景的默认显示图片
	 */
	public void setDefaultBackgroupd(int resID)
	{
		this.defaultBackgroundRes = resID;
	}

	/**
	 * 设置头像的默认显示图片
	 */
	public void setDefaultAvatar(int resID)
	{
		this.defaultAvatarRes = resID;
	}

	/**
	 * Copies the other layout's current avatar drawable into this one.
	 */
	public void setImages(FriendGroupLayoutNew fansLayout){
		ivAvatar.setImageDrawable(fansLayout.ivAvatar.getDrawable());
	}

	public void setBackgroudImage(Bitmap bm)
	{
		invalidate();
	}

	public void setAvatarImage(Bitmap bm)
	{
		ivAvatar.setImageBitmap(bm);
		invalidate();
	}

	/**
	 * 设置扩展资料监听
	 */
	public void setListenerFans(FansListener fansListener)
	{
	}

	/**
	 * 设置扩展资料内容
	 */
	public void setFansCount(String fansInfo)
	{
	}

	public interface FansListener
	{
	}
	public void setListenerFollows(FollowsListener followsListener)
	{
	}

	public void setFollowsCount(String followsInfo)
	{
	}
	public interface FollowsListener
	{
	}

	/**
	 * Takes a View visibility constant such as VISIBLE or GONE and applies it to the message row
	 * and both divider lines together.
	 */
	public void setVisibleMessage(int isVisible){
		llMessage.setVisibility(isVisible);
		verticalLine.setVisibility(isVisible);
		horizontalLine.setVisibility(isVisible);
	}

	public interface MessageListener
	{
		void onMessageClick();
	}

	public interface AvatarListener
	{
		void onAvatarClick();
	}

	public interface BackgroundListener
	{
		void onBackgroundClick();
	}

	/**
	 * Compares the clicked view's id against three ids and calls the matching listener if it is
	 * set; a tap on any other view does nothing.
	 */
	private class ClickHandler implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			if (v.getId() == R.id.iv_backgroud)
			{
				if (backgroundListener != null)
				{
					backgroundListener.onBackgroundClick();
				}
			}
			else if (v.getId() == R.id.iv_my_avatar)
			{
				if (avatarListener != null)
				{
					avatarListener.onAvatarClick();
				}
			}
			else if (v.getId() == R.id.ll_message)
			{
				if (messageListener != null)
				{
					messageListener.onMessageClick();
				}
			}
		}
	}
}
