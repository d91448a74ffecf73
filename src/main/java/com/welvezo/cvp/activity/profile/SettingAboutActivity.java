/*
 * Builds the settings and about screen: it shows the app version, hides the system-notice badge,
 * and routes taps on its rows to the store rating page, a feature web page, push and remind
 * settings, feedback, legal notices, system notices or logout. A Handler reacts to messages by
 * their what value. Value 0 carries the latest version string, which is compared with the local
 * version to either show the update dialog or toast that the app is current. Value 1 toasts an
 * update failure.
 */
package com.welvezo.cvp.activity.profile;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvezo.cvp.BaseActivity;
import com.welvezo.cvp.R;
import com.welvezo.cvp.SplashActivity;
import com.welvezo.cvp.activity.profile.setting.AboutActivity;
import com.welvezo.cvp.activity.profile.setting.FeedbackActivity;
import com.welvezo.cvp.activity.profile.setting.LegalNoticeActivity;
import com.welvezo.cvp.activity.profile.setting.PushSettingActivity;
import com.welvezo.cvp.activity.profile.setting.RemindSettingActivity;
import com.welvezo.cvp.entity.User;
import com.welvezo.cvp.util.ActivityTransitionUtil;
import com.welvezo.cvp.util.AppLogger;
import com.welvezo.cvp.util.PrefsUtil;
import com.welvezo.cvp.util.TitleBarUtil;
import com.welvezo.cvp.widget.DialogUtil;

public class SettingAboutActivity extends BaseActivity implements View.OnClickListener {

	private LinearLayout scoreLayout;
	private LinearLayout functionLayout;
	private LinearLayout systemNoticeLayout;
	private LinearLayout pushLayout;
	private LinearLayout remindLayout;
	private LinearLayout feedbackLayout;
	private LinearLayout legalLayout;
	private Button logoutButton;
	private TextView versionTextView;

	/**
	 * Filled in initViews from SplashActivity.getVersionCode and compared with latestVersion when
	 * a what-0 message arrives.
	 */
	private String localVersion;
	private String latestVersion;
	/**
	 * Created by the version row's click case and passed to showUpdateDialog; it holds whatever
	 * that case last produced, if anything.
	 */
	private ProgressDialog progressDialog;

	private TextView noticeCountTextView;
	private TextView lawTextView;

	@Override
	public int getLayoutId() {
		return R.layout.activity_setting_about;
	}

