/*
 * Shows a fixed share image with a back button and a share button in the title bar. The share
 * button opens the share sheet with a fixed title, download link and description.
 */
package com.welvezo.cvp.activity.profile;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;

import cn.sharesdk.onekeyshare.OnShareAppListener;
import cn.sharesdk.onekeyshare.UtilShare;

import com.welvezo.cvp.BaseActivity;
import com.welvezo.cvp.R;
import com.welvezo.cvp.util.AppConfig;
import com.welvezo.cvp.util.TitleBarUtil;

public class ShareAppActivity extends BaseActivity {

	private ImageButton backButton;
	private ImageView shareImageView;

	@Override
	public int getLayoutId() {
		return R.layout.activity_share_app;
	}

	@Override
	public void initViews() {
		shareImageView = (ImageView)findViewById(R.id.share_image);
		TitleBarUtil.setTitleResource(activity, R.string.title_share_app);
		backButton = TitleBarUtil.setLeftImageButton(activity, R.drawable.back_btn);

		// The listener is built with this activity so the share callbacks can reach it.
		TitleBarUtil.setRightImageButton(activity,R.drawable.share_white_line).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				UtilShare.showShare(context, "快乐疫苗分享",
						"http://www.vaccine-app.example/app/appDownload.html",
						"快乐疫苗是宝宝疫苗接种的贴心管家，与多家接种点实现数据同步对接，全程跟踪宝宝疫苗接种进度，与妈妈一起关心、关爱宝宝成长，是妈妈的育儿伴侣。",
						"", 5, -1, "",new OnShareAppListener(ShareAppActivity.this));
			}
		});
		// 保存APP版本号。
		if (AppConfig.getVersion(activity)<229){
			// The stored version only ever rises to 229. For example, a stored 200 becomes 229,
			// while a stored 230 stays as it is.
			AppConfig.setVersion(activity,229);
		}
	}

	@Override
	public void initData() {
		// The back button only finishes the activity, with no custom transition.
		backButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
