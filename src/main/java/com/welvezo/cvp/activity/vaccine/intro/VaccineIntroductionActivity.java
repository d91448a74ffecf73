/*
 * Shows the details of one vaccine and lets the user expand or collapse five note sections.
 * initViews first calls loadIntentData to read the current baby and the two models from the
 * intent, then fills the texts with fallbacks, and shows inoculation status only for a bound baby.
 * Tapping a section header toggles its content's visibility, swaps its background and arrow, and
 * rotates the arrow. On expand it stores the section in pendingScrollView and posts
 * scrollRunnable, which scrolls the ScrollView to that section. initData must run after initViews,
 * since it uses backButton, which is assigned there.
 */
package com.welvezo.cvp.activity.vaccine.intro;

import android.os.Handler;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.welvezo.cvp.BaseActivity;
import com.welvezo.cvp.MainFragment;
import com.welvezo.cvp.R;
import com.welvezo.cvp.activity.VaccineLibActivity;
import com.welvezo.cvp.entity.MyBabyExt;
import com.welvezo.cvp.entity.VaccineAmountModel;
import com.welvezo.cvp.entity.VaccineInfoModel;
import com.welvezo.cvp.util.AppLogger;
import com.welvezo.cvp.util.DensityUtil;
import com.welvezo.cvp.util.TextTool;
import com.welvezo.cvp.util.TitleBarUtil;

