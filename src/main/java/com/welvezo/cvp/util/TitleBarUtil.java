/*
 * Fills in a shared title bar inside an Activity's content. Each method looks up a fixed view id
 * with findViewById, sets its text, image or layout, makes it visible and returns it so the caller
 * can attach listeners. The activity's layout must already be set and must contain the looked-up
 * ids. Only the titlebar container is null-checked, so any other missing view throws a
 * NullPointerException. Nothing here hides a view again, so the parts shown build up across calls.
 */
package com.welvezo.cvp.util;

import android.app.Activity;
import android.text.SpannableStringBuilder;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.welvezo.cvp.R;

public class TitleBarUtil {

	public static int centerGravity = Gravity.CENTER_VERTICAL;

	/**
	 * 设置标题  焦点在正中
	 */
	public static TextView setTitle(Activity activity, String title) {
		LinearLayout ll_titleLayout = (LinearLayout) activity.findViewById(R.id.titlebar);
		AppLogger.info("titlelayout","ll_titleLayout:"+ll_titleLayout);
		if(ll_titleLayout!=null){
			// The theme color resource overrides whatever background the layout declares. A layout
			// without titlebar still gets its title text.
			ll_titleLayout.setBackgroundColor(activity.getResources().getColor(R.color.app_theme_green_color));
		}

		TextView titleTv = (TextView) activity.findViewById(R.id.title_tv);
		titleTv.setText(title);
		titleTv.setVisibility(View.VISIBLE);
		return titleTv;
	}
	
	/**
	 * 设置标题  焦点在正中
	 */
	public static TextView setTitleDefaultColor(Activity activity, String title) {
		LinearLayout ll_titleLayout = (LinearLayout) activity.findViewById(R.id.titlebar);
		AppLogger.info("titlelayout","ll_titleLayout:"+ll_titleLayout);
		if(ll_titleLayout!=null){
			// This works like setTitle, except the background is a fixed color int rather than the
			// color resource.
			ll_titleLayout.setBackgroundColor(-12696241);
		}

		TextView titleTv = (TextView) activity.findViewById(R.id.title_tv);
		titleTv.setText(title);
		titleTv.setVisibility(View.VISIBLE);
		return titleTv;
	}

	/**
	 * 设置标题  焦点在正中
	 */
	public static TextView setTitleSpannable(Activity activity, SpannableStringBuilder titlesp) {
		LinearLayout ll_titleLayout = (LinearLayout) activity.findViewById(R.id.titlebar);
		AppLogger.info("titlelayout","ll_titleLayout:"+ll_titleLayout);
		if(ll_titleLayout!=null){
			ll_titleLayout.setBackgroundColor(activity.getResources().getColor(R.color.app_theme_green_color));
		}

		TextView titleTv = (TextView) activity.findViewById(R.id.title_tv);
		// Passing the SpannableStringBuilder keeps its spans, so parts of the title can carry
		// their own styling.
		titleTv.setText(titlesp);
		titleTv.setVisibility(View.VISIBLE);
		return titleTv;
	}

	/**
	 * 设置标题 及箭头
	 */
	public static LinearLayout setTitleLayout(Activity activity, String title, int iconResId) {
		// Uses the title_ll group, which has its own text and icon views, distinct from the
		// title_tv used by setTitle.
		LinearLayout titleLayout = (LinearLayout) activity.findViewById(R.id.title_ll);
		titleLayout.setVisibility(View.VISIBLE);

		TextView titleTv = (TextView) activity.findViewById(R.id.title_ll_tv);
		titleTv.setText(title);
		titleTv.setVisibility(View.VISIBLE);

		ImageView imageView = (ImageView) activity.findViewById(R.id.title_ll_iv);
		imageView.setImageResource(iconResId);
		imageView.setVisibility(View.VISIBLE);
		return titleLayout;
	}
	
	/**
	 * 设置标题 及箭头
	 */
	public static LinearLayout setTitleLayoutCentered(Activity activity, String title, int iconResId) {
		LinearLayout titleLayout = (LinearLayout) activity.findViewById(R.id.title_ll);
		titleLayout.setVisibility(View.VISIBLE);

		TextView titleTv = (TextView) activity.findViewById(R.id.title_ll_tv);
		titleTv.setText(title);
		titleTv.setVisibility(View.VISIBLE);

		ImageView imageView = (ImageView) activity.findViewById(R.id.title_ll_iv);
		// The cast requires the icon's parent to be a LinearLayout. Setting the params back
		// applies the vertical centering before the image is set.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) imageView.getLayoutParams();
		lp.gravity = Gravity.CENTER_VERTICAL;
		imageView.setLayoutParams(lp);

		imageView.setImageResource(iconResId);
		imageView.setVisibility(View.VISIBLE);
		return titleLayout;
	}

