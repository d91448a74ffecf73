/*
 * Lets the user pick one background from the image set passed in the "bgImage" extra, and returns
 * the choice as the "bgImgUrl" result. initViews reads the extra, hands it to the adapter, and
 * shows either the list or a no-data text, disabling the done button when the set is empty.
 * Tapping a row marks only that thumbnail entry as chosen. The done button returns the adapter's
 * selected URL with RESULT_OK, while back just finishes.
 */
package com.welvezo.cvp.activity.growthrecord;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.welvezo.cvp.BaseActivity;
import com.welvezo.cvp.R;
import com.welvezo.cvp.adapter.GrowthBgImageAdapter;
import com.welvezo.cvp.entity.GrowthRecordBgImage;
import com.welvezo.cvp.entity.GrowthRecordBgImgUrl;
import com.welvezo.cvp.util.TitleBarUtil;

/**
 * 成长记录选择背景
 */
public class GrowthRecordWriteBgListActivity extends BaseActivity implements
		View.OnClickListener
{

	/**
	 * 标签
	 */
	private String TAG = "GrowthRecordWriteBgListActivity";

	/**
	 * 上下文句柄
	 */
	private Context hostContext;

	/**
	 * 背景列表
	 */
	private ListView listView;
	/**
	 * 返回按钮
	 */
	private ImageButton backButton;
	/**
	 * 完成按钮
	 */
	private Button doneButton;
	/**
	 * 背景列表适配器
	 */
	private GrowthBgImageAdapter bgAdapter;

	/**
	 * 没有数据的提示信息
	 */
	private TextView noDataText;

	/**
	 * Replaced in readIntentExtras before any other use; an intent without the extra leaves it
	 * null.
	 */
	private GrowthRecordBgImage grbi = new GrowthRecordBgImage();

	@Override
	public int getLayoutId() {
		return R.layout.activity_growth_record_write_bg_list;
	}

	@Override
	public void initViews() {
		// Extras must be read first, because the adapter and the empty check below both use grbi.
		readIntentExtras();

		hostContext = this;
		TitleBarUtil.setTitle(activity, "选择背景");
		backButton = TitleBarUtil.setLeftImageButton(activity,
				R.drawable.back_btn);
		doneButton = TitleBarUtil.setRightButtonTextString(activity, "完成");
		
		listView = (ListView) this.findViewById(R.id.lv_growth_record_bg_list);
		
		// 初始化界面列表适配器
		bgAdapter = new GrowthBgImageAdapter(hostContext, null);
		listView.setAdapter(bgAdapter);

		// 将背景图片列表放入适配器
		bgAdapter.setBgImage(grbi);

		// 是否显示暂无数据
		noDataText = (TextView) this.findViewById(R.id.tv_growth_record_bg_no_data);

		// 是否有背景图片，显示界面
		if (grbi.getBgImgUrl().size() > 0) {
			doneButton.setEnabled(true);
			listView.setVisibility(View.VISIBLE);
			noDataText.setVisibility(View.GONE);
		} else {
			doneButton.setEnabled(false);
			listView.setVisibility(View.GONE);
			noDataText.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void initData() {
		listView.setOnItemClickListener(itemClickListener);
		backButton.setOnClickListener(this);
		doneButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_ib_left:
			finish();
			break;
		case R.id.title_btn_right:
			returnSelectedBg();
			finish();
			break;
		default:
			break;
		}

	}

	/**
	 * 列表点击监听
	 */
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(final AdapterView<?> parent, View view,
				final int position, long id) {
			// With three entries, tapping position 1 leaves the choose flags as false, true,
			// false, keeping exactly one entry selected.
			for (int i = 0; i < bgAdapter.getBgImage().getBgThumbnailImgUrl().size(); i++) {
				if (i == position) {
					bgAdapter.getBgImage().getBgThumbnailImgUrl().get(position)
							.setChoose(true);
				} else {
					bgAdapter.getBgImage().getBgThumbnailImgUrl().get(i).setChoose(false);
				}
			}
			bgAdapter.notifyDataSetChanged();
		}
	};

	/**
	 * 读取页面Extras传递的参数
	 */
	private void readIntentExtras() {
		Intent intent = getIntent();
		grbi = (GrowthRecordBgImage) intent.getSerializableExtra("bgImage");
	}
	/**
	 * 返回选择的背景图片
	 */
	private void returnSelectedBg(){
		Intent it = new Intent();
		// The caller receives the adapter's selected URL in its onActivityResult.
		it.putExtra("bgImgUrl", bgAdapter.getSelectedImgUrl());
		setResult(RESULT_OK, it);
	}
	@Override
	public void onBackPressed() {
		// Finishing without setResult gives the caller RESULT_CANCELED.
		finish();
	}
}
