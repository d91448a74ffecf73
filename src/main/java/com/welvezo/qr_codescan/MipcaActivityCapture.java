// Stand-in for the barcode scanning screen (the zxing capture module's camera screen that
// AssociateBabyActivity opens for a result). There is no camera here: it shows the empty scanning
// frame, and leaving it returns RESULT_CANCELED, so no "result" extra is ever sent back.
package com.welvezo.qr_codescan;

import android.app.Activity;
import android.os.Bundle;

import com.mining.app.zxing.view.ViewfinderView;

public class MipcaActivityCapture extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(new ViewfinderView(this, null));
	}
}
