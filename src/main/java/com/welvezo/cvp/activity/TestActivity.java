/*
 * Plain Activity whose onCreate sets activity_test as its content and builds a
 * HorizontalScrollView that is not added to the view tree.
 */
package com.welvezo.cvp.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.HorizontalScrollView;

import com.welvezo.cvp.R;

public class TestActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test);

		new HorizontalScrollView(this);

	}

}
