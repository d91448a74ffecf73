/*
 * Shows a fixed list of strings from VaccineOptions and returns the one tapped. The "from" extra
 * picks the list: 0 gives vaccine types and any other value gives missed-vaccination reasons. A
 * tap returns the row's position and text as "position" and "name"; the back button or back key
 * closes without a result.
 */
package com.welvezo.cvp.activity.iamdoctor.vaccinerate;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.welvezo.cvp.BaseActivity;
import com.welvezo.cvp.R;
import com.welvezo.cvp.util.ActivityTransitionUtil;
import com.welvezo.cvp.util.TitleBarUtil;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.core.Arrays;

public class VaccineBreedSelectActivity extends BaseActivity implements OnClickListener,OnItemClickListener{

	private ListView listView;
	private VaccineStringAdapter adapter;

	private List<String> breeds = new ArrayList<String>();
	private String title;
	private int from;

	@Override
	public int getLayoutId() {
		return R.layout.activity_vaccine_bread_sel;
	}

	@Override
	public void initViews() {
		from = getIntent().getIntExtra("from", 0);
		title = getIntent().getStringExtra("title");
		// A missing "from" defaults to 0, the vaccine types list.
		if (from == 0) {
			breeds = Arrays.asList(VaccineOptions.vaccineTypes);
		} else {
			breeds = Arrays.asList(VaccineOptions.missedVaccinationReasons);
		}

		listView = (ListView)findViewById(R.id.lv_apptoint_vac);
		adapter = new VaccineStringAdapter(this, breeds);
		listView.setAdapter(adapter);

		TitleBarUtil.setTitle(activity, title);
		TitleBarUtil.setLeftImageButton(activity, R.drawable.title_back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				closeActivity();
				ActivityTransitionUtil.overridePageTransition(2, activity);
			}
		});

		listView.setOnItemClickListener(this);

	}

	/**
	 * Closes without setting a result, so the caller sees a canceled result and keeps its fields.
	 */
	private void closeActivity(){
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			closeActivity();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void initData() {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent();
		intent.putExtra("position", position);
		// position indexes breeds directly, the same list the adapter shows, so name matches the
		// tapped row.
		intent.putExtra("name", breeds.get(position));
		setResult(RESULT_OK, intent);
		finish();
	}
}
