/*
 * Abstract response handler that turns each reply into an ApiCallResult, backed by a cache keyed
 * by request URL and JSON body. onSuccess parses the body and caches it only when the result
 * reports success; otherwise it dismisses the current dialog. onFailure dismisses the dialog and
 * parses the cached body, or shows a network toast when nothing is cached. Subclasses read the
 * outcome through getApiCallResult and getResponse, and an override that skips super leaves both
 * unset.
 */
package com.welvezo.cvp.util.asynchttp;

import cz.msebera.android.httpclient.Header;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.welvezo.cvp.AppController;
import com.welvezo.cvp.R;
import com.welvezo.cvp.activity.login.LoginActivity;
import com.welvezo.cvp.entity.ApiCallResult;
import com.welvezo.cvp.manager.ApiManagerUtil;
import com.welvezo.cvp.manager.CachUtil;
import com.welvezo.cvp.util.AppLogger;
import com.welvezo.cvp.util.AppUtil;
import com.welvezo.cvp.util.DensityUtil;
import com.welvezo.cvp.util.PrefsUtil;
import com.welvezo.cvp.widget.DialogManager;
import com.welvezo.cvp.widget.DialogUtil;

public  abstract class MyAsyncHttpResponseHandler extends AsyncHttpResponseHandler {

	/**
	 * Shared by all instances, so when several requests report an expired token together only one
	 * dialog is shown; either button resets it.
	 */
	private static boolean isShowOverToken=false;
	private final String TAG = "MyAsyncHttpResponseHandler";
	private Context context;
	private String response=null;
	private String requestUrl="";
	private String requestJsonstr="";
	private ApiCallResult<Object> apiResultModel = null;
	/**
	 * When false, onFailure shows no toast on a cache miss.
	 */
	private boolean fgShowErro=true;

	public MyAsyncHttpResponseHandler(Context context, String requestUrl, String requestJsonstr) {
		super();
		this.context = context;
		this.requestUrl = requestUrl;
		this.requestJsonstr = requestJsonstr;
	}
	public MyAsyncHttpResponseHandler(Context context, String requestUrl, String requestJsonstr,boolean fgShowErro) {
		super();
		this.context = context;
		this.requestUrl = requestUrl;
		this.requestJsonstr = requestJsonstr;
		this.fgShowErro=fgShowErro;
	}
	/**
	 * token过期弹出框
	 */
	public static void showTokenOverdueDialog(Context context, int errorCode,
			String msg) {
		// Code -2 shows a non-cancelable dialog with only the confirm button visible. That button
		// logs out, calls AppController.finishAllActivity and opens LoginActivity. Any other code
		// shows msg as a toast, except the exact authentication-failure message, which is dropped.
		switch (errorCode) {
		case -2:
			final Dialog dialog = new Dialog(context,R.style.MyDialog);
			dialog.setCancelable(false);
			View dialogView = View.inflate(context, R.layout.pop_forum_chats_del_group,
					null);
			TextView tv_erroMsg = (TextView) dialogView
					.findViewById(R.id.pop_window_hint);
			final Button btnOk = (Button) dialogView
					.findViewById(R.id.pop_window_cancel);
			Button btnCancel = (Button) dialogView
					.findViewById(R.id.pop_window_confirm);
			dialogView.findViewById(R.id.view_vertical_line).setVisibility(View.GONE);
			tv_erroMsg.setText(msg);
			tv_erroMsg.setTextSize(16);
			tv_erroMsg.setPadding(0, DensityUtil.dp2px(context,6), 0, DensityUtil.dp2px(context,6));
			tv_erroMsg.setTextColor(context.getResources().getColor(R.color.textNewGray));
			btnOk.setBackgroundResource(R.drawable.list_view_item_selector_bottom);
			btnOk.setText("确定");
			btnOk.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				
					dialog.dismiss();
					PrefsUtil.logout(context);
					AppController.finishAllActivity();
					Intent intent = new Intent(context, LoginActivity.class);
					context.startActivity(intent);
					isShowOverToken=false;
				}
			});

			btnCancel.setVisibility(View.GONE);
			btnCancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					dialog.dismiss();
					isShowOverToken=false;
				}
			});
			 
			dialog.setContentView(dialogView);
			int w = DensityUtil.dp2px(context, 40);
			AppUtil.setDialogWidth(context, dialog,w);
			// Exceptions from show are swallowed. The flag is set only after show returns, so a
			// failed show still lets a later dialog appear.
			try {
				if(!isShowOverToken){
					dialog.show();
					isShowOverToken = true;
				}
			} catch (Exception e) {
			}
			break;
		default:
			if("用户鉴权失败！".equals(msg)){
				return;
			}else{
				DialogUtil.showToastWithDuration(context, msg);
			}
			break;
		}

	}

	/**
	 * Leaves context null and requestUrl and requestJsonstr empty.
	 */
	public MyAsyncHttpResponseHandler(Looper looper) {
		super(looper);
	}
	public ApiCallResult<Object> getApiCallResult(){
		return apiResultModel;
	}
	public String getResponse(){
		return response;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {

		String content = new String(responseBody);
		try{
			
			// A parse exception is logged and leaves apiResultModel null, which the check below
			// treats as a failed call.
			apiResultModel = ApiManagerUtil.getCommonApiResult(null, content);
			
		}catch(Exception ee){
			AppLogger.info(TAG, "parse result failed:" + ee);
		}
		if(apiResultModel==null || !apiResultModel.isSuccess()){
			
			DialogManager.dismissCurrent();
		}else{
			
			CachUtil.saveCache(context, requestUrl, requestJsonstr, content);
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody,Throwable error) {
		
		AppLogger.info("InitAsyncHttp", "onFailure2:" +error);
		DialogManager.dismissCurrent();
		// The cached body from an earlier successful call with the same URL and JSON stands in for
		// the failed one; response stays null when nothing is cached.
		this.response = CachUtil.getCachedResponse(context, requestUrl,
				requestJsonstr);
		if (this.response == null) {
			if(fgShowErro){
			
			// An UnknownHostException, whose description contains "Host", gets the poor-network
			// text; other errors get the neterro string.
			if(error.toString().contains("Host")){
			 DialogUtil.showToastWithDuration(context, "网络不给力，请检查网络设置。");	
			}else{
				DialogUtil.showToastRes(context, R.string.neterro);	
			}
			
			}
		} else if(!"".equals(this.response)) {
			// An empty cached string leaves apiResultModel unchanged.
			apiResultModel = ApiManagerUtil.getCommonApiResult(null, this.response);
		}
	}

	@Override
	public void onCancel() {
		super.onCancel();
		AppLogger.info("InitAsyncHttp", "post is Cancel");
	}

	@Override
	public void onFinish() {
		AppLogger.info("InitAsyncHttp", "post is Finish");
	}

}
