/*
 * Requests runtime permissions for callers on API 23 and later, and handles the user's answers.
 * start passes the permission names in the intent; onCreate keeps only those still denied, and
 * onResume requests them through Activity.requestPermissions, looked up by reflection, with
 * request code 1010. For storage, camera, phone-state and fine-location denials, the result
 * handler shows a non-cancelable dialog that either asks again or opens the app's settings page.
 * The activity finishes when the request fails, when nothing is left to ask for, or when the
 * answers come back without a dialog being shown.
 */
package com.welvezo.cvp;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;

import com.welvezo.cvp.widget.PermissionDialog;

import java.lang.reflect.Method;

/**
 * 只请求权限 Activity
 */
public class PermissionProxyActivity extends Activity {

	private String[] permissions;
	/**
	 * Set while the system prompt is up, so onResume does not issue a second request.
	 */
	private boolean requesting = false;
	/**
	 * The dialog on screen, if any; while it is non-null the activity stays open and onResume
	 * sends no request.
	 */
	private PermissionDialog dialog = null;
	private boolean permissionFlag = false;

	/**
	 * permissionFlag is accepted but not put into the intent; only the permission names travel
	 * with it.
	 */
	public static void start(Context context, boolean permissionFlag,
			String... permissions) {
		Intent intent = new Intent();
		intent.setClass(context, PermissionProxyActivity.class);
		intent.putExtra("permissions", permissions);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// finish() does not end onCreate; the isFinishing check in onResume is what stops the
		// request on older API levels.
		if (Build.VERSION.SDK_INT < 23) {
			finish();
		}
		permissions = getIntent().getStringArrayExtra("permissions");
		permissions = PermissionUtils
				.getDeniedPermissions(this, permissions);
		// A null or empty array means every permission is already granted, so there is nothing to
		// ask for.
		if (permissions == null || permissions.length <= 0) {
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// After the user returns from the settings page, both flags are clear, so the permissions
		// left after onCreate's filtering are requested again.
		if (!isFinishing() && !requesting && dialog == null) {
			requestPermissions(this, permissions);
		}
	}

	private void requestPermissions(Activity activity, String... permissions) {
		try {
			// Any Throwable from the lookup or the call, such as the method being missing,
			// finishes the activity.
			Method requestPermissions = Activity.class.getDeclaredMethod(
					"requestPermissions", String[].class, int.class);
			requestPermissions.invoke(this, permissions, 1010);
			requesting = true;
		} catch (Throwable e) {
			finish();
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		requesting = false;
		// Answers for other request codes, or an empty result from an interrupted request, just
		// close the activity.
		if (1010 != requestCode || permissions.length == 0) {
			finish();
			return;
		}
		// Results are handled in order. The activity finishes afterwards unless a denial showed a
		// dialog.
		for (int i = 0; i < permissions.length; i++) {
			// grantResults is read in step with permissions, one result per name.
			handleResult(permissions[i], grantResults[i]);
		}
		// handleResult stores any dialog it shows in dialog, so staying open here means waiting
		// for the user's choice in that dialog.
		if (dialog == null) {
			finish();
		}
	}

	/**
	 * Only the first denial in one result set gets a dialog, because every branch checks dialog ==
	 * null. Denied permissions other than the four listed are ignored.
	 */
	private void handleResult(final String permission, int result) {

		if( result == PackageManager.PERMISSION_GRANTED ){
			return;
		}
		
		if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
			// When no rationale is due, the user has blocked the prompt, so only the settings page
			// can grant the permission.
			if (!shouldShowRationale(PermissionProxyActivity.this, permission)) {
				// 说明选择了不再提示
				if (dialog == null) {
					showDialog(
							getString(R.string.public_permission_disallow_msg_for_storage),
							getString(R.string.public_permission_setting),
							new Runnable() {
								@Override
								public void run() {
									// Opens this app's details screen in settings, addressed by a
									// package: URI built from getPackageName().
									Intent intent = new Intent(
											Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									intent.setData(Uri
											.fromParts("package",
													getPackageName(), null));
									startActivity(intent);
									dialog = null;
								}
							}, false);
				}
			} else {
				// 提醒框
				if (dialog == null) {
					showDialog(
							getString(R.string.public_permission_disallow_msg_for_storage),
							getString(R.string.public_permission_allow),
							new Runnable() {
								@Override
								public void run() {
									// Asks again for just this one permission, not the whole
									// original set.
									requestPermissions(
											PermissionProxyActivity.this,
											permission);
									dialog = null;
								}
							}, false);
				}
			}
		} else if (Manifest.permission.CAMERA.equals(permission)) {
			// The camera branch mirrors the storage branch and differs only in its message text.
			if (!shouldShowRationale(PermissionProxyActivity.this, permission)) {
				// 说明选择了不再提示
				if (dialog == null) {
					showDialog(
							getString(R.string.public_permission_disallow_msg_for_camera),
							getString(R.string.public_permission_setting),
							new Runnable() {
								@Override
								public void run() {
									Intent intent = new Intent(
											Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									intent.setData(Uri
											.fromParts("package",
													getPackageName(), null));
									startActivity(intent);
									dialog = null;
								}
							}, false);
				}
			} else {
				// 提醒框
				if (dialog == null) {
					showDialog(
							getString(R.string.public_permission_disallow_msg_for_camera),
							getString(R.string.public_permission_allow),
							new Runnable() {
								@Override
								public void run() {
									requestPermissions(
											PermissionProxyActivity.this,
											permission);
									dialog = null;
								}
							}, false);
				}
			}
		} else if (Manifest.permission.READ_PHONE_STATE.equals(permission)) {
			// Same settings-or-retry choice as above, using the phone-state message.
			if (!shouldShowRationale(PermissionProxyActivity.this, permission)) {
				// 说明选择了不再提示
				if (dialog == null) {
					showDialog(
							getString(R.string.public_permission_disallow_msg_for_phone),
							getString(R.string.public_permission_setting),
							new Runnable() {
								@Override
								public void run() {
									Intent intent = new Intent(
											Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									intent.setData(Uri
											.fromParts("package",
													getPackageName(), null));
									startActivity(intent);
									dialog = null;
								}
							}, false);
				}
			} else {
				// 提醒框
				if (dialog == null) {
					showDialog(
							getString(R.string.public_permission_disallow_msg_for_phone),
							getString(R.string.public_permission_allow),
							new Runnable() {
								@Override
								public void run() {
									requestPermissions(
											PermissionProxyActivity.this,
											permission);
									dialog = null;
								}
							}, false);
				}
			}
		} else if (Manifest.permission.ACCESS_FINE_LOCATION
				.equals(permission)) {
			// Same settings-or-retry choice as above, using the location message.
			if (!shouldShowRationale(PermissionProxyActivity.this, permission)) {
				// 说明选择了不再提示
				if (dialog == null) {
					showDialog(
							getString(R.string.public_permission_disallow_msg_for_location),
							getString(R.string.public_permission_setting),
							new Runnable() {
								@Override
								public void run() {
									Intent intent = new Intent(
											Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									intent.setData(Uri
											.fromParts("package",
													getPackageName(), null));
									startActivity(intent);
									dialog = null;
								}
							}, false);
				}
			} else {
				// 提醒框
				if (dialog == null) {
					showDialog(
							getString(R.string.public_permission_disallow_msg_for_location),
							getString(R.string.public_permission_allow),
							new Runnable() {
								@Override
								public void run() {
									requestPermissions(
											PermissionProxyActivity.this,
											permission);
									dialog = null;
								}
							}, false);
				}
			}
		}
	}

	/**
	 * Every caller passes cutable as false, and touches outside are ignored, so the dialog's
	 * button is the only way out.
	 */
	private void showDialog(String msg, String buttonMsg, Runnable r,
			boolean cutable) {
		PermissionDialog diag = new PermissionDialog(this, msg, buttonMsg, r);
		diag.setCancelable(cutable);
		diag.setCanceledOnTouchOutside(false);
		diag.show();
		// Storing the dialog is what keeps onRequestPermissionsResult from finishing the activity.
		dialog = diag;
	}

	private boolean shouldShowRationale(final Activity activity,
			String permission) {
		// Returns false both before any request is made and after the user has chosen not to be
		// asked again.
		return ActivityCompat.shouldShowRequestPermissionRationale(activity,
				permission);
	}

}
