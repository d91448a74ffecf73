/*
 * Shows one message with its title, highlighted body, date and avatar. It can also show a subtitle
 * and a second detail block, and hospital-type messages add an issuer block with name, date and
 * stamp image. All values come from intent extras. msgBase must be present because its type,
 * creation date and id are read without checks. Each remote image first shows whatever
 * BitmapLoader.getBitmap returns, then loadAsync sets it again when its callback delivers a
 * non-null bitmap. initData marks the message read.
 */
package com.welvezo.cvp.activity;

import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvezo.cvp.BaseActivity;
import com.welvezo.cvp.R;
import com.welvezo.cvp.message.MessageBase;
import com.welvezo.cvp.message.MessageConstant;
import com.welvezo.cvp.message.MessageUtil;
import com.welvezo.cvp.util.AppLogger;
import com.welvezo.cvp.util.TitleBarUtil;
import com.welvezo.cvp.util.cache.BitmapLoader;
import com.welvezo.cvp.widget.RoundImageView;

/**
 * 消息详情界面，展示消息详情
 */
public class MessageDetailActivity extends BaseActivity {
	private MessageBase message;

	private TextView titleView;
	private TextView detailView;
	private TextView detail2View;
	private LinearLayout detail2Layout;
	private TextView subtitleView;
	private TextView dateView;
	private RoundImageView avatarView;
	private RelativeLayout companyLayout;
	private TextView companyView;
	private TextView companyDateView;
	private ImageView stampView;

	/**
	 * Avatar icons chosen by index. The placeholder avatar takes index 0.
	 */
	private int[] iconIds = { R.drawable.hosipital, R.drawable.remind_notice, R.drawable.remind_alarm,
			R.drawable.remind_yuye, R.drawable.remind_after, R.drawable.remind_yuqi, R.drawable.hosipital,
			R.drawable.remind_yuye, };

	@Override
	public int getLayoutId() {
		return R.layout.activity_message_detail;
	}

