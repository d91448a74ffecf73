/*
 * Shows a generic detail page built from intent extras: the name extra as heading, the detail
 * text, and an image loaded from the imageUrl extra, under the fixed title "疫苗百科". initViews fills
 * the content and initData then adds the title bar buttons: back finishes, share opens
 * ShareInfoActivity with a custom page transition, and collect toggles a local favorited flag with
 * its icon. Nothing about the favorite state is saved.
 */
package com.welvezo.cvp.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvezo.cvp.BaseActivity;
import com.welvezo.cvp.R;
import com.welvezo.cvp.activity.vaccine.ShareInfoActivity;
import com.welvezo.cvp.util.ActivityTransitionUtil;
import com.welvezo.cvp.util.ImageLoadUtil;
import com.welvezo.cvp.util.TitleBarUtil;

public class CommonDetailActivity extends BaseActivity{

	private TextView titleText;
	private TextView dateText;
	private ImageView imageView;
	private TextView detailText;
	/**
	 * A boxed Boolean, but it is only ever assigned true or false, so unboxing it in the click
	 * test below cannot fail.
	 */
	private Boolean favorited = false;

	@Override
	public int getLayoutId() {
		return R.layout.activity_common_detail;
	}

	@Override
	public void initViews() {
		titleText = (TextView) findViewById(R.id.title);
		dateText = (TextView) findViewById(R.id.date);
		imageView = (ImageView) findViewById(R.id.image);
		detailText = (TextView) findViewById(R.id.detail);
		// Extras are read by key; the heading shows the "name" extra, not "title".
		String title = getIntent().getStringExtra("title");
		String name = getIntent().getStringExtra("name");
		String imageUrl = getIntent().getStringExtra("imageUrl");
		String detail = getIntent().getStringExtra("detail");
		titleText.setText(name);
		detailText.setText(detail);
		ImageLoadUtil.loadImage(this,imageUrl,imageView);
		TitleBarUtil.setTitle(activity, "疫苗百科");
	}

	@Override
	public void initData() {

		TitleBarUtil.setLeftImageButton(activity, R.drawable.title_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TitleBarUtil.setRightImageButton(activity, R.drawable.share_white_line).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(context, ShareInfoActivity.class));
				// Called right after startActivity so that the transition applies to this launch.
				ActivityTransitionUtil.overridePageTransition(3, activity);
			}
		});
		final ImageButton collectButton = TitleBarUtil.setSecondRightImageButton(activity,R.drawable.icon_collection);
		collectButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!favorited) {
					favorited = true;
					collectButton.setImageResource(R.drawable.icon_collection_on);
				} else {
					favorited = false;
					collectButton.setImageResource(R.drawable.icon_collection);
				}
			}
		});
	}
}
