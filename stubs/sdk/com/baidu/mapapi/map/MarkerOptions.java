// Stand-in for the Baidu map SDK's MarkerOptions: position and icon of a marker to add.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MarkerOptions {

	public enum MarkerAnimateType {
		grow
	}

	LatLng position;
	BitmapDescriptor icon;
	/**
	 * zIndex, draggable and animateType are stored but ignored, unlike the Baidu SDK.
	 */
	int zIndex;
	boolean draggable;
	MarkerAnimateType animateType;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	public MarkerOptions zIndex(int zIndex) {
		this.zIndex = zIndex;
		return this;
	}

	public MarkerOptions draggable(boolean draggable) {
		this.draggable = draggable;
		return this;
	}

	public MarkerOptions animateType(MarkerAnimateType animateType) {
		this.animateType = animateType;
		return this;
	}
}
