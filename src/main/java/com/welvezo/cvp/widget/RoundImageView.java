/*
 * Draws the image clipped to the largest circle that fits the view, centred in it. The default
 * scale type is set to centre-crop so the image fills the square around that circle.
 */
package com.welvezo.cvp.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像：图片按 centerCrop（布局未指定 scaleType 时）铺满，再裁成内切圆。
 */
public class RoundImageView extends ImageView {

	private final Path clipPath = new Path();

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Checks the raw android:scaleType attribute so that a value given in the layout is kept;
		// only when it is absent is centre-crop forced.
		if (attrs == null || attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "scaleType") == null) {
			setScaleType(ScaleType.CENTER_CROP);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		clipPath.reset();
		// The radius is half the shorter side. For a 100x60 view the circle is centred at (50,30)
		// with radius 30.
		clipPath.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
		// The clip is applied between save and restoreToCount, so it affects only this view's
		// drawing and not later drawing on the same canvas.
		int save = canvas.save();
		canvas.clipPath(clipPath);
		super.onDraw(canvas);
		canvas.restoreToCount(save);
	}
}
