/*
 * Lists vaccination sites with name, address, phone and service time, and lets the user choose one
 * as their hospital or call its number. The source string picks the mode: "RecentPlaceActivity"
 * caps the list at three rows and hides the arrow. getView stores the position of a row whose
 * hosflag is "1" in hospitalPosition, and the hospital button passes the tapped position and that
 * value to the OnSelectionChangeListener. A tap on the phone row has showCallPopup build a new
 * popup, after which getView's handler shows it centred on parentLayout.
 */
package com.welvezo.cvp.adapter;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.welvezo.cvp.PermissionRequester;
import com.welvezo.cvp.R;
import com.welvezo.cvp.entity.VacLocationModel;
import com.welvezo.cvp.util.AppLogger;
import com.welvezo.cvp.util.DensityUtil;
import com.welvezo.cvp.util.ScreenUtil;
import com.welvezo.cvp.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class VacLocationAdapter extends BaseAdapter implements SectionIndexer {

	private Context context;
	//接种点列表
	private List<VacLocationModel> locations = new ArrayList<VacLocationModel>();
	
	/**
	 * showCallPopup rebuilds this popup on each phone tap, and the tap handler depends on that
	 * call running before showAtLocation.
	 */
	private PopupWindow popupWindow;
	// 选中的位置
	private int selectedPosition = -1;
	
	//来源页面
	private String source="";
	
	/**
	 * Stays -1 until getView binds a row whose hosflag is "1". It is set only while binding, so it
	 * holds the last flagged row drawn, and neither setLocations nor an unflagged row resets it.
	 */
	private int hospitalPosition=-1;
	
	private Activity activity;
	
	private LinearLayout parentLayout;
	
	/**
	 * Receives the tapped position and the current hospital position, so the host can move the
	 * hospital choice.
	 */
	public interface OnSelectionChangeListener{
		public void onSelectionChanged(int selectPosition,int hospitalPosition);
	}
	
    public void setListener(OnSelectionChangeListener listener) {
        this.listener = listener;
    }

    private OnSelectionChangeListener listener=null;

	/**
	 * source is compared with equals in getCount and getView, so a null source makes those calls
	 * throw.
	 */
	public VacLocationAdapter(Context context,String source,LinearLayout parentLayout,Activity activity) {
		this.context = context;
		this.source=source;
		this.parentLayout=parentLayout;
		this.activity=activity;
	}

	public void setLocations(List<VacLocationModel> locations) {
		this.locations = locations;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Example: with five locations, a "RecentPlaceActivity" source shows positions 0 to 2
		// only, while any other source shows all five.
		if(source.equals("RecentPlaceActivity")){
			return locations.size() > 3 ? 3 : locations.size();
		}else{
			return locations.size();
		}
	}

	@Override
	public Object getItem(int position) {
		return getLocation(position);
	}

	public VacLocationModel getLocation(int position) {
		return locations.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final VacLocationModel location = locations.get(position);

		VacLocationViewHolder holder;
		if (convertView == null) {
			holder = new VacLocationViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.layout_vac_location_item, null);

			holder.nameView = (TextView) convertView.findViewById(R.id.title);
			
			holder.detailButton = (TextView) convertView.findViewById(R.id.iv_detail);
			holder.detailLayout = (LinearLayout) convertView.findViewById(R.id.ll_detail);
			holder.addressView = (TextView) convertView.findViewById(R.id.tv_addr_dat);
			holder.openTimeView = (TextView) convertView.findViewById(R.id.tv_opentime_dat);
			holder.arrowView=(ImageView) convertView.findViewById(R.id.iv_arrow_right);
			
			holder.telLayout=(LinearLayout) convertView.findViewById(R.id.ll_tel);
			holder.telView=(TextView) convertView.findViewById(R.id.tv_tel);
			convertView.setTag(holder);
		} else {
			holder = (VacLocationViewHolder) convertView.getTag();
		}
		
		if(source.equals("RecentPlaceActivity")){
			holder.arrowView.setVisibility(View.GONE);
		}else{
			holder.arrowView.setVisibility(View.VISIBLE);
		}
		
		holder.nameView.setText(location.getName() + " ");
		holder.detailLayout.setVisibility(View.VISIBLE);
		holder.addressView.setText("地址: " + location.getAddrs());
		holder.telView.setText("电话: " + location.getTelePhone());
		String wordTime=location.getWorkerDatetime();
		// Removes only one trailing newline, so "a\n\n" becomes "a\n" before the service time is
		// shown.
		if(wordTime.endsWith("\n")) wordTime=wordTime.substring(0, wordTime.length()-1);
		holder.openTimeView.setText("服务时间: " + wordTime);
		
		
		// The null check runs before equals, so a missing flag falls through to the gray "set as
		// hospital" style.
		if (location.getHosflag()!=null&&location.getHosflag().equals("1")) {
			holder.detailButton.setText("我的接种医院");
			holder.detailButton.setBackground(context.getResources().getDrawable(R.drawable.bg_corners_green_2dp));
			// hospitalPosition is updated here as a side effect of drawing, so it can lag until
			// the flagged row has been bound.
			hospitalPosition=position;
		}else {
			holder.detailButton.setText("设为接种医院");
			holder.detailButton.setBackground(context.getResources().getDrawable(R.drawable.bg_corners_gray_2dp));
		}
		// listener is read at click time, so a listener set after the rows are drawn still takes
		// effect. Tapping the row that is already the hospital does nothing.
		holder.detailButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(listener!=null){
					if(position!=hospitalPosition)
						listener.onSelectionChanged(position, hospitalPosition);
				}
			}
		});
		
		holder.telLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String tel=null;
				// The location is looked up again at click time from the current list by position,
				// not taken from the row that was bound.
				VacLocationModel model=locations.get(position);
				if(model!=null){
					tel=model.getTelePhone();
				}
				if(tel!=null&&!tel.isEmpty()){
					showCallPopup(tel);
					// showCallPopup always assigns a new popupWindow just before this line, so the
					// field is set when showAtLocation runs.
					popupWindow.showAtLocation(parentLayout, Gravity.CENTER, 0, 0);
				}
			}
		});

		return convertView;
	}
	
	private void showCallPopup(final String tel) {
		// The permission is requested each time the popup opens. The call is still tried on tap,
		// and a SecurityException from a missing grant is logged and swallowed.
		PermissionRequester.requestPermissions(activity, Manifest.permission.CALL_PHONE);
		int screenWidth=ScreenUtil.getScreenWidth(context)-DensityUtil.dp2px(context, 80.0F);
		LayoutInflater mInflater = LayoutInflater.from(context);
		View contentView = mInflater.inflate(R.layout.pop_forum_chats_del_group, null);
		popupWindow = new PopupWindow(contentView,screenWidth,ViewGroup.LayoutParams.WRAP_CONTENT, true);
		TextView hintTV = (TextView) contentView.findViewById(R.id.pop_window_hint);
		Button cancelButton = (Button) contentView.findViewById(R.id.pop_window_cancel);
		Button confirmButton = (Button) contentView.findViewById(R.id.pop_window_confirm);
		hintTV.setText(tel);
		hintTV.setTextSize(18);
		// The labels are swapped: the layout's confirm button reads cancel and only dismisses,
		// while the cancel button reads call and places the call.
		confirmButton.setText("取消");
		cancelButton.setText("呼叫");
		confirmButton.setTextColor(context.getResources().getColor(R.color.app_theme_green_color));
		popupWindow.setTouchable(true);
		popupWindow.setOutsideTouchable(true);
		// An empty background drawable is set along with outside touchability, so a touch outside
		// closes the popup while drawing nothing.
		popupWindow.setBackgroundDrawable(new BitmapDrawable(context.getResources(), (Bitmap) null));
		// The activity window is dimmed to 0.4 while the popup is open, and the dismiss listener
		// restores 1.0 however the popup closes.
		ViewUtils.setWindowAlpha(activity, 0.4f);
		popupWindow.update();
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				ViewUtils.setWindowAlpha(activity, 1.0f);
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(tel!=null&&!tel.isEmpty()){
					// Spaces and hyphens are removed before the tel: URI is built, so "010-1234
					// 5678" dials "01012345678". ACTION_CALL places the call directly rather than
					// opening the dialer.
					Intent mIntent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:" + tel.replace(" ", "").replace("-", "")));
					try {
						context.startActivity(mIntent);
					} catch (SecurityException e) {
						AppLogger.info("call", "call permission not granted");
					}
				}
				popupWindow.dismiss();
			}
		});
		confirmButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
	}

	/**
	 * All three SectionIndexer methods return 0 or null, so this adapter offers no sections.
	 */
	@Override
	public int getPositionForSection(int section) {
		return 0;
	}

	@Override
	public int getSectionForPosition(int position) {
		return 0;
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	/**
	 * Caches the row views so findViewById runs once per inflated row.
	 */
	final static class VacLocationViewHolder {
		TextView nameView;
		TextView detailButton;
		LinearLayout detailLayout;
		TextView addressView;
		TextView openTimeView;
		ImageView arrowView;
		LinearLayout telLayout;
		TextView telView;
	}
}
