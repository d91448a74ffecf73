package com.welvezo.cvp;

import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.widget.TabHost.OnTabChangeListener;

import com.welvezo.cvp.activity.profile.WebViewFeedBackActivity;
import com.welvezo.cvp.message.MessageUtil;
import com.welvezo.cvp.util.PrefsUtil;
import com.welvezo.cvp.util.TextTool;

import java.util.ArrayList;
import java.util.List;

/**
 * 主界面：首页、资讯、我是医生、我的 四个标签
 */
public class HomeActivity extends BaseActivity {

	public static int tabIndexBase = 0;
	public static int tabIndexNext = 1;
	public static int tabIndexFollow = 3;

	public FragmentTabHost tabHost;
	public String currentTabId = "home";
	public int forumUnreadCount;
	public int chatUnreadCount;

	@Override
	public int getLayoutId() {
		return R.layout.activity_home;
	}

	@Override
	public void initViews() {
		tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		tabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		addTab("home", "首页", MainFragment.class);
		addTab("info", "资讯", InfoFragment.class);
		addTab("doctor", "我是医生", IamDoctorFragment.class);
		addTab("profile", "我的", ProfileFragment.class);
		tabHost.setOnTabChangedListener(new OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				currentTabId = tabId;
			}
		});
	}

	private void addTab(String tabId, String label, Class<?> fragment) {
		tabHost.addTab(tabHost.newTabSpec(tabId).setIndicator(label), fragment, null);
	}

	@Override
	public void initData() {
		// 启动广告带来的 url，或推送通知带来的 enterUrl，打开对应页面
		String url = getIntent().getStringExtra("url");
		if (!TextTool.isNotEmpty(url)) {
			url = getIntent().getStringExtra("enterUrl");
		}
		if (TextTool.isNotEmpty(url)) {
			Intent intent = new Intent(this, WebViewFeedBackActivity.class);
			intent.putExtra("url", url);
			startActivity(intent);
		}
	}

	/**
	 * 刷新首页通知公告的未读数
	 */
	public void refreshMsgUnread() {
		MainFragment mainFragment = (MainFragment) getSupportFragmentManager().findFragmentByTag("home");
		if (mainFragment != null && mainFragment.getView() != null) {
			List<Integer> unreadByType = new ArrayList<Integer>();
			MessageUtil.getMessageNoticeUnreadNum(this, unreadByType);
			// 圈子里回复、赞我的消息（类型31）的未读数
			PrefsUtil.putInt2(this, "numUnReadAboutMe", unreadByType.isEmpty() ? 0 : unreadByType.get(1));
			mainFragment.setMessageCount(unreadByType.isEmpty() ? 0 : unreadByType.get(0));
		}
	}

	/**
	 * 刷新圈子、私信的未读数和通知公告的未读数
	 */
	public void refreshUnreadState() {
		forumUnreadCount = PrefsUtil.getInt3(this, "numUnReadAboutMe");
		chatUnreadCount = PrefsUtil.getInt3(this, "numUnReadChats");
		MainFragment mainFragment = (MainFragment) getSupportFragmentManager().findFragmentByTag("home");
		if (mainFragment != null && mainFragment.getView() != null) {
			mainFragment.setUnreadCounts(forumUnreadCount, chatUnreadCount, PrefsUtil.getInt3(this, "numUnReadChatsSys"));
		}
		refreshMsgUnread();
	}
}
