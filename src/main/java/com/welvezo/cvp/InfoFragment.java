/*
 * Shows an information page in a custom web view under a title bar. initViews takes the page
 * address from the first entry of AppValueUtil's category list, or a fixed address when that list
 * is null or empty. It then builds the title bar with a label and a hidden dropdown icon, attaches
 * the progress bar and loads the page. initData then makes the right-hand title icon open
 * MessageActivity. The remaining lifecycle overrides only call BaseFragment.
 */
package com.welvezo.cvp;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvezo.cvp.activity.MessageActivity;
import com.welvezo.cvp.entity.AppValue;
import com.welvezo.cvp.manager.AppValueUtil;
import com.welvezo.cvp.util.AppLogger;
import com.welvezo.cvp.util.NetworkUtil;
import com.welvezo.cvp.widget.CustomWebView;

import java.util.List;

/**
 * 资讯界面
 *
 */
public class InfoFragment extends BaseFragment implements View.OnClickListener {

	private String url;
	private CustomWebView webView;

    /**
     * Only the first element's ParamMdesc is used, and it becomes the page address.
     */
    protected List<AppValue> appValues;
	private FragmentManager fragmentManager;
	private ProgressBar progressBar;
	private View rightIconView;
	private TextView redPointTv;
	private LinearLayout titleLayout;

	private LinearLayout titleBar;
	private String title = "资讯";
	/**
	 * 资讯加载失败
	 */
	private LinearLayout errorLayout;
	/**
	 * Made visible, with the error panel hidden, only when a network is available; otherwise the
	 * visibility comes from the layout, but the page is loaded either way.
	 */
	private RelativeLayout infoLayout;

	private Button backReoladBtn ;
	@Override
	public int getLayoutId() {
		return R.layout.fragment_info;
	}

	@Override
	public void initViews() {
		titleBar =  (LinearLayout)getView().findViewById(R.id.titlebar);
		errorLayout =(LinearLayout)getView().findViewById(R.id.ll_web_error);
		infoLayout = (RelativeLayout)getView().findViewById(R.id.rl_info_frag);
		backReoladBtn=(Button)getView().findViewById(R.id.btn_web_error_back);
		// The back button inside the error panel is always hidden.
		backReoladBtn.setVisibility(View.GONE);
		AppLogger.error(getClass().getName(), "initView");
        appValues = AppValueUtil.getCatInfoList(context);
        // An empty or null category list selects the fixed fallback address.
        if(appValues != null && appValues.size() > 0){
        	url = appValues.get(0).getParamMdesc();
        }else{
        	url = "http://news.example:81/infopage/?cat=14";
        }
		// The returned container is the title_ll block, whose click listener below does nothing.
		titleLayout = setupTitleBar(title,R.drawable.xiala);
		fragmentManager = getActivity().getSupportFragmentManager();
		progressBar = (ProgressBar) getView().findViewById(R.id.info_pb);
		webView = (CustomWebView) getView().findViewById(R.id.info_webView);
		rightIconView = getView().findViewById(R.id.title_ib_right2);
		redPointTv = (TextView) getView().findViewById(R.id.iv_red_point);
		// The progress bar is attached before loadUrl is called.
		webView.setProgressBar(progressBar);
		if (NetworkUtil.isNetworkAvailable(context)) {
			infoLayout.setVisibility(View.VISIBLE);
			errorLayout.setVisibility(View.GONE);
		} 

		webView.setTitle("资讯");
		webView.loadUrl(url);
		titleLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
	}

	@Override
	public void initData() {
		// Runs after initViews, which must already have found rightIconView.
		rightIconView.setOnClickListener(this);
	}

	@Override
	public void releaseViews() {

	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.title_ib_right2:
			intent.setClass(getActivity(), MessageActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		// Assumes the host is HomeActivity; any other host makes this cast throw
		// ClassCastException.
		HomeActivity activity = (HomeActivity) getActivity();
		int tabIndex= activity.tabHost.getCurrentTab();
		AppLogger.info("pathtest", "onResume:"+toString());
		if (tabIndex!=HomeActivity.tabIndexNext) {
			
		}
		
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	@Override
	public void onStop() {
		super.onStop();
	}
	
	/**
	 * Hides the plain title text and shows the title_ll block carrying titleStr. The icon gets res
	 * and vertical centring but is left GONE.
	 */
	private LinearLayout setupTitleBar(String titleStr, int res) {
		TextView titleTv = (TextView) getView().findViewById(R.id.title_tv);
		titleTv.setVisibility(View.GONE);
		LinearLayout lLayout = (LinearLayout) getView().findViewById(
				R.id.title_ll);
		lLayout.setVisibility(View.VISIBLE);

		TextView tv = (TextView) getView().findViewById(R.id.title_ll_tv);
		tv.setText(titleStr);
		tv.setVisibility(View.VISIBLE);

		ImageView iv = (ImageView) getView().findViewById(R.id.title_ll_iv);
		LinearLayout.LayoutParams ivlp = (LinearLayout.LayoutParams) iv
				.getLayoutParams();
		ivlp.gravity = Gravity.CENTER_VERTICAL;
		iv.setLayoutParams(ivlp);
		iv.setImageResource(res);
		iv.setVisibility(View.GONE);
		return lLayout;
	}

}
