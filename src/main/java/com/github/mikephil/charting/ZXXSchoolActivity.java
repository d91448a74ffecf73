/*
 * Shows the activity_school layout and wires its button1_test view so that a tap opens
 * ZXXSchoolActivity2; nothing else is handled.
 */
package com.github.mikephil.charting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class ZXXSchoolActivity extends Activity {

	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_school);
		TextView textbutton = (TextView) this.findViewById(R.id.button1_test);
		textbutton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The intent takes the outer activity as its context, because inside the anonymous
				// listener this refers to the listener.
				Intent intent = new Intent(ZXXSchoolActivity.this, ZXXSchoolActivity2.class);
				ZXXSchoolActivity.this.startActivity(intent);
			}
		});
	};
}
