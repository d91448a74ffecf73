/*
 * Shows two entry rows for the user's favorites and opens the matching list screen when one is
 * tapped. initViews finds the rows, and initData registers this activity as their click listener.
 * onClick then dispatches on the view id: news favorites open WebFavoriteList, and forum favorites
 * open ForumFavoriteActivity with the extra from set to 1.
 */
package com.welvezo.cvp.activity.profile;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.welvezo.cvp.BaseActivity;
import com.welvezo.cvp.R;
import com.welvezo.cvp.activity.ForumFavoriteActivity;

/**
 * 我的收藏主界面
 * 
 */
public class MyCollectionActivity extends BaseActivity implements View.OnClickListener {

	private LinearLayout infoLayout;// 资讯收藏
	private LinearLayout connLayout; // 论坛收藏

	@Override
	public int getLayoutId() {
		return R.layout.activity_my_collection;
	}

	@Override
	public void initViews() {
		showTitle(getResources().getString(R.string.my_colloct));
		infoLayout = (LinearLayout) findViewById(R.id.ll_my_collect_info);
		connLayout = (LinearLayout) findViewById(R.id.ll_my_collect_conn);
	}

	@Override
	public void initData() {
		infoLayout.setOnClickListener(this);
		connLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 资讯收藏，跳转到 WebFavoriteList
		case R.id.ll_my_collect_info:
			startActivity(new Intent(this, WebFavoriteList.class));
			break;

		// 跳转到 ForumFavoriteActivity
		case R.id.ll_my_collect_conn:
			Intent intent = new Intent(this, ForumFavoriteActivity.class);
			intent.putExtra("from", 1);
			startActivity(intent);
			break;

		default:
			break;
		}

	}
}
