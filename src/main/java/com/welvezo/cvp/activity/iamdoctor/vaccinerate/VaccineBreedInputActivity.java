/*
 * Collects one vaccination outcome and hands it back when the screen is left: either a vaccine
 * breed plus an inoculation date, or a reason for not vaccinating. Breed and reason are picked in
 * VaccineBreedSelectActivity with request codes 1 and 2, and the date comes from a day-only
 * picker. Picking one kind of outcome clears the other's fields. submitResult runs on the title
 * back button and on the back key, and decides what, if anything, is returned.
 */
package com.welvezo.cvp.activity.iamdoctor.vaccinerate;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.bigkoo.pickerview.listener.CustomListener;
import com.welvezo.cvp.BaseActivity;
import com.welvezo.cvp.R;
import com.welvezo.cvp.entity.VaccDat;
import com.welvezo.cvp.util.ActivityTransitionUtil;
import com.welvezo.cvp.util.TitleBarUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class VaccineBreedInputActivity extends BaseActivity implements OnClickListener {

	private RelativeLayout breedLayout;
	private RelativeLayout reasonLayout;
	private LinearLayout dateLayout;

	private TextView breedText;
	private TextView reasonText;
	private TextView dateText;

	private VaccDat vaccDat;
	private String title;
	/**
	 * Index of the last picked list item plus one. The breed list and the reason list share it, so
	 * the latest pick from either one wins.
	 */
	private int position = 0;
	private TimePickerView pickerView;

	@Override
	public int getLayoutId() {
		return R.layout.activity_vaccine_bread_input;
	}

	/**
	 * Starts with breed and reason empty and prefills only the date from the passed record. An
	 * inocdate longer than ten characters keeps its first ten, the yyyy-MM-dd part; a shorter one
	 * is shown as is.
	 */
	private void fillFields() {
		reasonText.setText("");
		breedText.setText("");
		if (vaccDat != null) {
			if (vaccDat.getInocdate().length() > "2015-01-01".length()) {
				dateText.setText(vaccDat.getInocdate().substring(0, "2015-01-01".length()));
			} else {
				dateText.setText(vaccDat.getInocdate());
			}
		}
	}

	@Override
	public void initViews() {
		vaccDat = (VaccDat) getIntent().getSerializableExtra("vaccDat");
		title = getIntent().getStringExtra("title");

		breedLayout = (RelativeLayout) findViewById(R.id.ll_breed);
		breedLayout.setOnClickListener(this);

		breedText = (TextView) findViewById(R.id.tv_breed);

		dateLayout = (LinearLayout) findViewById(R.id.ll_date);
		dateLayout.setOnClickListener(this);
		dateText = (TextView) findViewById(R.id.tv_date);

		reasonLayout = (RelativeLayout) findViewById(R.id.ll_reason);
		reasonLayout.setOnClickListener(this);
		reasonText = (TextView) findViewById(R.id.tv_reason);

		TitleBarUtil.setTitle(activity, title);
		TitleBarUtil.setLeftImageButton(activity, R.drawable.title_back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				submitResult();
				ActivityTransitionUtil.overridePageTransition(2, activity);
			}
		});

		// fill some fields
		fillFields();
	}

	/**
	 * Reason takes priority: a non-empty reason returns which 1. Otherwise both date and breed
	 * must be set to return which 2. With neither, no result is set, so the caller gets the
	 * default canceled result. The activity closes in every case.
	 */
	private void submitResult() {
		String reason = reasonText.getText().toString();
		String date = dateText.getText().toString();
		String breed = breedText.getText().toString();
		if (!reason.isEmpty()) {
			Intent intent = new Intent();
			intent.putExtra("which", 1);
			intent.putExtra("position", position);
			intent.putExtra("reason", reason);
			setResult(RESULT_OK, intent);
		} else if (date.isEmpty() == false && breed.isEmpty() == false) {
			Intent intent = new Intent();
			intent.putExtra("which", 2);
			intent.putExtra("date", date);
			intent.putExtra("breed", breed);
			intent.putExtra("position", position);
			setResult(RESULT_OK, intent);
		}
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// submitResult sets the result and finishes before super handles the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			submitResult();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void initData() {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			String vaccine = data.getStringExtra("name");
			position = data.getIntExtra("position", 0);
			// Stored one-based: the first list row, index 0, is sent back as 1.
			position = position + 1;
			if (requestCode == 1) {
				// A breed pick clears the reason but keeps the date. A reason pick below clears
				// both breed and date, so the two outcomes stay exclusive. A null name leaves the
				// fields as they are, but position is still updated.
				if (vaccine != null) {
					breedText.setText(vaccine);
					reasonText.setText("");
				}
			} else if (requestCode == 2) {
				if (vaccine != null) {
					reasonText.setText(vaccine);
					dateText.setText("");
					breedText.setText("");
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.ll_breed:
			intent.setClass(getApplicationContext(), VaccineBreedSelectActivity.class);
			intent.putExtra("from", 0);
			intent.putExtra("title", "疫苗品种");
			startActivityForResult(intent, 1);
			break;
		case R.id.ll_date:
			// The picker opens on the current time. Calendar months are zero-based, so months 0
			// and 11 bound the range to the whole years 1900 to 2100.
			Calendar selectedDate = Calendar.getInstance();
			Calendar startDate = Calendar.getInstance();
			startDate.set(1900, 0, 1);
			Calendar endDate = Calendar.getInstance();
			endDate.set(2100, 11, 31);
			showDatePicker(dateText, context, startDate, endDate, selectedDate);
			// A new picker is built on each tap and replaces the one previously held in
			// pickerView.
			pickerView.show();
			break;
		case R.id.ll_reason:
			intent.setClass(getApplicationContext(), VaccineBreedSelectActivity.class);
			intent.putExtra("from", 1);
			intent.putExtra("title", "未接种原因");
			startActivityForResult(intent, 2);
			break;
		default:
			break;
		}
	}

	private void showDatePicker(final TextView dateView, Context context, Calendar startDate, Calendar endDate,
			Calendar selectedDate) {
		// 时间选择器

		pickerView = new TimePickerView.Builder(context, new TimePickerView.OnTimeSelectListener() {
			@Override
			public void onTimeSelect(Date date, View v) {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				dateView.setText(sdf.format(date));
			}
		}).setDate(selectedDate).setRangDate(startDate, endDate).setLayoutRes(R.layout.pickerview_custom_time, new CustomListener() {
			@Override
			public void customLayout(View v) {
				final TextView tvFinish = (TextView) v.findViewById(R.id.tv_finish);
				ImageView ivCancel = (ImageView) v.findViewById(R.id.iv_cancel);
				// The cancel icon is hidden, leaving the finish button in the custom layout.
				ivCancel.setVisibility(View.GONE);

				tvFinish.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// returnData delivers the current wheel values to onTimeSelect before the
						// picker closes.
						pickerView.returnData();
						pickerView.dismiss();
					}
				});

				ivCancel.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						pickerView.dismiss();
					}
				});
			}
		}).setType(new boolean[] { true, true, true, false, false, false }).isCenterLabel(false).build();
	}
}
