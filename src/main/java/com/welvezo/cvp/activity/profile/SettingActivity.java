/*
 * Builds the profile settings screen: a list of rows that open other settings, web and account
 * screens, a version row with a "new" badge, and a logout button that asks for confirmation in a
 * popup. initViews finds every row and shows the installed version name. initData then points each
 * row at the shared onClick, which picks a target screen by view id. Version-check results arrive
 * as messages on updateHandler, and the isInitialCheck flag decides whether a result only sets the
 * badge or is shown to the user. Confirming logout signs the user out and clears stored Wechat, QQ
 * and Sina Weibo authorisation through ShareSDK.
 */
package com.welvezo.cvp.activity.profile;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.welvezo.cvp.BaseActivity;
import com.welvezo.cvp.R;
import com.welvezo.cvp.SplashActivity;
import com.welvezo.cvp.activity.login.ForgetPassActivity;
import com.welvezo.cvp.activity.profile.setting.FeedbackActivity;
import com.welvezo.cvp.activity.profile.setting.PushSettingActivity;
import com.welvezo.cvp.activity.profile.setting.RemindSettingActivity;
import com.welvezo.cvp.util.ActivityTransitionUtil;
import com.welvezo.cvp.util.AppLogger;
import com.welvezo.cvp.util.DensityUtil;
import com.welvezo.cvp.util.ScreenUtil;
import com.welvezo.cvp.util.TitleBarUtil;
import com.welvezo.cvp.util.ViewUtils;
import com.welvezo.cvp.widget.DialogUtil;

/**
 * BaseActivity calls getLayoutId, initViews and initData; initData relies on the view fields that
 * initViews assigns.
 */
public class SettingActivity extends BaseActivity implements OnClickListener {

	private LinearLayout pushLayout;
	private LinearLayout remindLayout;
	private LinearLayout aboutLayout;
	private LinearLayout feedbackLayout;
	private Button logoutButton;
	private LinearLayout versionLayout;
	private TextView versionText;
	private String currentVersion;
	private String latestVersion;
	private ProgressDialog progressDialog;

	private TextView newTipText;
	/**
	 * Starts true and is cleared by the first version result or by a tap on the version row. While
	 * it is true, a result only changes the badge and shows nothing else to the user.
	 */
	private boolean isInitialCheck = true;

