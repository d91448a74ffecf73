/*
 * Lists a fixed set of system notices and opens the one tapped in WebViewFeedBackActivity. The
 * notice URL has the current user's token, user id, device type and interface version appended as
 * query parameters.
 */
package com.welvezo.cvp.activity.profile;

import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ListView;

import com.welvezo.cvp.BaseActivity;
import com.welvezo.cvp.R;
import com.welvezo.cvp.adapter.SystemNoticeAdapter;
import com.welvezo.cvp.entity.SystemNotice;
import com.welvezo.cvp.entity.User;
import com.welvezo.cvp.util.ActivityTransitionUtil;
import com.welvezo.cvp.util.PrefsUtil;
import com.welvezo.cvp.util.TitleBarUtil;

import java.util.ArrayList;
import java.util.List;

public class SysNoticeListActivity extends BaseActivity {
	/**
	 * Filled once by loadNotices and shared by reference with the adapter, so positions in the
	 * list match indices here.
	 */
	private List<SystemNotice> notices = new ArrayList<SystemNotice>();

	private ListView listView;
	private SystemNoticeAdapter noticeAdapter;
	/**
	 * A single Intent is reused for every click. Each click overwrites the same "from" and "url"
	 * extras, so no stale value survives.
	 */
	private Intent intent;

	@Override
	public int getLayoutId() {
		return R.layout.activity_sys_notice;
	}

	private void loadNotices() {
		notices.add(new SystemNotice("快乐疫苗V3.3.0版本更新", "2017-08-25", "http://yun.vaccine-app.example:81/info/?p=44184"));
		notices.add(new SystemNotice("快乐疫苗V2.5版本更新", "2016-03-28", "http://fit.vaccine-app.example:81/info/?p=3027"));
		notices.add(new SystemNotice("快乐疫苗V2.0版本更新", "2015-10-21", "http://fit.vaccine-app.example:81/info/?p=3022"));
	}

	@Override
	public void initViews() {
		// The notices must be loaded before the adapter is created, or the list would start out
		// empty.
		loadNotices();
		intent = new Intent();
		TitleBarUtil.setTitle(activity, "系统通知");
		ImageButton backBtn = TitleBarUtil.setLeftImageButton(activity, R.drawable.title_back);
		backBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				ActivityTransitionUtil.overridePageTransition(2, activity);
			}
		});
		listView = (ListView) findViewById(R.id.lv_list);
		noticeAdapter = new SystemNoticeAdapter(context, notices);
		listView.setAdapter(noticeAdapter);
	}

	@Override
	public void initData() {
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				intent.setClass(context, WebViewFeedBackActivity.class);
				intent.putExtra("from", 2);
				String url = notices.get(position).getUrl();
				User user = PrefsUtil.getUser(activity);
				// The separator depends on whether the URL already has a query. For example,
				// "a/b?p=1" becomes
				// "a/b?p=1&zt_app_token=T&userId=U&deviceType=Android9&interfaceVersion=v4.0.5" on
				// release 9, while "a/b" gets "?" before zt_app_token instead.
				if (url.contains("?")){
					url = url + "&zt_app_token=" + user.getToken()
							+ "&userId=" + user.getUserInfo().getId()
							+ "&deviceType=Android" + Build.VERSION.RELEASE
							+ "&interfaceVersion=v4.0.5";
				}else{
					url = url + "?zt_app_token=" + user.getToken()
							+ "&userId=" + user.getUserInfo().getId()
							+ "&deviceType=Android" + Build.VERSION.RELEASE
							+ "&interfaceVersion=v4.0.5";
				}
				// The fully built URL replaces any earlier one on the reused Intent before the web
				// screen starts.
				intent.putExtra("url", url);
				startActivity(intent);
				ActivityTransitionUtil.overridePageTransition(1, activity);
			}
		});
	}

	/**
	 * Results returned by screens started from here are ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

}
