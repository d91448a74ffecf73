/*
 * Shows a static instructions page, info.html from the app's assets, in a WebView under the title
 * 填表说明. The title bar's back button or the back key closes it.
 */
package com.welvezo.cvp.activity.iamdoctor.vaccinerate;

import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.welvezo.cvp.BaseActivity;
import com.welvezo.cvp.R;
import com.welvezo.cvp.util.AppLogger;
import com.welvezo.cvp.util.TitleBarUtil;

public class WebAtentionActivity extends BaseActivity {

	private WebView webView;
	
	@Override
	public int getLayoutId() {
		return R.layout.activity_webview_normal;
	}

	@Override
	public void initViews() {
		TitleBarUtil.setTitle(activity, "填表说明");
		TitleBarUtil.setLeftImageButton(activity, R.drawable.back_btn)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		webView = (WebView) findViewById(R.id.webView);
		webView.loadUrl("file:///android_asset/" + "info.html");

	}

	@Override
	public void initData() {

	}

	@Override
	protected void onResume() {
		super.onResume();
		AppLogger.error(getClassName(), "onResume");
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Destroys the WebView when the activity goes away, releasing its resources.
		webView.destroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

}
