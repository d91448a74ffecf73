// Stand-in for the zxing capture module's CaptureActivityHandler: the handler of the decode loop.
// No camera frames come here, so stopping it only drops its pending messages.
package com.mining.app.zxing.decoding;

import android.os.Handler;

public final class CaptureActivityHandler extends Handler {

	public void quitSynchronously() {
		removeCallbacksAndMessages(null);
	}
}