public class VaccineIntroductionActivity extends BaseActivity implements
		View.OnClickListener {

	public static String EXTRA_VACCINE_INFO_MODEL = "VaccineIntroductionActivity:VaccineInfoModel";

	public static String EXTRA_VACCINE_AMOUNT_MODEL = "VaccineIntroductionActivity:VaccineAmountModel";

	/**
	 * Static, so it holds the flag from the most recently created instance and is shared by every
	 * instance; it is 0 when the intent lacks the extra.
	 */
	public static int entryIndex = 0;

	private TextView replaceText, useText, statusText, dateText, nameText;
	private LinearLayout announceLayout, tabooLayout, untowardLayout,
			flowLayout, useLayout;

	private ScrollView scrollView;
	/**
	 * Section most recently expanded, read later by scrollRunnable; it stays null until the first
	 * expand and collapsing does not clear it.
	 */
	private LinearLayout pendingScrollView;

	private LinearLayout announceContent, tabooContent, untowardContent,
			flowContent, useContent;
	private LinearLayout replaceLayout;
	private ImageView announceArrow, tabooArrow, untowardArrow, flowArrow,
			useArrow;

	/**
	 * Created with the no-argument constructor, so it posts to the looper of the thread that
	 * builds the activity.
	 */
	private Handler handler = new Handler();

	/**
	 * Set in loadIntentData and decides whether the status and replacement rows are shown.
	 */
	private boolean isBabyBound;

	private VaccineAmountModel vaccineAmount;

	private VaccineInfoModel vaccineInfo;

	private ImageButton backButton;

	@Override
	public int getLayoutId() {
		return R.layout.activity_vaccine_introduction;
	}

	@Override
	public void initViews() {
		// Must come first, because every branch below reads vaccineInfo, vaccineAmount and
		// isBabyBound.
		loadIntentData();
		this.scrollView = (ScrollView) this.findViewById(R.id.sv_main);
		useLayout = (LinearLayout) this.findViewById(R.id.ll_vacc_use);
		useContent = (LinearLayout) this.findViewById(R.id.ll_vacc_use2);
		useArrow = (ImageView) this.findViewById(R.id.iv_vacc_use);
		this.useLayout.setOnClickListener(this);
		useLayout.setPadding(DensityUtil.dp2px(context, 12), 0,
				DensityUtil.dp2px(context, 12), 0);

		this.tabooLayout = (LinearLayout) this
				.findViewById(R.id.ll_note_frag_taboo);
		this.tabooContent = (LinearLayout) this
				.findViewById(R.id.ll_note_frag_taboo2);
		this.tabooArrow = (ImageView) this
				.findViewById(R.id.iv_note_frag_taboo);
		this.tabooLayout.setOnClickListener(this);

		this.untowardLayout = (LinearLayout) this
				.findViewById(R.id.ll_note_frag_untoword);
		this.untowardContent = (LinearLayout) this
				.findViewById(R.id.ll_note_frag_untoword2);
		this.untowardArrow = (ImageView) this
				.findViewById(R.id.iv_note_frag_untoword);
		this.untowardLayout.setOnClickListener(this);

		this.announceLayout = (LinearLayout) this
				.findViewById(R.id.ll_note_frag_announ);
		this.announceContent = (LinearLayout) this
				.findViewById(R.id.ll_note_frag_announ2);
		this.announceArrow = (ImageView) this
				.findViewById(R.id.iv_note_frag_announ);
		this.announceLayout.setOnClickListener(this);

		this.flowLayout = (LinearLayout) this.findViewById(R.id.ll_flow);
		this.flowContent = (LinearLayout) this.findViewById(R.id.ll_flow2);
		this.flowArrow = (ImageView) this.findViewById(R.id.iv_flow);
		this.flowLayout.setOnClickListener(this);

		this.nameText = (TextView) this.findViewById(R.id.vacc_name);
		this.useText = (TextView) this.findViewById(R.id.vacc_use);
		this.statusText = (TextView) this.findViewById(R.id.vacc_statue);
		this.dateText = (TextView) this.findViewById(R.id.vacc_date);

		this.replaceText = (TextView) this.findViewById(R.id.vacc_replace);
		this.replaceLayout = (LinearLayout) this.findViewById(R.id.ll_replace);

		// With no info model the replacement text is set to an empty string through TextTool.
		if (vaccineInfo != null) {
			replaceText.setText(vaccineInfo.getVaccname());
		} else {
			TextTool.setTextOrLog(replaceText, "");
		}
		// Three-way fallback for the header. With both models the name is followed by the number
		// in parentheses, so name "X" and number "1" give "X ( 1 )". With only the amount model
		// its own name is used. With neither, fixed default texts are shown.
		if (vaccineInfo != null && vaccineAmount != null) {
			TextTool.setTextOrLog(nameText,
					(vaccineInfo.getNamecn() + " ( " + vaccineInfo.getNo() + " )"));
			TextTool.setTextOrLog(useText, vaccineAmount.getEffect());
			if (!vaccineInfo.getProperty().equals("免费")) {
			}
		} else if (vaccineAmount != null) {
			AppLogger.error(getClass().getName(),
					"mVaccineAmountModel" + vaccineAmount.toString());
			TextTool.setTextOrLog(nameText, vaccineAmount.getVaccineName());
			TextTool.setTextOrLog(useText, vaccineAmount.getEffect());
		} else {
			nameText.setText("卡介苗");
			useText.setText("接种后，可使机体产生细胞免疫应答，用于预防结核病");
		}
		// Each section body is filled only when the amount model exists; otherwise the layout's
		// own text stays.
		if (vaccineAmount != null) {
			setTextById(R.id.tv_note_frag_untoword,
					vaccineAmount.getUntowardEffect());
			setTextById(R.id.tv_note_frag_announ,
					vaccineAmount.getAnnouncements());
			setTextById(R.id.tv_note_frag_taboo, vaccineAmount.getTaboo());
			setTextById(R.id.tv_flow, vaccineAmount.getInjectObject());
		}

		// Status needs both a bound baby and an info model; otherwise the status is blanked and
		// the replacement row is hidden.
		if (isBabyBound && vaccineInfo != null) {
			// Calls equals and isEmpty directly, so getShouldinoc and getInocdate must not return
			// null here.
			if (vaccineInfo.getShouldinoc().equals("2")
					&& !vaccineInfo.getInocdate().isEmpty()) {
				statusText.setText("已接种");
				statusText.setTextColor(0xff7aca4e);
				String inocDate = vaccineInfo.getInocdate();
				// Keeps at most the first 10 characters: a 19-character value is cut to 10, and a
				// 6-character one is kept whole.
				dateText.setText("已在 "
						+ inocDate.substring(0,
								inocDate.length() > 10 ? 10 : inocDate.length())
						+ " 接种");
			} else {
				statusText.setText("未接种");
				statusText.setTextColor(0xffffa200);
				String shouldDate = vaccineInfo.getShoulddate();
				// Uses the same 10-character cut as the inoculated branch, applied to the
				// scheduled value.
				dateText.setText("标准接种时间 "
						+ shouldDate.substring(
								0,
								shouldDate.length() > 10 ? 10
										: shouldDate.length()));
			}
		} else {
			statusText.setText("");
			replaceLayout.setVisibility(View.GONE);
		}
		// A non-empty "title" extra overrides the default title resource; null or empty falls back
		// to it.
		String title = getIntent().getStringExtra("title");
		if (title != null && !title.isEmpty()) {
			TitleBarUtil.setTitle(activity, title);
		} else {
			TitleBarUtil.setTitleResource(activity, R.string.title_vaccine_info);
		}
		backButton = TitleBarUtil.setLeftImageButton(activity,
				R.drawable.back_btn);
	}

	private void loadIntentData() {
		// The baby counts as bound only if a current baby exists and its baby id is non-empty;
		// getBaby() is dereferenced without a null check.
		MyBabyExt myBabyExt = MainFragment.getCurrentBaby(context);
		// 有宝宝
		if (myBabyExt != null
				&& TextTool.isNotEmpty(myBabyExt.getBaby().getId())) {
			isBabyBound = true;
		} else {
			isBabyBound = false;
		}

        // A missing extra yields null, and the branches in initViews handle that case for each
        // model.
        vaccineInfo = (VaccineInfoModel) getIntent().getSerializableExtra(VaccineLibActivity.ITEM_KEY);
		vaccineAmount = (VaccineAmountModel) getIntent().getSerializableExtra("AllVaccineTableActivity.VaccineInfoModel");

		entryIndex = getIntent().getIntExtra(VaccineLibActivity.FLAG_KEY, 0);
	}

	@Override
	public void initData() {
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Pivots at the view's centre (0.5 of its own width and height), runs linearly for 300 ms, and
	 * keeps the final angle after it ends because fillAfter is set.
	 */
	private RotateAnimation createRotateAnimation(float fromDegrees,
			float toDegrees) {
		RotateAnimation rotate = new RotateAnimation(fromDegrees, toDegrees,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		rotate.setInterpolator(new LinearInterpolator());
		rotate.setFillAfter(true);
		rotate.setDuration(300);
		return rotate;
	}

	@Override
	public void onClick(View v) {
		// All five cases follow one pattern; the content view's visibility is the only record of
		// whether a section is expanded.
		switch (v.getId()) {
		case R.id.ll_vacc_use:
			RotateAnimation rotateAnimation;
			// Collapsing rotates the arrow from 0 to 180 degrees and expanding rotates it from 0
			// to -180, starting from the newly set arrow image each time.
			if (useContent.getVisibility() == View.VISIBLE) {
				useContent.setVisibility(View.GONE);
				this.useArrow.setImageResource(R.drawable.sanjiao);
				this.useLayout.setBackgroundResource(R.drawable.bg_unexpand);
				// setBackgroundResource may replace the view's padding with the drawable's own, so
				// the 12 dp side padding is set again after each background swap.
				useLayout.setPadding(DensityUtil.dp2px(context, 12), 0,
						DensityUtil.dp2px(context, 12), 0);
				// 未展开
				rotateAnimation = createRotateAnimation(0f, 180f);
			} else {
				useLayout.setBackgroundResource(R.drawable.bg_expand);
				this.useArrow.setImageResource(R.drawable.xiala);
				useContent.setVisibility(View.VISIBLE);
				useLayout.setPadding(DensityUtil.dp2px(context, 12), 0,
						DensityUtil.dp2px(context, 12), 0);
				// 已展开
				rotateAnimation = createRotateAnimation(0f, -180f);
				// 延迟滑动

				pendingScrollView = useContent;
				// The 200 ms delay lets the newly visible content be laid out before its position
				// is read. Expanding another section in that time overwrites pendingScrollView, so
				// every pending run scrolls to the latest section.
				handler.postDelayed(scrollRunnable, 200);
			}
			// Runs in both branches; the declaration in this first case is shared by the later
			// cases through the switch's scope.
			useArrow.startAnimation(rotateAnimation);
			break;
		case R.id.ll_note_frag_taboo:
			if (tabooContent.getVisibility() == View.VISIBLE) {
				tabooLayout.setBackgroundResource(R.drawable.bg_unexpand);
				this.tabooArrow.setImageResource(R.drawable.sanjiao);
				tabooContent.setVisibility(View.GONE);
				tabooLayout.setPadding(DensityUtil.dp2px(context, 12), 0,
						DensityUtil.dp2px(context, 12), 0);
				// 未展开
				rotateAnimation = createRotateAnimation(0f, 180f);
			} else {
				tabooLayout.setBackgroundResource(R.drawable.bg_expand);
				this.tabooArrow.setImageResource(R.drawable.xiala);
				tabooContent.setVisibility(View.VISIBLE);
				tabooLayout.setPadding(DensityUtil.dp2px(context, 12), 0,
						DensityUtil.dp2px(context, 12), 0);
				// 已展开
				rotateAnimation = createRotateAnimation(0f, -180f);
				// 延迟滑动

				pendingScrollView = tabooContent;
				handler.postDelayed(scrollRunnable, 200);
			}
			tabooArrow.startAnimation(rotateAnimation);
			break;
		case R.id.ll_note_frag_untoword:
			if (untowardContent.getVisibility() == View.VISIBLE) {
				untowardLayout.setBackgroundResource(R.drawable.bg_unexpand);
				untowardArrow.setImageResource(R.drawable.sanjiao);
				untowardContent.setVisibility(View.GONE);
				untowardLayout.setPadding(DensityUtil.dp2px(context, 12), 0,
						DensityUtil.dp2px(context, 12), 0);
				// 未展开
				rotateAnimation = createRotateAnimation(0f, 180f);
			} else {
				untowardLayout.setBackgroundResource(R.drawable.bg_expand);
				untowardArrow.setImageResource(R.drawable.xiala);
				untowardContent.setVisibility(View.VISIBLE);
				untowardLayout.setPadding(DensityUtil.dp2px(context, 12), 0,
						DensityUtil.dp2px(context, 12), 0);
				// 已展开
				rotateAnimation = createRotateAnimation(0f, -180f);
				// 延迟滑动

				pendingScrollView = untowardContent;
				handler.postDelayed(scrollRunnable, 200);
			}
			untowardArrow.startAnimation(rotateAnimation);
			break;
		case R.id.ll_note_frag_announ:
			if (announceContent.getVisibility() == View.VISIBLE) {
				announceLayout.setBackgroundResource(R.drawable.bg_unexpand);
				announceArrow.setImageResource(R.drawable.sanjiao);
				announceContent.setVisibility(View.GONE);
				announceLayout.setPadding(DensityUtil.dp2px(context, 12), 0,
						DensityUtil.dp2px(context, 12), 0);
				// 未展开
				rotateAnimation = createRotateAnimation(0f, 180f);
			} else {
				announceLayout.setBackgroundResource(R.drawable.bg_expand);
				announceArrow.setImageResource(R.drawable.xiala);
				announceContent.setVisibility(View.VISIBLE);
				announceLayout.setPadding(DensityUtil.dp2px(context, 12), 0,
						DensityUtil.dp2px(context, 12), 0);
				// 已展开
				rotateAnimation = createRotateAnimation(0f, -180f);
				// 延迟滑动

				pendingScrollView = announceContent;
				handler.postDelayed(scrollRunnable, 200);
			}
			announceArrow.startAnimation(rotateAnimation);
			break;
		case R.id.ll_flow:
			if (flowContent.getVisibility() == View.VISIBLE) {
				flowLayout.setBackgroundResource(R.drawable.bg_unexpand);
				flowArrow.setImageResource(R.drawable.sanjiao);
				flowContent.setVisibility(View.GONE);
				flowLayout.setPadding(DensityUtil.dp2px(context, 12), 0,
						DensityUtil.dp2px(context, 12), 0);
				// 未展开
				rotateAnimation = createRotateAnimation(0f, 180f);
			} else {
				flowLayout.setBackgroundResource(R.drawable.bg_expand);
				flowArrow.setImageResource(R.drawable.xiala);
				flowContent.setVisibility(View.VISIBLE);
				flowLayout.setPadding(DensityUtil.dp2px(context, 12), 0,
						DensityUtil.dp2px(context, 12), 0);
				// 已展开
				rotateAnimation = createRotateAnimation(0f, -180f);
				// 延迟滑动

				pendingScrollView = flowContent;
				handler.postDelayed(scrollRunnable, 200);
			}
			flowArrow.startAnimation(rotateAnimation);

			break;
		default:
			break;
		}
	}

	private Runnable scrollRunnable = new Runnable() {

		@Override
		public void run() {
			// Does nothing until some section has been expanded.
			if (pendingScrollView != null) {
				// getTop is measured relative to the section's parent view, and the ScrollView is
				// scrolled to that offset.
				int scrollY = pendingScrollView.getTop();
				scrollView.scrollTo(0, scrollY);
			}
		}
	};
}
