/*
 * Shows one vaccination site on a Baidu map. The site arrives as a serialized VacLocationModel
 * extra, and its name, address, phone and hours fill the text views. When its coordinates parse,
 * they centre the map and get a labelled marker. The activity also listens for device location,
 * and uses only the first fix to centre the map when the site had no usable coordinates. initData
 * wires telLayout and relies on rootLayout, both found in initViews, so initViews must run first.
 * The map view's pause, resume and destroy follow the activity's.
 */
package com.welvezo.cvp.map;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.model.LatLng;
import com.welvezo.cvp.BaseActivity;
import com.welvezo.cvp.R;
import com.welvezo.cvp.entity.VacLocationModel;
import com.welvezo.cvp.PermissionRequester;
import com.welvezo.cvp.util.TitleBarUtil;
import com.welvezo.cvp.util.ViewUtils;
import com.welvezo.cvp.util.DensityUtil;
import com.welvezo.cvp.util.ActivityTransitionUtil;
import com.welvezo.cvp.util.AppLogger;
import com.welvezo.cvp.util.ScreenUtil;

public class VacLocationMap extends BaseActivity implements LocationListener {

	private TextureMapView mapView;
	private Marker marker;
	/**
	 * Built when the field is initialized and recycled in onDestroy; the marker itself uses a
	 * bitmap rendered from a layout instead.
	 */
	BitmapDescriptor markIcon = BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding);
	/**
	 * Site coordinates, or the first device fix when the site has none; null until one of these
	 * sets it, and addMarker must not run while it is null.
	 */
	private LatLng position;
	private BaiduMap baiduMap;

	private VacLocationModel vacLocation;

	private TextView titleView;
	private LinearLayout telLayout;
	private TextView telView;
	private TextView addrView;
	private TextView openTimeView;
	/**
	 * Rebuilt on every tap of the phone row by showCallPopup.
	 */
	private PopupWindow popupWindow;

	private LocationManager locationManager;
	/**
	 * True until the map has been centred, either from the site's coordinates in initViews or from
	 * the first location fix; once false, later fixes leave the camera alone.
	 */
	private boolean locatePending = true;
	private LinearLayout rootLayout;

	@Override
	public int getLayoutId() {
		return R.layout.activity_vac_location_map;
	}
	@Override
	public void initViews() {
		 rootLayout = (LinearLayout)findViewById(R.id.ll_root);
		 
		 locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE); //实例化LocationManager类以用来获取系统定位服务
		 if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)){//判断当前网络定位是否可用
			 locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this); //参数2和3：经过0秒或0米执行监听事件
		 }else{//网络定位不可用，使用GPS定位
			 // GPS is used only when the network provider is disabled at this moment; the choice
			 // is not revisited later, since the provider callbacks below are empty. Updates with
			 // 0 ms and 0 m thresholds deliver every fix until onDestroy removes this listener.
			 locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
		 }
		 
		 // May be null when the extra is missing; the uses below are guarded, but addMarker
		 // dereferences it.
		 vacLocation = (VacLocationModel) this.getIntent().getSerializableExtra("VacLocation");
		
		 TitleBarUtil.setTitle(activity, "接种医院");
		 TitleBarUtil.setLeftImageButton(activity, R.drawable.title_back).setOnClickListener(new View.OnClickListener() {
			 @Override
				public void onClick(View arg0) {
					finish();
					ActivityTransitionUtil.overridePageTransition(2, activity);
				}
			});		
		 
		titleView = (TextView) findViewById(R.id.title);
		telLayout = (LinearLayout) findViewById(R.id.ll_tel);
		telView = (TextView) findViewById(R.id.tv_tel_dat);
		addrView = (TextView) findViewById(R.id.tv_addr_dat);
		openTimeView = (TextView) findViewById(R.id.tv_opentime_dat);

		if(vacLocation != null){
			titleView.setText(vacLocation.getName());
			addrView.setText("地址: " + vacLocation.getAddrs());
			telView.setText(vacLocation.getTelePhone());
			String workerDatetime = ""; 
			// Drops one trailing newline, e.g. "8:00-17:00\n" becomes "8:00-17:00", and writes the
			// trimmed text back into the model; a string ending in two newlines keeps one.
			if(vacLocation.getWorkerDatetime().endsWith("\n")){
				workerDatetime = vacLocation.getWorkerDatetime().substring(0,vacLocation.getWorkerDatetime().length()-1);
			}else{
				workerDatetime = vacLocation.getWorkerDatetime();
			}
			vacLocation.setWorkerDatetime(workerDatetime);
			openTimeView.setText("服务时间: " + workerDatetime);
			// Only a non-empty longitude is tried; both values are parsed as Float, and a parse
			// failure is swallowed, leaving position null and locatePending true, so the first
			// device fix centres the map instead.
			if(!vacLocation.getLongitude().isEmpty()){
				try {
					position = new LatLng(Float.valueOf(vacLocation.getLatitude()), Float.valueOf(vacLocation.getLongitude()));
					locatePending = false;
					AppLogger.info("gpsPosi", "mDistrict.getLatitude():" + vacLocation.getLatitude() +
							" mDistrict.getLongitude():" + vacLocation.getLongitude());
				} catch (Exception e) {
				}
			}  
		}
		
		
		mapView = (TextureMapView) findViewById(R.id.bmapView);
		mapView.showZoomControls(false);
		baiduMap = mapView.getMap();

		// A flat view (overlook 0) at zoom 16.5 centred on the site, then the site's marker;
		// without coordinates the map keeps its default view until onLocationChanged.
		if (null != position) {
			MapStatusUpdate status = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder()
					.overlook(0)
					.zoom(16.5f)
					.target(position)
					.build());
			baiduMap.setMapStatus(status);

			addMarker();
		}
	

	}
	@Override
	public void initData() {
		// Shows the call popup only for a non-empty phone; showCallPopup must run first because it
		// creates the popupWindow that is then shown centred over rootLayout.
		telLayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				String telStr = null;
				if(vacLocation!=null){
					telStr = vacLocation.getTelePhone();
				}
				if(telStr != null && !telStr.isEmpty()){
					showCallPopup(telStr);
					popupWindow.showAtLocation(rootLayout, Gravity.CENTER,0,0);
				}
				
			}});
	}
	/**
	 * Renders an unattached view to a bitmap: measuring with UNSPECIFIED lets it take its natural
	 * size, layout gives it those bounds, and the drawing cache is then copied into a new bitmap;
	 * without measure and layout the view would have zero size.
	 */
	private Bitmap createViewBitmap(View v) {
		  v.setDrawingCacheEnabled(true);
		  v.measure(View.MeasureSpec.makeMeasureSpec(0,  View.MeasureSpec.UNSPECIFIED),
				       View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		  v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
		  v.buildDrawingCache();
		  Bitmap bitmap = Bitmap.createBitmap(v.getDrawingCache());
		  return bitmap;
		}

	/**
	 * Turns the map_mark layout, labelled with the site name, into the marker icon and places it
	 * at position with zIndex 9, draggable and growing in; needs both position and vacLocation
	 * set.
	 */
	private void addMarker() {
		LatLng llA = position;
		View markLayout = View.inflate(VacLocationMap.this, R.layout.map_mark, null);
		((TextView)markLayout.findViewById(R.id.tv_name)).setText(vacLocation.getName());
		BitmapDescriptor bitmap = BitmapDescriptorFactory.fromBitmap(createViewBitmap(markLayout));
		MarkerOptions options = new MarkerOptions().position(llA).icon(bitmap).zIndex(9).draggable(true);
		options.animateType(MarkerOptions.MarkerAnimateType.grow);
		marker = (Marker) baiduMap.addOverlay(options);
	}

	/**
	 * Removes every overlay on the map, including the marker, and drops the reference.
	 */
	public void clearOverlay(View view) {
		baiduMap.clear();
		marker = null;
	}

	/**
	 * Clears and re-adds the site marker, which puts a dragged marker back at position.
	 */
	public void resetOverlay(View view) {
		clearOverlay(null);
		addMarker();
	}

	@Override
	protected void onPause() {
		// Forwards pause to the map view before the activity's own pause; onResume forwards
		// likewise.
		mapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mapView.onResume();
		super.onResume();

	}

	@Override
	protected void onDestroy() {
		
		// Stops location updates first so no fix reaches onLocationChanged after the map view is
		// destroyed; then the map view and the icon descriptor are released.
		locationManager.removeUpdates(this);
		mapView.onDestroy();
		super.onDestroy();
		markIcon.recycle();
	}

	@Override
	public void onLocationChanged(Location location) {
		AppLogger.info("gpsPosi", "onLocationChanged");
		AppLogger.info("gpsPosi", "location.getLatitude():" + location.getLatitude() +
				" location.getLongitude():" + location.getLongitude());
		// Acts once, and only when the site gave no coordinates: the first fix is stored in
		// position and centres the map as initViews does, but no marker is added; every later fix
		// is only logged.
		if (locatePending && null == position) {
			locatePending = false;
			AppLogger.info("gpsPosi", "location.getLatitude()1:" + location.getLatitude() +
					" location.getLongitude():" + location.getLongitude());
			position = new LatLng(location.getLatitude(), location.getLongitude());
			MapStatusUpdate status = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder()
					.overlook(0)
					.zoom(16.5f)
					.target(position)
					.build());
			baiduMap.setMapStatus(status);
		}
		
	}
	@Override
	public void onStatusChanged(String arg0, int arg1, Bundle arg2) {
	}

	@Override
	public void onProviderEnabled(String arg0) {
	}

	@Override
	public void onProviderDisabled(String arg0) {
	}
	
	private void showCallPopup(final String phone) {
		// A fresh popup is built on each call; CALL_PHONE is requested without waiting for the
		// answer, so a call tapped before permission is granted ends in the caught
		// SecurityException.
		PermissionRequester.requestPermissions(this, Manifest.permission.CALL_PHONE);
		int offestX = DensityUtil.dp2px(context, 80);
		// Width is the screen minus 80 dp, e.g. a 1080 px screen where 80 dp is 240 px gives 840
		// px.
		int popupWidth = ScreenUtil.getScreenWidth(context) - offestX;//计算出来的适配各种屏幕的宽度
		View contactView = LayoutInflater.from(context).inflate(R.layout.pop_forum_chats_del_group, null);
		// Focusable, so the popup takes touch and key input while open.
		popupWindow = new PopupWindow(contactView, popupWidth, LinearLayout.LayoutParams.WRAP_CONTENT,true);
		TextView delteMessagePopTitle=(TextView)contactView.findViewById(R.id.pop_window_hint);
		Button delteMessagePopCancel=(Button)contactView.findViewById(R.id.pop_window_cancel);
		Button delteMessagePopConfirm=(Button)contactView.findViewById(R.id.pop_window_confirm);
		delteMessagePopTitle.setText(phone);
		delteMessagePopTitle.setTextSize(18);
		// The pop_window_confirm button is labelled cancel and only dismisses, while
		// pop_window_cancel is labelled call and dials.
		delteMessagePopConfirm.setText("取消");
		delteMessagePopCancel.setText("呼叫");
		delteMessagePopConfirm.setTextColor(context.getResources().getColor(R.color.app_theme_green_color));
		popupWindow.setTouchable(true);
		popupWindow.setOutsideTouchable(true);
		// A non-null background is what lets outside touches dismiss the popup on older Android
		// versions.
		popupWindow.setBackgroundDrawable(new BitmapDrawable(context.getResources(), (Bitmap) null));
		// 设置点击窗口外边窗口消失
		// 设置窗口渐变透明度
		ViewUtils.setWindowAlpha(activity, 0.4f);
		// The activity was just dimmed to alpha 0.4; the dismiss listener restores 1 on any
		// dismissal, by button or by outside touch.
		popupWindow.update();
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			// 在dismiss中恢复透明度
			@Override
			public void onDismiss() {
				ViewUtils.setWindowAlpha(activity, 1f);
			}
		});
		
		delteMessagePopCancel.setOnClickListener(new View.OnClickListener() {
			// 点击事件拨打电话
			@Override
			public void onClick(View v) {
				if (phone != null && !phone.isEmpty()) {
					// Spaces and dashes are stripped, e.g. "010-1234 5678" dials tel:01012345678;
					// ACTION_CALL calls directly, a missing permission is only logged, and the
					// popup closes either way.
					Intent intent = new Intent(Intent.ACTION_CALL, 
							Uri.parse("tel:" + phone.replace(" ", "").replace("-", "")));
					try {
						startActivity(intent);
					} catch (SecurityException e) {
						AppLogger.info("call", "call permission not granted");
					}
				}
				popupWindow.dismiss();
			}
		});
		
		delteMessagePopConfirm.setOnClickListener(new View.OnClickListener() {
			// 点击事件关闭popupWindow
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
	}

}
