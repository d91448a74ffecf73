/*
 * ImageSpan that draws its drawable centred on the middle of the text line rather than sitting on
 * the baseline.
 */
package com.welvezo.cvp.util;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.text.style.ImageSpan;

/**
 * 图片垂直居中的ImageSpan
 *
 */
public class VerticalCenterImageSpan extends ImageSpan {
    public VerticalCenterImageSpan(Drawable drawable) {
        super(drawable);
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end,
                     float x, int top, int y, int bottom, @NonNull Paint paint) {
        Drawable drawable = getDrawable();
        // transY averages the descent and ascent positions around baseline y, then subtracts half
        // the drawable's bottom bound. For example, y 100, ascent -30 and descent 8 give a middle
        // of 89, so a drawable 20 high starts at 79.
        Paint.FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();
        // 计算y方向的位移
        // descent：下行值（最低端距离基线的距离），ascent：上行值（最高端距离基线的距离）
        int transY = (y + fontMetricsInt.descent + y + fontMetricsInt.ascent) / 2
                - drawable.getBounds().bottom / 2;
        canvas.save();
        canvas.translate(x, transY);
        drawable.draw(canvas);
        canvas.restore();
    }

}
