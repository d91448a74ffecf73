/*
 * A menu screen with three entries. The vaccine and child entries both open ForumActivity and
 * differ only by the "flag" extra. The private-doctor entry shows a toast instead of opening a
 * screen. initData binds all three layouts to this activity's onClick, which switches on the view
 * id.
 */
package com.welvezo.cvp.activity;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.welvezo.cvp.BaseActivity;
import com.welvezo.cvp.R;
import com.welvezo.cvp.activity.forum.ForumActivity;
import com.welvezo.cvp.util.TitleBarUtil;
import com.welvezo.cvp.widget.DialogUtil;

public class AskDoctorActivity extends BaseActivity implements View.OnClickListener {

	private LinearLayout childLayout;
	private LinearLayout vacLayout;
	private LinearLayout privateDocLayout;

	@Override
	public int getLayoutId() {
		return R.layout.activity_ask_doctor;
	}

	@Override
	public void initViews() {
		childLayout = (LinearLayout) findViewById(R.id.ll_ask_child);
		vacLayout = (LinearLayout) findViewById(R.id.ll_ask_vac);
		privateDocLayout = (LinearLayout) findViewById(R.id.ll_ask_private_doc);
		TitleBarUtil.setTitleResource(activity,R.string.ask_doctor_title);
		TitleBarUtil.setLeftImageButton(activity, R.drawable.title_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});


	}

	@Override
	public void initData() {
		childLayout.setOnClickListener(this);
		vacLayout.setOnClickListener(this);
		privateDocLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.ll_ask_vac:
			intent = new Intent(this, ForumActivity.class);
			// ForumActivity receives flag 1 from this entry and 2 from the child entry.
			intent.putExtra("flag", 1);
			startActivity(intent);
			break;
		case R.id.ll_ask_child:
			intent = new Intent(this, ForumActivity.class);
			intent.putExtra("flag", 2);
			startActivity(intent);
			break;
		case R.id.ll_ask_private_doc:
			// No screen is opened for this entry; only the toast is shown.
			DialogUtil.showToastWithDuration(context,"该功能正在开发中，敬请期待！");
			break;

		}
	}

}