	private Handler updateHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The value of what picks the case: 0 means obj holds the latest version string, 1
			// means a failed update, and 2 or any other value does nothing.
			int type = msg.what;
			if (type == 0) {
				latestVersion = (String) msg.obj;
				boolean isNeed = SplashActivity.isNeedUpdate(context, localVersion, latestVersion);
				if (isNeed) {
					AppLogger.info("SettingActivity", "弹出来升级对话框");
					SplashActivity.showUpdateDialog(context, progressDialog, updateHandler);
				} else {
					DialogUtil.showToastWithDuration(getApplicationContext(), "当前已是最新版本");
				}
			} else if (type == 1) {
				DialogUtil.showToastWithDuration(getApplicationContext(), "版本更新失败");
			} else if (type == 2) {

			}
		}

	};

	/**
	 * 初始化控件
	 */

	@Override
	public void initViews() {
		// 头部
		TitleBarUtil.setTitle(activity, "关于快乐疫苗");

		View btnBack = TitleBarUtil.setLeftImageButton(activity,
				R.drawable.title_back);

		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
				ActivityTransitionUtil.overridePageTransition(
						2, activity);
			}
		});

		scoreLayout = (LinearLayout) findViewById(R.id.ll_score);
		functionLayout = (LinearLayout) findViewById(R.id.ll_function);
		systemNoticeLayout = (LinearLayout) findViewById(R.id.ll_system_notice);
		pushLayout = (LinearLayout) findViewById(R.id.ll_setting_push);
		remindLayout = (LinearLayout) findViewById(R.id.ll_setting_remind);
		feedbackLayout = (LinearLayout) findViewById(R.id.ll_setting_feedback);
		legalLayout = (LinearLayout) findViewById(R.id.ll_setting_legal_notices);
		logoutButton = (Button) findViewById(R.id.btn_logout);
		versionTextView = (TextView) findViewById(R.id.tv_setting_version);
		localVersion = SplashActivity.getVersionCode(context);
		String fullVersion = SplashActivity.getVersionNameWithBuild(context);
		versionTextView.setText("快乐疫苗 V "
				+ fullVersion.substring(0, fullVersion.indexOf(" (")));
		noticeCountTextView = (TextView) findViewById(R.id.tv_num_notice);
		lawTextView = (TextView) findViewById(R.id.tv_setting_law);

		User currentUser = PrefsUtil.getUser(context);
		// The seen flag is stored per user, e.g. id 42 gives the key "seeUpdate42"; the
		// system-notices case sets the same key to true.
		String seeUpdate = "seeUpdate" + currentUser.getUserInfo().getId();
		final boolean seeUpdateValue = PrefsUtil.getBoolean(context, seeUpdate);
		// Whichever way the flag reads, the badge is cleared and hidden.
		if (!seeUpdateValue) {
			noticeCountTextView.setText("");
			noticeCountTextView.setVisibility(View.GONE);
		} else {
			noticeCountTextView.setText("");
			noticeCountTextView.setVisibility(View.GONE);
		}
	}

	@Override
	public void initData() {
		// Each registered row, the logout button and the law text route into onClick below.
		scoreLayout.setOnClickListener(this);
		functionLayout.setOnClickListener(this);
		systemNoticeLayout.setOnClickListener(this);
		pushLayout.setOnClickListener(this);
		remindLayout.setOnClickListener(this);
		feedbackLayout.setOnClickListener(this);
		legalLayout.setOnClickListener(this);
		logoutButton.setOnClickListener(this);
		lawTextView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// One Intent is shared by the navigation cases; the rating and law-text cases build their
		// own.
		Intent intent = new Intent();
		switch (v.getId()) {
			case R.id.ll_function :
				intent.setClass(context, WebViewFeedBackActivity.class);
				intent.putExtra("from", 1);
				startActivity(intent);
				ActivityTransitionUtil.overridePageTransition(
						1, activity);
				break;
			case R.id.ll_setting_push :
				intent.setClass(context, PushSettingActivity.class);
				startActivity(intent);
				ActivityTransitionUtil.overridePageTransition(
						1, activity);
				break;
			case R.id.ll_setting_remind :
				intent.setClass(context, RemindSettingActivity.class);
				startActivity(intent);
				ActivityTransitionUtil.overridePageTransition(
						1, activity);
				break;
			case R.id.ll_setting_about :
				intent.setClass(context, AboutActivity.class);
				startActivity(intent);
				ActivityTransitionUtil.overridePageTransition(
						1, activity);
				break;
			case R.id.ll_setting_legal_notices :
				intent.setClass(context, LegalNoticeActivity.class);
				startActivity(intent);
				ActivityTransitionUtil.overridePageTransition(
						1, activity);
				break;
			case R.id.ll_setting_feedback :
				intent.setClass(context, FeedbackActivity.class);
				startActivity(intent);
				ActivityTransitionUtil.overridePageTransition(
						1, activity);
				break;
			case R.id.ll_setting_version :
				// Only creates the progress dialog kept for the update flow; this case starts no
				// version check.
				progressDialog = SplashActivity.createProgressDialog(this);
				break;
			case R.id.btn_logout :
				// Logout is handled entirely by EditAccountActivity.logout.
				EditAccountActivity.logout(context);
				break;
			case R.id.ll_score :
				Uri uri = Uri.parse("market://details?id=" + getPackageName());
				Intent intent_score = new Intent(Intent.ACTION_VIEW, uri);
				intent_score.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				try {
					startActivity(intent_score);
				} catch (ActivityNotFoundException e) {
					AppLogger.info("SettingActivity", "no market app found");
				}
				break;
			case R.id.ll_system_notice :
				User currentUser1 = PrefsUtil.getUser(context);
				String seeUpdate1 = "seeUpdate" + currentUser1.getUserInfo().getId();
				// Marks the notices as seen for this user before opening the list, and hides the
				// badge at once.
				PrefsUtil.putBoolean(context, seeUpdate1, true);

				noticeCountTextView.setText("");
				noticeCountTextView.setVisibility(View.GONE);
				intent.setClass(context, SysNoticeListActivity.class);
				startActivity(intent);
				ActivityTransitionUtil.overridePageTransition(
						1, activity);
				break;
			case R.id.tv_setting_law :
				// Opens legal notices without the page transition used by the legal-notice row.
				startActivity(new Intent(context, LegalNoticeActivity.class));
				break;
			default:
				break;

		}
	}

}
