/*
 * A form screen where the user picks a date and two locations; each pick replaces a placeholder
 * icon with the chosen text. Taps on the rows go through onClick. The date row opens
 * DatePickerFragment, which writes straight into this activity's date views. Each location row
 * starts RegionProvinceActivity with its own request code. onActivityResult tells the two location
 * rows apart by that code and fills the matching text with the returned province and city names.
 * initData attaches listeners to the views that initViews found, so initViews must run first.
 */
package com.welvezo.cvp.activity.mom;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvezo.cvp.BaseActivity;
import com.welvezo.cvp.R;
import com.welvezo.cvp.activity.main.RegionProvinceActivity;
import com.welvezo.cvp.entity.RegionModel;

import java.util.Calendar;

/**
 * 填写参与测试人员信息
 * 
 */
public class MomTestInfoActivity extends BaseActivity implements
		View.OnClickListener {

	private LinearLayout dateLayout, locationLayout,locationLayout2;

	private ImageView dateIcon, locationIcon,locationIcon2;

	private TextView dateText;
	private TextView locationText;
	private TextView locationText2;

	private Button saveButton;
	
	/**
	 * The request codes 10 and 12 must differ so that onActivityResult can route the province and
	 * city result to the right row.
	 */
	private int locationRequestCode=10;
	
	private int locationRequestCode2=12;

	@Override
	public int getLayoutId() {
		return R.layout.activity_mom_test_info;
	}

	@Override
	public void initViews() {
		showTitle("填写资料");

		// 图片
		dateIcon = (ImageView) findViewById(R.id.iv_mom_test_info_date);
		locationIcon = (ImageView) findViewById(R.id.iv_mom_test_info_location);
		locationIcon2 = (ImageView) findViewById(R.id.iv_mom_test_info_location2);

		// 布局
		dateLayout = (LinearLayout) findViewById(R.id.ll_mom_info_date);
		locationLayout = (LinearLayout) findViewById(R.id.ll_mom_info_location);
		locationLayout2 = (LinearLayout) findViewById(R.id.ll_mom_info_location2);

		saveButton = (Button) findViewById(R.id.btn_mom_info_save);

		// 文本
		locationText = (TextView) findViewById(R.id.tv_mom_test_info_location);
		locationText2 = (TextView) findViewById(R.id.tv_mom_test_info_location2);
		dateText = (TextView) findViewById(R.id.tv_mom_test_info_date);
	}

	@Override
	public void initData() {
		dateLayout.setOnClickListener(this);
		locationLayout.setOnClickListener(this);
		locationLayout2.setOnClickListener(this);
		saveButton.setOnClickListener(this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode==locationRequestCode){
			// Only result code 1 is handled, and data must then carry RegionModel extras under
			// "province" and "city". Any other code, such as backing out, leaves the row as it
			// was.
			if(resultCode==1){
				RegionModel province=(RegionModel) data.getSerializableExtra("province");
				RegionModel city=(RegionModel) data.getSerializableExtra("city");
				// Hiding the icon and showing the text swaps the placeholder for the choice: the
				// province and city names joined by one space.
				locationIcon.setVisibility(View.GONE);
				locationText.setVisibility(View.VISIBLE);
				locationText.setText(province.getName() + " " + city.getName());
			}
		}
		
		if(requestCode==locationRequestCode2){
			if(resultCode==1){
				RegionModel province=(RegionModel) data.getSerializableExtra("province");
				RegionModel city=(RegionModel) data.getSerializableExtra("city");
				locationIcon2.setVisibility(View.GONE);
				locationText2.setVisibility(View.VISIBLE);
				locationText2.setText(province.getName() + " " + city.getName());
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Built on every tap but used only by the two location rows.
		Intent intent=new Intent();
		switch (v.getId()) {
		case R.id.ll_mom_info_date:
			showDatePicker();
			break;
		case R.id.ll_mom_info_location:
			intent.setClass(context, RegionProvinceActivity.class);
			startActivityForResult(intent, locationRequestCode);
			break;
		case R.id.ll_mom_info_location2:
			intent.setClass(context, RegionProvinceActivity.class);
			startActivityForResult(intent, locationRequestCode2);
			break;
		}
		
	}

	public void showDatePicker() {
		DialogFragment newFragment = new DatePickerFragment();
		newFragment.show(getSupportFragmentManager(), "datePicker");
	}

	/**
	 * A static nested class, so the system can re-create it; onDateSet writes to the hosting activity's date views.
	 */
	public static class DatePickerFragment extends DialogFragment 
							implements DatePickerDialog.OnDateSetListener{
		
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// 取得当前日期作为在的日历选择时默认选中的日期
			final Calendar c = Calendar.getInstance();
			int year = c.get(Calendar.YEAR);
			int month = c.get(Calendar.MONTH);
			int day = c.get(Calendar.DAY_OF_MONTH);

			// 创建并返回一个新的DatePickerDialog实例.
			return new DatePickerDialog(getActivity(), this, year, month, day);
		}

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// The cast holds only while this dialog is shown by MomTestInfoActivity, as
			// showDatePicker does. The private views can be reached directly because this class is
			// nested in the activity.
			MomTestInfoActivity activity = (MomTestInfoActivity) getActivity();
			activity.dateIcon.setVisibility(View.GONE);
			// Uses the same icon-to-text swap as the location rows. Month and day get no zero
			// padding, so a monthOfYear of 2 and a day of 5 end the text in "-3-5".
			activity.dateText.setVisibility(View.VISIBLE);
			// monthOfYear 从0开始
			activity.dateText.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
		}
		
	}
	
}