	/** 更新版本处理 */
	private Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// what 0 carries the latest version name as a String in msg.obj, and
			// SplashActivity.isNeedUpdate compares it with currentVersion. what 1 reports a failed
			// update with a toast.
			if (msg.what == 0) {
				latestVersion = (String) msg.obj;
				if (SplashActivity.isNeedUpdate(context, currentVersion,
						latestVersion)) {
					// A newer version found before any tap only reveals newTipText. No dialog
					// opens at that point.
					if (isInitialCheck) {
						isInitialCheck = false;
						newTipText.setVisibility(View.VISIBLE);

					} else {
						AppLogger.info("SettingActivity", "弹出来升级对话框");

						// After the flag has been cleared, a newer version opens the shared update
						// dialog. It receives this handler so the dialog can post its own messages
						// back here.
						SplashActivity.showUpdateDialog(context,
								progressDialog, updateHandler);
					}
				} else {
					if (isInitialCheck) {
						isInitialCheck = false;
						newTipText.setVisibility(View.GONE);

					} else {
						// The toast is shown only when the check is not the initial one, so a tap
						// on the version row gets a visible answer even when nothing is newer.
						DialogUtil.showToastWithDuration(getApplicationContext(), "当前已是最新版本");
					}

				}
			} else if (msg.what == 1) {
				DialogUtil.showToastWithDuration(getApplicationContext(), "版本更新失败");
			} else if (msg.what == 2) {
			}
		}
	};

	/**
	 * 获取当前应用程序的版本号
	 *
	 * @return 当前应用的版本号
	 */
	public static String getVersionName(Context context) {
		// Returned unchanged if the package lookup throws. The caller then shows it after the "V "
		// prefix.
		String versionName = "版本号未知";
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			versionName = info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionName;
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_setting;
	}

	private LinearLayout rootLayout;
	private LinearLayout modifyPasswordLayout;
	private LinearLayout appAboutLayout;
	private LinearLayout userAgreementLayout;
	private LinearLayout introducedLayout;
	private LinearLayout legalNoticesLayout;
	/**
	 * Every findViewById must finish here, because initData attaches listeners to these fields and
	 * a missing view would make those calls fail.
	 */
	@Override
	public void initViews() {
		TitleBarUtil.setTitle(activity, "个人设置");
		ImageButton backBtn = TitleBarUtil.setLeftImageButton(activity,
				R.drawable.title_back);
		backBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				ActivityTransitionUtil.overridePageTransition(
						2, activity);
			}
		});
		rootLayout = (LinearLayout)findViewById(R.id.ll_root);

		modifyPasswordLayout = (LinearLayout) findViewById(R.id.ll_setting_modify_password);
		
		appAboutLayout = (LinearLayout) findViewById(R.id.ll_app_about);
		pushLayout = (LinearLayout) findViewById(R.id.ll_setting_push);
		remindLayout = (LinearLayout) findViewById(R.id.ll_setting_remind);
		aboutLayout = (LinearLayout) findViewById(R.id.ll_setting_about);
		feedbackLayout = (LinearLayout) findViewById(R.id.ll_setting_feedback);
		legalNoticesLayout = (LinearLayout)findViewById(R.id.ll_setting_legal_notices);
		logoutButton = (Button) findViewById(R.id.btn_logout);
		versionLayout = (LinearLayout) findViewById(R.id.ll_setting_version);
		versionText = (TextView) findViewById(R.id.tv_setting_version);
		newTipText = (TextView) findViewById(R.id.tv_new);
		userAgreementLayout = (LinearLayout)findViewById(R.id.ll_setting_user_agreement);
		introducedLayout = (LinearLayout)findViewById(R.id.ll_setting_introduced);
		
		// A version name of 3.3.0 is shown as "V 3.3.0".
		String version = getVersionName(context);
		versionText.setText("V " + version);
	}

	@Override
	public void initData() {
		// All rows and the logout button share this activity as their listener, so onClick must
		// have a case for each id that should react.
		modifyPasswordLayout.setOnClickListener(this);
		pushLayout.setOnClickListener(this);
		remindLayout.setOnClickListener(this);
		aboutLayout.setOnClickListener(this);
		feedbackLayout.setOnClickListener(this);
		legalNoticesLayout.setOnClickListener(this);
		logoutButton.setOnClickListener(this);
		versionLayout.setOnClickListener(this);
		appAboutLayout.setOnClickListener(this);
		userAgreementLayout.setOnClickListener(this);
		introducedLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// A fresh Intent per click means extras such as "from" or "title" from an earlier tap
		// never carry over.
		Intent intent = new Intent();
		switch (v.getId()) {
			case R.id.ll_setting_push:// 设置 推送
				intent.setClass(context, PushSettingActivity.class);
				startActivity(intent);
				ActivityTransitionUtil.overridePageTransition(1, activity);
				break;
			case R.id.ll_setting_remind:
				intent.setClass(context, RemindSettingActivity.class);
				startActivity(intent);
				ActivityTransitionUtil.overridePageTransition(1, activity);
				break;
			case R.id.ll_setting_user_agreement:
				intent.setClass(context, WebViewFeedBackActivity.class);
				intent.putExtra("from", 6);
				startActivity(intent);
				ActivityTransitionUtil.overridePageTransition(1, activity);
				break;
			case R.id.ll_setting_about:
				intent.setClass(context, WebViewFeedBackActivity.class);
				intent.putExtra("from", 5);
				startActivity(intent);
				ActivityTransitionUtil.overridePageTransition(1, activity);
				break;
			case R.id.ll_setting_introduced:
				intent.setClass(context, WebViewFeedBackActivity.class);
				intent.putExtra("from", 1);
				startActivity(intent);
				ActivityTransitionUtil.overridePageTransition(1, activity);
				break;
			case R.id.ll_setting_legal_notices:
				intent.setClass(context, WebViewFeedBackActivity.class);
				intent.putExtra("from", 6);
				startActivity(intent);
				ActivityTransitionUtil.overridePageTransition(1, activity);
				break;
			case R.id.ll_setting_modify_password:
				intent.setClass(context, ForgetPassActivity.class);
				intent.putExtra("title", "密码设置");
				startActivity(intent);
				ActivityTransitionUtil.overridePageTransition(1, activity);
				break;
			case R.id.ll_setting_feedback:// 设置 反馈
				intent.setClass(context, FeedbackActivity.class);// 跳到反馈界面
				startActivity(intent);
				ActivityTransitionUtil.overridePageTransition(1, activity);
				break;
			case R.id.ll_app_about:
				intent.setClass(context, SettingAboutActivity.class);
				startActivity(intent);
				ActivityTransitionUtil.overridePageTransition(1, activity);
				break;
				case R.id.ll_setting_version:
					// Clearing the flag first means the next version result is reported by dialog
					// or toast rather than only by the badge.
					isInitialCheck = false;
					progressDialog = SplashActivity.createProgressDialog(this);
					break;
				case R.id.btn_logout:
					// 退出登录
					showLogoutPopup();
					// showLogoutPopup has to run first, because it assigns logoutPopup. Each tap
					// builds a new popup with new listeners before it is shown centred over
					// rootLayout.
					logoutPopup.showAtLocation(rootLayout, Gravity.CENTER,0,0);
					break;
				default:
					break;
		}
	}
	private PopupWindow logoutPopup;
	private void showLogoutPopup() {
		// For example, if dp2px returns 240 for 80 on a 1080-pixel-wide screen, the popup is 840
		// pixels wide.
		int width = ScreenUtil.getScreenWidth(context)
				- DensityUtil.dp2px(context ,80);

		View popView = LayoutInflater.from(context).inflate(
				R.layout.pop_forum_chats_del_group, null);
		logoutPopup = new PopupWindow(popView, width, LayoutParams.WRAP_CONTENT,true);
		TextView hint = (TextView) popView.findViewById(R.id.pop_window_hint);
		Button cancel = (Button) popView.findViewById(R.id.pop_window_cancel);
		Button confirm = (Button) popView.findViewById(R.id.pop_window_confirm);
		hint.setText("退出登录后，将收不到宝宝的提醒及预约接种服务，确定退出吗");
		hint.setPadding(DensityUtil.dp2px(context ,26),DensityUtil.dp2px(context ,12)
				,DensityUtil.dp2px(context ,26),DensityUtil.dp2px(context ,12));
		hint.setLineSpacing(DensityUtil.dp2px(context , 6),1f);
		// On older platform versions a PopupWindow reacts to outside touches and the back key only
		// when a background drawable is set, hence the empty BitmapDrawable.
		logoutPopup.setTouchable(true);
		logoutPopup.setOutsideTouchable(true);
		logoutPopup.setBackgroundDrawable(new BitmapDrawable(context.getResources(),(Bitmap)null));
		// The activity window is dimmed to 40% opacity while the popup is open. The dismiss
		// listener below restores full opacity.
		ViewUtils.setWindowAlpha(activity, 0.4f);
		logoutPopup.update();
		// This runs on every kind of dismissal (cancel, confirm, outside touch or back), so the
		// dimming is always undone.
		logoutPopup.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				ViewUtils.setWindowAlpha(activity, 1.0f);
			}
		});
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				logoutPopup.dismiss();
			}
		});
		confirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Local sign-out runs before the third-party accounts are cleared. The settings
				// screen itself stays open afterwards.
				EditAccountActivity.logout(context);
				//清除第三方登录信息
				Platform wxPlatform = ShareSDK.getPlatform(Wechat.NAME);
				Platform qqPlaform = ShareSDK.getPlatform(QQ.NAME);
				Platform sinaPlatform = ShareSDK.getPlatform(SinaWeibo.NAME);
				// removeAccount(true) drops the stored authorisation for each platform, so the
				// next third-party login has to authorise again.
				wxPlatform.removeAccount(true);
				qqPlaform.removeAccount(true);
				sinaPlatform.removeAccount(true);
				logoutPopup.dismiss();
			}
		});
	}
}
