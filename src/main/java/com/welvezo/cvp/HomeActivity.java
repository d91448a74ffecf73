/*
 * Main screen built on a FragmentTabHost with four fragment tabs. The tab ids double as fragment
 * tags, which lets the unread-count methods find the home fragment with findFragmentByTag. On
 * start, initData reads the launch intent: a native push opens its screen through openNative, and
 * otherwise a url or enterUrl extra opens a web page. refreshUnreadState reads stored counts and
 * then calls refreshMsgUnread, which stores a new value for the next call.
 */
package com.welvezo.cvp;

import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.widget.TabHost.OnTabChangeListener;

import com.welvezo.cvp.activity.EncyclopediasActivity;
import com.welvezo.cvp.activity.MoreActivity;
import com.welvezo.cvp.activity.profile.WebViewFeedBackActivity;
import com.welvezo.cvp.entity.MsgCustom;
import com.welvezo.cvp.message.MessageUtil;
import com.welvezo.cvp.schoolcheck.SchoolCheckActivity;
import com.welvezo.cvp.util.PrefsUtil;
import com.welvezo.cvp.util.TextTool;

import java.util.ArrayList;
import java.util.List;

/**
 * 主界面：首页、资讯、我是医生、我的 四个标签
 */
public class HomeActivity extends BaseActivity {

	/**
	 * Public static indexes with no readers in this class.
	 */
	public static int tabIndexBase = 0;
	public static int tabIndexNext = 1;
	public static int tabIndexFollow = 3;

	public FragmentTabHost tabHost;
	/**
	 * Starts as "home" to match the first tab added; the change listener keeps it current
	 * afterwards.
	 */
	public String currentTabId = "home";
	/**
	 * Cached by refreshUnreadState from preferences, so they hold the values from the most recent
	 * refresh.
	 */
	public int forumUnreadCount;
	public int chatUnreadCount;

	@Override
	public int getLayoutId() {
		return R.layout.activity_home;
	}

	@Override
	public void initViews() {
		tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		// setup must run before any addTab call, because the host needs the fragment manager and
		// the content container id to attach tab fragments.
		tabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		// The tab id "home" is also the fragment tag that refreshMsgUnread and refreshUnreadState
		// look up.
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
		// No argument bundle is passed, so each tab fragment is created with no arguments.
		tabHost.addTab(tabHost.newTabSpec(tabId).setIndicator(label), fragment, null);
	}

	@Override
	public void initData() {
		// 原生类型的推送通知：打开 enterUrl 所指的界面
		if (MsgCustom.typeNative.equals(getIntent().getStringExtra("enterType"))) {
			openNative(getIntent().getStringExtra("enterUrl"));
			// The return stops a native push from also opening a web page below.
			return;
		}
		// 启动广告带来的 url，或推送通知带来的 enterUrl，打开对应页面
		String url = getIntent().getStringExtra("url");
		// A url extra from a launch ad wins; enterUrl is read only when url is empty.
		if (!TextTool.isNotEmpty(url)) {
			url = getIntent().getStringExtra("enterUrl");
		}
		// With neither extra present, nothing is opened and the home tab stays in front.
		if (TextTool.isNotEmpty(url)) {
			Intent intent = new Intent(this, WebViewFeedBackActivity.class);
			intent.putExtra("url", url);
			startActivity(intent);
		}
	}

	/**
	 * 打开原生推送所指的界面，首页的功能入口与首页点击时相同
	 */
	private void openNative(String enterUrl) {
		// A throwaway MsgCustom is used only to turn enterUrl into a native index through
		// getIdxNative.
		MsgCustom msgCustom = new MsgCustom();
		msgCustom.setUrl(enterUrl);
		// Most cases reuse MainFragment.onFuncClick with the home button ids, so a push acts like
		// tapping that entry. Encyclopedia, school check and more open activities directly, and an
		// unknown index does nothing.
		switch (msgCustom.getIdxNative()) {
		case MsgCustom.idxVaccinationBook:
			MainFragment.onFuncClick(R.id.ll_func_vaccine, this);
			break;
		case MsgCustom.idxRemindReservation:
			MainFragment.onFuncClick(R.id.ll_func_remind, this);
			break;
		case MsgCustom.idxNotification:
			MainFragment.onFuncClick(R.id.ll_func_appointment, this);
			break;
		case MsgCustom.idxEncyclopedia:
			startActivity(new Intent(this, EncyclopediasActivity.class));
			break;
		case MsgCustom.idxParentingBook:
			MainFragment.onFuncClick(R.id.ll_func_mom_school, this);
			break;
		case MsgCustom.idxAskDoctor:
			MainFragment.onFuncClick(R.id.ll_func_doctor, this);
			break;
		case MsgCustom.idxEnterSchoolCheck:
			startActivity(new Intent(this, SchoolCheckActivity.class));
			break;
		case MsgCustom.idxParentCommunity:
			MainFragment.onFuncClick(R.id.ll_func_family, this);
			break;
		case MsgCustom.idxMore:
			startActivity(new Intent(this, MoreActivity.class));
			break;
		default:
			break;
		}
	}

	/**
	 * 刷新首页通知公告的未读数
	 */
	public void refreshMsgUnread() {
		MainFragment mainFragment = (MainFragment) getSupportFragmentManager().findFragmentByTag("home");
		// Skips the update when the home fragment has not been created or has no view yet.
		if (mainFragment != null && mainFragment.getView() != null) {
			List<Integer> unreadByType = new ArrayList<Integer>();
			// Fills the list in place. Element 0 is the notice count and element 1 is the count
			// stored for the forum.
			MessageUtil.getMessageNoticeUnreadNum(this, unreadByType);
			// 圈子里回复、赞我的消息（类型31）的未读数
			PrefsUtil.putInt(this, "numUnReadAboutMe", unreadByType.isEmpty() ? 0 : unreadByType.get(1));
			mainFragment.setMessageCount(unreadByType.isEmpty() ? 0 : unreadByType.get(0));
		}
	}

	/**
	 * 刷新圈子、私信的未读数和通知公告的未读数
	 */
	public void refreshUnreadState() {
		// This reads the forum count stored by the previous refreshMsgUnread; the call at the end
		// stores a newer value for the next refresh.
		forumUnreadCount = PrefsUtil.getIntOrZero(this, "numUnReadAboutMe");
		chatUnreadCount = PrefsUtil.getIntOrZero(this, "numUnReadChats");
		MainFragment mainFragment = (MainFragment) getSupportFragmentManager().findFragmentByTag("home");
		if (mainFragment != null && mainFragment.getView() != null) {
			// The system chat count comes straight from preferences and is not cached in a field.
			mainFragment.setUnreadCounts(forumUnreadCount, chatUnreadCount, PrefsUtil.getIntOrZero(this, "numUnReadChatsSys"));
		}
		refreshMsgUnread();
	}
}