	@Override
	public void initViews() {
		titleView = (TextView) findViewById(R.id.tv_title);
		detailView = (TextView) findViewById(R.id.tv_detail);
		detail2View = (TextView) findViewById(R.id.tv_detail2);
		dateView = (TextView) findViewById(R.id.tv_date);
		avatarView = (RoundImageView) findViewById(R.id.rv_avatar);
		subtitleView = (TextView) findViewById(R.id.tv_subtitle);
		detail2Layout = (LinearLayout) findViewById(R.id.ll_detail2);

		companyLayout = (RelativeLayout) findViewById(R.id.rl_company);
		companyView = (TextView) findViewById(R.id.tv_company);
		companyDateView = (TextView) findViewById(R.id.tv_company_date);
		stampView = (ImageView) findViewById(R.id.iv_stamp);

		TitleBarUtil.setTitle(activity, "通知");
		// This extra is required. getType, getCreateDate and getId are called on it with no null
		// check.
		message = (MessageBase) getIntent().getSerializableExtra("msgBase");
		String title = getIntent().getStringExtra("title");
		String detail = getIntent().getStringExtra("detail");
		String text1 = getIntent().getStringExtra("text1");
		String url = getIntent().getStringExtra("url");
		String subtitle = getIntent().getStringExtra("subtitle");
		if (subtitle == null) {
			subtitle = "";
		}
		String company = getIntent().getStringExtra("company");
		if (company == null) {
			company = "";
		}
		String urlCompany = getIntent().getStringExtra("urlCompany");
		if (urlCompany == null) {
			urlCompany = "";
		}

		String dateCompany = getIntent().getStringExtra("dateCompany");
		if (dateCompany == null || dateCompany.isEmpty()) {
			// With no issuer date given, the first ten characters of the creation date are used
			// instead. getCreateDate must be at least that long, and at least sixteen for the date
			// line further down.
			dateCompany = message.getCreateDate().substring(0, 10);
		}

		// One loader serves both the stamp image and the avatar.
		loadingDialog = new BitmapLoader(context);

		if (text1 == null || text1.isEmpty()) {
			detail2View.setVisibility(View.GONE);
			detail2Layout.setVisibility(View.GONE);
		} else {
			detail2View.setVisibility(View.VISIBLE);
			detail2Layout.setVisibility(View.VISIBLE);
			detail2View.setText(text1);
		}

		if (subtitle == null || subtitle.isEmpty()) {
			subtitleView.setVisibility(View.GONE);
		} else {
			subtitleView.setVisibility(View.VISIBLE);
			subtitleView.setText(subtitle);
		}

		// The issuer block with name, date and stamp is shown only for hospital-type messages and
		// hidden for all others.
		if (message.getType() == MessageConstant.MsgType_Hosipital) {
			companyLayout.setVisibility(View.VISIBLE);
			companyView.setText(company);
			companyDateView.setText(dateCompany);
			if (urlCompany == null || urlCompany.isEmpty()) {
				stampView.setVisibility(View.GONE);
			} else {
				Bitmap bmp = loadingDialog.getBitmap(urlCompany, context);
				if (bmp != null) {
					stampView.setImageBitmap(bmp);
				}
				loadingDialog.loadAsync(urlCompany, new BitmapLoader.BitmapCallback() {
					@Override
					public void onBitmapLoaded(Bitmap bitmap, String url) {
						if (bitmap != null) {
							stampView.setImageBitmap(bitmap);
							AppLogger.info("urlCompany:", "urlCompany" + url);
						}
					}
				});
			}
		} else {
			companyLayout.setVisibility(View.GONE);
		}

		titleView.setText(title);
		// Each tab becomes two ideographic spaces before the text is split into highlighted
		// segments.
		setColoredText(detail.replaceAll("\t", "　　"), detailView);
		dateView.setText(message.getCreateDate().substring(0, 16));
		// The placeholder icon shows until a remote avatar, if any, is loaded.
		avatarView.setImageResource(iconIds[0]);
		// 加载头像图片
		if (url != null && !url.isEmpty()) {
			Bitmap bmp = loadingDialog.getBitmap(url, context);
			if (bmp != null) {
				avatarView.setImageBitmap(bmp);
			}
			loadingDialog.loadAsync(url, new BitmapLoader.BitmapCallback() {
				@Override
				public void onBitmapLoaded(Bitmap bitmap, String url) {
					if (bitmap != null) {
						avatarView.setImageBitmap(bitmap);
					}
				}
			});
		}
	}

	/**
	 * Splits the text on "<color>". Even-indexed pieces get style2 and odd-indexed pieces get
	 * style3, so text between a pair of markers is highlighted. Example: "a<color>b<color>c" gives
	 * [a, b, c], so a and c use style2 and b uses style3. Text with no marker is shown as is.
	 */
	private void setColoredText(String srcString, TextView tv) {
		SpannableStringBuilder colored = new SpannableStringBuilder();
		String tags[] = srcString.split("<color>");
		if (tags.length == 1) {
			tv.setText(srcString);
		} else {
			for (int i = 0; i < tags.length; i++) {
				if (i % 2 == 0) {
					int start = colored.length();
					colored.append(tags[i]);
					int end = colored.length();
					// INCLUSIVE_EXCLUSIVE ties each span to exactly its own appended piece. The
					// next piece starts at end and gets its own span.
					colored.setSpan(new TextAppearanceSpan(context, R.style.style2), start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				} else {
					int start = colored.length();
					colored.append(tags[i]);
					int end = colored.length();
					colored.setSpan(new TextAppearanceSpan(context, R.style.style3), start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				}
			}
			tv.setText(colored, TextView.BufferType.SPANNABLE);
		}
	}

	@Override
	public void initData() {
		TitleBarUtil.setLeftImageButton(activity, R.drawable.back_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MessageDetailActivity.this.finish();
			}
		});
		// 标记已读
		MessageUtil.updateMsgReaded(message.getId(), context);
	}
}
