// Stand-in for MPAndroidChart's MarkerView (2.x API): a layout drawn over the chart at a
// highlighted value; subclasses fill it in refreshContent and place it with the offsets.
package com.github.mikephil.charting.components;

import android.content.Context;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

public abstract class MarkerView extends RelativeLayout {

	public MarkerView(Context context, int layoutResource) {
		super(context);
		LayoutInflater.from(context).inflate(layoutResource, this);
	}

	public abstract void refreshContent(Entry e, Highlight highlight);

	public abstract int getXOffset(float xpos);

	public abstract int getYOffset(float ypos);

	/** 按内容重新测量后，以 (posx, posy) 加偏移为左上角画出 */
	public void draw(Canvas canvas, float posx, float posy) {
		measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
		posx += getXOffset(posx);
		posy += getYOffset(posy);
		canvas.translate(posx, posy);
		draw(canvas);
		canvas.translate(-posx, -posy);
	}
}
