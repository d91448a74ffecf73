package com.welvezo.cvp;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * README's start command: the backend stand-in, then the app from its launcher, printing each screen it reaches with
 * its texts, and a PNG of the last one in target/last-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppRun {

	@Test
	public void run() throws Exception {
		AppDriver.startBackend();
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity screen = AppDriver.launch(launcher);
		Activity last = screen;
		while (screen != null) {
			System.out.println("screen: " + screen.getClass().getSimpleName() + " " + AppDriver.visibleTexts(screen));
			last = screen;
			screen = AppDriver.follow(8000);
		}
		AppDriver.shot(last, "target/last-screen.png");
		System.out.println("last screen saved: target/last-screen.png");
	}
}
