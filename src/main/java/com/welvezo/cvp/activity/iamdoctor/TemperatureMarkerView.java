/*
 * Supplies the popup shown over a highlighted value in an MPAndroidChart chart. refreshContent
 * fills a single TextView. Candle entries show their high value. Other entries show their value,
 * and when the entry's x index falls inside the temperature list, the HH:mm part of that point's
 * creation time appears on a line above. The offset methods center the popup horizontally and
 * place it above the point.
 */
package com.welvezo.cvp.activity.iamdoctor;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.welvezo.cvp.R;
import com.welvezo.cvp.entity.TemperaturePoint;
import com.welvezo.cvp.util.AppLogger;

import java.util.List;

public class TemperatureMarkerView extends MarkerView {
	private TextView contentText;
	private List<TemperaturePoint> temperatures = null;

	public TemperatureMarkerView(Context context, int layoutResource,
			List<TemperaturePoint> temperatures) {
		super(context, layoutResource);
		this.temperatures = temperatures;
		contentText = (TextView) findViewById(R.id.tvContent);
	}

	// callbacks every time the MarkerView is redrawn, can be used to update the
	// content (user-interface)
	@Override
	public void refreshContent(Entry e, Highlight highlight) {
		if (e instanceof CandleEntry) {
			CandleEntry ce = (CandleEntry) e;
			AppLogger.info("refreshContent", "ce.getHigh()" + ce.getHigh());

			String text = String.format("%.2f", ce.getHigh())
					+ "\u2103";

			contentText.setText(text);
		} else {
			AppLogger.info("refreshContent", "e.getVal()" + e.getVal());
			String text = "";
			// A null list, or an x index at or past the end of the list, leaves only the value
			// line.
			if (temperatures != null && e.getXIndex() < temperatures.size()) {
				TemperaturePoint temppoint = temperatures.get(e.getXIndex());
				String createDate = temppoint.getCreatedate();
				// 取出 HH:mm
				int index = "2015-01-01 ".length();
				// The prefix literal is used only for its length, which is 11, so characters 11 to
				// 16 are taken. createdate must therefore be at least 16 characters long.
				String date = createDate.substring(index, index + 5);
				text = date + "\n";
			}
			// The value is rounded to two decimals, so 5.456 shows as 5.46 followed by the Celsius
			// sign.
			text += String.format("%.2f", e.getVal()) + "\u2103";
			contentText.setText(text);
		}
	}

	@Override
	public int getXOffset(float xpos) {
		// this will center the marker-view horizontally
		return -(getWidth() / 2);
	}

	@Override
	public int getYOffset(float ypos) {
		// this will cause the marker-view to be above the selected value
		return -getHeight();
	}
}
