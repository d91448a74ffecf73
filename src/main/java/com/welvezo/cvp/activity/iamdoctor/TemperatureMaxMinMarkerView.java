/*
 * Provides the chart popup for max/min temperature series. refreshContent shows a candle entry's
 * high value. For other entries it shows the value to two decimals under a two-character label cut
 * from the matching TemperatureMaxMin creation time, and mode chooses whether that label is the
 * hour or the day. Entries whose x index is outside the list show the value alone.
 */
package com.welvezo.cvp.activity.iamdoctor;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.welvezo.cvp.R;
import com.welvezo.cvp.entity.TemperatureMaxMin;
import com.welvezo.cvp.util.AppLogger;

import java.util.List;

public class TemperatureMaxMinMarkerView extends MarkerView {
	private TextView contentText;
	private List<TemperatureMaxMin> maxMinList = null;
	private int mode = 0; // 0: 显示小时; 其他: 显示日期

	public TemperatureMaxMinMarkerView(Context context, int layoutResource,
			List<TemperatureMaxMin> maxMinList, int mode) {
		super(context, layoutResource);
		this.maxMinList = maxMinList;
		this.mode = mode;
		contentText = (TextView) findViewById(R.id.tvContent);
	}

	// callbacks every time the MarkerView is redrawn, can be used to update the
	// content (user-interface)
	@Override
	public void refreshContent(Entry e, Highlight highlight) {

		if (e instanceof CandleEntry) {
			CandleEntry ce = (CandleEntry) e;
			AppLogger.info("refreshContent", "ce.getHigh()" + ce.getHigh());

			String text = String.format("%.2f", ce.getHigh()) + "\u2103";

			contentText.setText(text);
		} else {
			AppLogger.info("refreshContent", "e.getVal()" + e.getVal());
			String text = "";
			if (maxMinList != null && e.getXIndex() < maxMinList.size()) {
				TemperatureMaxMin temppoint = maxMinList.get(e.getXIndex());
				String createDate = temppoint.getCreatedate();
				int start;
				int end;
				// The prefix lengths are 11 and 8. Mode 0 therefore takes characters 11 to 13, the
				// hour after the space, and any other mode takes characters 8 to 10, the day of
				// month, from a yyyy-MM-dd HH string. createdate must reach the chosen end index.
				if (mode == 0) {
					start = "2015-01-01 ".length();
					end = start + 2;
				} else {
					start = "2015-01-".length();
					end = start + 2;
				}
				String date = createDate.substring(start, end);
				text = date + "\n";
			}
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