	public static TextView setTitleResource(Activity activity, int resId) {
		// Resolves the string resource first and then delegates, so the title also gets setTitle's
		// theme background.
		String title = activity.getString(resId);
		return setTitle(activity, title);
	}

	/**
	 * 设置标题为RadioGroup
	 */
	public static RadioGroup showTitleRadioGroup(Activity activity) {
		// The group is only made visible. Its two buttons are labelled through setLeftRadioText
		// and setRightRadioText.
		RadioGroup rg_title = (RadioGroup) activity.findViewById(R.id.title_rb);
		rg_title.setVisibility(View.VISIBLE);
		return rg_title;
	}

	public static RadioButton setLeftRadioText(Activity activity, int resId) {
		RadioButton leftRadioButton = (RadioButton) activity.findViewById(R.id.title_rb_left);
		// setText(int) looks up a string resource, so resId must name a string rather than hold a
		// literal value.
		leftRadioButton.setText(resId);
		leftRadioButton.setVisibility(View.VISIBLE);

		return leftRadioButton;
	}

	public static RadioButton setRightRadioText(Activity activity, int resId) {
		RadioButton rightRadioButton = (RadioButton) activity.findViewById(R.id.title_rb_right);
		rightRadioButton.setText(resId);
		rightRadioButton.setVisibility(View.VISIBLE);
		return rightRadioButton;
	}

	/**
	 * 设置左边按钮的文字
	 */
	public static Button setLeftButtonText(Activity activity, int resId) {
		Button leftButton = (Button) activity.findViewById(R.id.title_btn_left);
		leftButton.setText(resId);
		leftButton.setVisibility(View.VISIBLE);
		return leftButton;
	}

	/**
	 * 设置右边按钮的文字
	 *
	 */
	public static Button setRightButtonText(Activity activity, int resId) {
		Button rightButton = (Button) activity.findViewById(R.id.title_btn_right);
		rightButton.setText(resId);
		rightButton.setVisibility(View.VISIBLE);
		return rightButton;
	}

	public static Button setRightButtonTextString(Activity activity, String text) {
		Button rightButton = (Button) activity.findViewById(R.id.title_btn_right);
		// Takes literal text instead of a resource id, which suits labels built at runtime.
		rightButton.setText(text);
		rightButton.setVisibility(View.VISIBLE);
		return rightButton;
	}

	/**
	 * 设置左边ImageButton显示，并传入图片资源
	 */
	public static ImageButton setLeftImageButton(Activity activity, int resId) {
		ImageButton left_ibb = (ImageButton) activity.findViewById(R.id.title_ib_left);
		left_ibb.setVisibility(View.VISIBLE);
		// resId must be a drawable resource. The button is returned so the caller can add a click
		// listener.
		left_ibb.setImageResource(resId);
		return left_ibb;
	}

	/**
	 * 设置右边ImageButton显示，并传入图片资源
	 */
	public static ImageButton setRightImageButton(Activity activity, int resId) {
		ImageButton right_ibb = (ImageButton) activity.findViewById(R.id.title_ib_right);
		right_ibb.setVisibility(View.VISIBLE);
		right_ibb.setImageResource(resId);
		return right_ibb;
	}
	/**
	 * 左边图片按钮，同 setLeftImageButton
	 */
	public static ImageButton setLeftButton(Activity activity, int resId) {
		return setLeftImageButton(activity, resId);
	}

	/**
	 * 右边图片按钮，同 setRightImageButton
	 */
	public static ImageButton setRightButton(Activity activity, int resId) {
		return setRightImageButton(activity, resId);
	}

	/**
	 * 设置第二个ImageButton显示，并传入图片资源
	 */
	public static ImageButton setSecondRightImageButton(Activity activity, int resId) {
		// Uses the title_ib_right2 slot, separate from title_ib_right, so two right-side image
		// buttons can be shown together.
		ImageButton right_ibb = (ImageButton) activity.findViewById(R.id.title_ib_right2);
		right_ibb.setVisibility(View.VISIBLE);
		right_ibb.setImageResource(resId);
		return right_ibb;
	}
}
