/*
 * Shows a sample question detail screen chosen by the "position" intent extra, which
 * AskVacActivity sends when a list row is tapped. The position picks a question text and an avatar
 * image URL from two parallel arrays held in the class, and the same index is handed to
 * AskDoctorTipAdapter for the reply list. The title bar works as on the other detail screen: back
 * finishes, share opens ShareInfoActivity, and collect toggles a local favorited flag with its
 * icon.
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
import com.welvezo.cvp.adapter.AskDoctorTipAdapter;
import com.welvezo.cvp.util.ImageLoadUtil;
import com.welvezo.cvp.util.TextTool;
import com.welvezo.cvp.util.TitleBarUtil;
import com.welvezo.cvp.widget.RoundImageView;

/**
 * 问题详情
 */
public class AskDoctorDetailActivity extends BaseActivity {
	
	private AskDoctorTipAdapter adapter;
	private ListView listView;
	private TextView contentText;
	private RoundImageView avatarImage;
	private boolean favorited = false;
	
	
	/**
	 * Defaults to 0 when the extra is absent, so the first sample is shown.
	 */
	private int position = 0;
	
	/**
	 * questions and imageUrls are parallel: index i of each belongs to the same sample, so both
	 * must keep the same order and length.
	 */
	String[] questions = {"我宝宝十一个半月，今天烧到37.2度，该怎么办？我不想一有点不舒服就去医院打针。有什么好的办法吗？","宝宝十个月26号打了A群流感,局部红肿今天又发烧38,4,我该怎么处理","白破是不是两针间隔时间要3年呀?我女儿第一针是2012年7月20日打，现在系统出现2015年5月30日6周岁必打白破，何解?去打还是不去打?期待答复!"};  //得到问题内容
	private String[] imageUrls = {"http://pic.service.yaolan.com/32/20150413/63/1428902909503_1_o.jpg","http://f.yaolanimage.cn/cms//pic/bk/baobaoxizao.jpg","http://pic.service.yaolan.com/32/20150506/119/1430902702327_1_o.jpg"};  //得到图片链接
	                             
	@Override
	public int getLayoutId() {
		return R.layout.activity_ask_doctor_detail;
	}

	@Override
	public void initViews() {
		position = getIntent().getIntExtra("position", 0);
		TitleBarUtil.setTitleResource(activity, R.string.ask_doctor_detail_title);
		TitleBarUtil.setLeftImageButton(activity,R.drawable.title_back).setOnClickListener(new View.OnClickListener() {
			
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
				if (!favorited) {
					favorited = true;
					collectButton.setImageResource(R.drawable.icon_collection_on);
				} else {
					favorited = false;
					collectButton.setImageResource(R.drawable.icon_collection);
				}
			}
		});
		
		listView = (ListView) findViewById(R.id.lv_ask_doctor_detail);
		// The adapter receives the raw position; only the two array reads below are gated.
		adapter = new AskDoctorTipAdapter(context,position);
		listView.setAdapter(adapter);

		contentText = (TextView)findViewById(R.id.tv_ask_content);
		avatarImage = (RoundImageView)findViewById(R.id.rv_ask_avatar);
		// Both array reads are gated by TextTool.isIndexValid on the same position; with three
		// entries in each array the usable positions are 0 to 2, and any other value leaves the
		// avatar and text at their layout defaults.
		if (TextTool.isIndexValid(position, imageUrls)) {
			ImageLoadUtil.loadImage(this, imageUrls[position], avatarImage);
		}
		if (TextTool.isIndexValid(position, questions)) {
			contentText.setText(questions[position]);
		}
	}
	
	@Override
	public void initData() {
	}

}
