// Stand-in for the Baidu map SDK's TextureMapView: a plain view without map tiles or network. It
// draws each marker's icon where its position lies from the map centre at the current zoom.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public class TextureMapView extends View {

	private final BaiduMap map = new BaiduMap(this);

	public TextureMapView(Context context) {
		super(context);
	}

	public TextureMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaiduMap getMap() {
		return map;
	}

	public void showZoomControls(boolean show) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
		map.markers.clear();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.rgb(235, 233, 228));
		MapStatus status = map.status;
		if (status == null || status.target == null) {
			return;
		}
		// 每度经度的像素数：256 像素的世界图随缩放级别翻倍
		double pixelsPerDegree = 256 * Math.pow(2, status.zoom) / 360;
		for (Marker marker : map.markers) {
			Bitmap bitmap = marker.icon == null ? null : marker.icon.getBitmap();
			if (bitmap == null || marker.position == null) {
				continue;
			}
			float x = getWidth() / 2f + (float) ((marker.position.longitude - status.target.longitude) * pixelsPerDegree);
			float y = getHeight() / 2f - (float) ((marker.position.latitude - status.target.latitude) * pixelsPerDegree);
			canvas.drawBitmap(bitmap, x - bitmap.getWidth() / 2f, y - bitmap.getHeight(), null);
		}
	}
}
