/*
 * Shows the result of a doctor qualification submission: a failure or success icon, title and
 * message, with a resubmit button only on failure. initViews clears the unread flag in
 * preferences, loads the stored user, blanks and hides the status views, and then lets
 * updateStatusView fill them according to status. Leaving through the system back key, the title
 * bar back button or resubmit all goes through finishWithResult, which sets result code 2 only
 * when status is 1, so the caller can tell a success from any other exit.
 */
package com.welvezo.cvp.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvezo.cvp.BaseActivity;
import com.welvezo.cvp.R;
import com.welvezo.cvp.entity.User;
import com.welvezo.cvp.util.PrefsUtil;
import com.welvezo.cvp.util.TitleBarUtil;
import com.welvezo.cvp.util.cache.BitmapLoader;

/**
 * 医生资质认证结果
 */
public class DoctorCertificationActivity extends BaseActivity implements
		View.OnClickListener {

	private User user;
	private boolean reloaded = false;
	// 0: 提交失败, 1: 提交成功
	private int status = 0;

	private Button resubmitButton;
	private ImageView statusImage;
	private TextView titleText;
	private TextView messageText;

	@Override
	public int getLayoutId() {
		return R.layout.activity_doctor_certification;
	}

	@Override
	public void initViews() {
		// 清除未读标记
		PrefsUtil.putBoolean(this, "fgDoctorUnreadChange", false);
		user = PrefsUtil.getUser(this);
		loadingDialog = new BitmapLoader(context);
		TitleBarUtil.setTitle(activity, "医生认证");
		TitleBarUtil.setLeftImageButton(activity, R.drawable.back_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		resubmitButton = (Button) findViewById(R.id.btn_recommit);
		resubmitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishWithResult();
			}
		});
		statusImage = (ImageView) findViewById(R.id.iv_status);
		titleText = (TextView) findViewById(R.id.tv_cert_title);
		messageText = (TextView) findViewById(R.id.tv_cert_msg);

		// Views are blanked and hidden first; updateStatusView then sets the icon, both texts and
		// the button and makes the icon visible.
		titleText.setText("");
		messageText.setText("");
		resubmitButton.setVisibility(View.GONE);
		statusImage.setVisibility(View.GONE);

		updateStatusView();
	}

	private void updateStatusView() {
		// Only 0 shows the failure state with resubmit; any other value takes the success branch.
		if (status == 0) {
			statusImage.setImageResource(R.drawable.shibai);
			titleText.setText(R.string.commit_fail_title);
			messageText.setText(R.string.commit_fail);
			resubmitButton.setVisibility(View.VISIBLE);
		} else {
			statusImage.setImageResource(R.drawable.chenggong);
			titleText.setText(R.string.commit_success_title);
			messageText.setText(R.string.commit_success);
			resubmitButton.setVisibility(View.GONE);
		}
		statusImage.setVisibility(View.VISIBLE);
	}

	@Override
	public void initData() {
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		finishWithResult();
	}
	

	private void finishWithResult() {
		// With status 0 no result is set, so the caller gets the default result.
		if (status == 1) {
			setResult(2);
		}
		finish();
	}

}
