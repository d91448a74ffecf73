/*
 * Shows one mother's question in detail from an AskDoctorModel passed as a serializable intent
 * extra: the asker's avatar, the question text, and the doctor replies in a list fed by
 * AskDoctorDetailAdapter. initViews reads the model first, then sets up the title bar's back,
 * share and collect buttons, then finds the views and fills them from the model. The collect state
 * lives only in the favorited field and the button icon, so it is not saved and starts over
 * whenever the activity is created again.
 */
package com.welvezo.cvp.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.welvezo.cvp.BaseActivity;
import com.welvezo.cvp.R;
import com.welvezo.cvp.activity.vaccine.ShareInfoActivity;
import com.welvezo.cvp.adapter.AskDoctorDetailAdapter;
import com.welvezo.cvp.entity.AskDoctorModel;
import com.welvezo.cvp.util.AppLogger;
import com.welvezo.cvp.util.ImageLoadUtil;
import com.welvezo.cvp.util.TextTool;
import com.welvezo.cvp.util.TitleBarUtil;
import com.welvezo.cvp.widget.RoundImageView;

/**
 * 妈妈问题详情
 */
public class AskDoctorChildDetailActivity extends BaseActivity {

	private TextView contentText;		//问题详情内容
	private RoundImageView avatarImage; //用户头像
	private ListView askDoctorListView; //医生回复listview

	private AskDoctorModel askDoctorModel; //数据model
	private AskDoctorDetailAdapter answerAdapter;

	private int selectedIndex = 0;
	/**
	 * Starts false so that it matches the plain collection icon the button is created with.
	 */
	private boolean favorited = false;  //是否被收藏

	@Override
	public int getLayoutId() {
		return R.layout.activity_ask_doctor_detail;
	}

	@Override
	public void initViews() {
		// The key must match the one the sending screen uses; a missing extra gives null, which
		// falls through to the logging branch below.
		this.askDoctorModel = (AskDoctorModel)this.getIntent().getSerializableExtra("AskChildFragment.askDoctor.model");
		TitleBarUtil.setTitleResource(activity, R.string.ask_doctor_detail_title);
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
			}
		});
		final ImageButton collectButton = TitleBarUtil.setSecondRightImageButton(activity,R.drawable.icon_collection);
		collectButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each tap flips favorited and swaps the icon to match, for example false becomes
				// true and icon_collection_on is shown; a second tap restores icon_collection.
				if (!favorited) {
					favorited = true;
					collectButton.setImageResource(R.drawable.icon_collection_on);
				} else {
					favorited = false;
					collectButton.setImageResource(R.drawable.icon_collection);
				}
			}
		});

		askDoctorListView = (ListView)findViewById(R.id.lv_ask_doctor_detail);
		contentText = (TextView)findViewById(R.id.tv_ask_content);
		avatarImage = (RoundImageView)findViewById(R.id.rv_ask_avatar);

		if (this.askDoctorModel!=null) {
			//设置用户头像
			if (TextTool.isNotEmpty(askDoctorModel.getAvatarUrl())) {
				ImageLoadUtil.loadImage(this, askDoctorModel.getAvatarUrl(), avatarImage);
			}
			//设置用户提问内容
			if (TextTool.isNotEmpty(askDoctorModel.getQuestion())) {
				contentText.setText(askDoctorModel.getQuestion());
			}
			//设置医生回复
			if (askDoctorModel.getAnswer().length>0) {
				answerAdapter = new AskDoctorDetailAdapter(context, askDoctorModel.getAnswer());
				askDoctorListView.setAdapter(answerAdapter);
			} else {
				//如果没有医生回复，隐藏医生回复模块
				askDoctorListView.setVisibility(View.GONE);
			}

		} else {
			// Without a model the views keep their layout defaults and only an error is logged.
			AppLogger.error("AskDoctorChildDetailActivity.class", "askDoctorModel = null");
		}

	}

	@Override
	public void initData() {

	}

}
