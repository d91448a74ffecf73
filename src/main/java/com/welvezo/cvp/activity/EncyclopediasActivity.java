/*
 * Offers two entries and a back button: one entry opens WebViewActivity with this screen's title,
 * the other opens VaccineLibActivity.
 */
package com.welvezo.cvp.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.welvezo.cvp.BaseActivity;
import com.welvezo.cvp.R;
import com.welvezo.cvp.WebViewActivity;
import com.welvezo.cvp.util.TitleBarUtil;

/**
 * 健康百科
 * 
 */
public class EncyclopediasActivity extends BaseActivity implements View.OnClickListener {
	private ImageButton backButton;
	private LinearLayout commonSenseLayout;
	private LinearLayout vaccineLibLayout;

	@Override
	public int getLayoutId() {
		return R.layout.activity_encyclopedias;
	}

	@Override
	public void initViews() {
		TitleBarUtil.setTitleResource(activity, R.string.main_func_4);
		backButton = TitleBarUtil.setLeftImageButton(activity, R.drawable.back_btn);
		commonSenseLayout = (LinearLayout) findViewById(R.id.ll_ency_common_sense);
		vaccineLibLayout = (LinearLayout) findViewById(R.id.ll_ency_common_vac_lib);
	}

	@Override
	public void initData() {
		// Both entry layouts share this activity's onClick, which tells them apart by view id.
		commonSenseLayout.setOnClickListener(this);
		vaccineLibLayout.setOnClickListener(this);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_ency_common_sense:
			Intent intent = new Intent(context, WebViewActivity.class);
			intent.putExtra("title", getResources().getString(R.string.main_func_4));
			// "url" is stored as an int, so the receiver has to read it with getIntExtra.
			intent.putExtra("url", 91);
			startActivity(intent);
			break;
		case R.id.ll_ency_common_vac_lib:
			startActivityOf(VaccineLibActivity.class);
			break;
		

		default:
			break;
		}
	}
}
