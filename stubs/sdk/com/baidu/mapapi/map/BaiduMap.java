// Stand-in for the Baidu map SDK's BaiduMap: keeps the map status and the markers of its
// TextureMapView, which draws them (no map tiles here).
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

	private final TextureMapView view;
	MapStatus status;
	final List<Marker> markers = new ArrayList<Marker>();

	BaiduMap(TextureMapView view) {
		this.view = view;
	}

	public void setMapStatus(MapStatusUpdate update) {
		status = update.status;
		view.invalidate();
	}

	public MapStatus getMapStatus() {
		return status;
	}

	public Marker addOverlay(MarkerOptions options) {
		Marker marker = new Marker(options);
		markers.add(marker);
		view.invalidate();
		return marker;
	}

	public void clear() {
		markers.clear();
		view.invalidate();
	}
}
