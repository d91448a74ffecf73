// Stand-in for the zxing capture module's CameraManager: there is no camera here, so opening the
// driver fails with an IOException, as it does on a device whose camera cannot be opened.
package com.mining.app.zxing.camera;

import android.content.Context;
import android.view.SurfaceHolder;

import java.io.IOException;

public final class CameraManager {

	private static CameraManager cameraManager;

	private CameraManager() {
	}

	public static void init(Context context) {
		if (cameraManager == null) {
			cameraManager = new CameraManager();
		}
	}

	public static CameraManager get() {
		return cameraManager;
	}

	public void openDriver(SurfaceHolder holder) throws IOException {
		throw new IOException("no camera available");
	}

	public void closeDriver() {
	}
}
