/*
 * Shows the activity_school2 layout and nothing else; ZXXSchoolActivity's button tap opens it.
 */
package com.github.mikephil.charting;

import android.app.Activity;
import android.os.Bundle;

public class ZXXSchoolActivity2 extends Activity{

	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_school2);
	};
}
