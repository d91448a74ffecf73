package com.welvezo.cvp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Plays the host's part under Robolectric: starts the backend stand-in, launches the activities the app asks for,
 * and runs the main looper (and its clock) while the stand-in answers.
 */
public final class AppDriver {

	private AppDriver() {
	}

	/** Starts the backend stand-in afresh from its seed, so that no test sees another's data or answers. */
	public static void startBackend() {
		stubserver.Backend running = stubserver.Backend.start();
		if (running != null) {
			running.stop();
			stubserver.Backend.start();
		}
		// The app keeps these in statics, which outlive one test's application.
		com.welvezo.cvp.util.PrefsUtil.prefs = null;
		AppController.activityStack.clear();
	}

	/** Reports the app's task as the top one, as a device does while the app is in front (its toasts show then). */
	public static void foreground() {
		android.app.ActivityManager am = (android.app.ActivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(android.content.Context.ACTIVITY_SERVICE);
		android.app.ActivityManager.RunningTaskInfo top = new android.app.ActivityManager.RunningTaskInfo();
		top.topActivity = new android.content.ComponentName(RuntimeEnvironment.getApplication(), "top");
		shadowOf(am).setTasks(java.util.Collections.singletonList(top));
	}

	/** Starts the app from its launcher and follows it to the first screen that waits for the user. */
	public static Activity startApp() {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity screen = launch(launcher);
		for (Activity next = screen; next != null; next = follow(4000)) {
			screen = next;
		}
		return screen;
	}

	/** Logs in on the login screen with the given mobile and password and returns the screen that opens, or null. */
	public static Activity login(Activity loginScreen, String mobile, String password) {
		((TextView) loginScreen.findViewById(com.welvezo.cvp.R.id.et_login_user)).setText(mobile);
		((TextView) loginScreen.findViewById(com.welvezo.cvp.R.id.et_login_pass)).setText(password);
		loginScreen.findViewById(com.welvezo.cvp.R.id.btn_login_login).performClick();
		return follow(10000);
	}

	/** A seeded parent, logged in through the app's own login screen: the home screen. */
	public static Activity loginParent() {
		startBackend();
		return login(startApp(), "13800000001", "123456");
	}

	/** The text of the app's latest toast (DialogUtil shows it in its own view), or null. */
	public static String lastToast() {
		android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
		if (toast == null || toast.getView() == null) {
			return null;
		}
		return ((TextView) toast.getView().findViewById(com.welvezo.cvp.R.id.tv_my_toast)).getText().toString();
	}

	/** Runs the main looper, 50 ms of its clock a step, until the condition holds; false after the timeout. */
	public static boolean waitFor(Callable<Boolean> condition, long timeoutMillis) {
		long end = System.currentTimeMillis() + timeoutMillis;
		try {
			while (true) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
				if (Boolean.TRUE.equals(condition.call())) {
					return true;
				}
				if (System.currentTimeMillis() > end) {
					return false;
				}
				Thread.sleep(20);
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Runs the main looper until no request of the app is under way and no answer waits on the looper. A test ends with
	 * it, so that an answer still on its way lands in that test, not in Robolectric's start of the next one, whose main
	 * looper runs before its application exists (a broadcast sent then fails).
	 */
	public static void settle() {
		waitFor(() -> !requestUnderWay() && shadowOf(Looper.getMainLooper()).isIdle(), 10000);
	}

	/** Whether a thread of the app's HTTP client is still sending a request or reading its answer. */
	private static boolean requestUnderWay() {
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			for (StackTraceElement frame : stack) {
				if (frame.getClassName().equals("com.loopj.android.http.AsyncHttpRequest")) {
					return true;
				}
			}
		}
		return false;
	}

	/** The next intent the app started for an activity, or null. */
	public static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Launches the activity an intent names, as the system would, and shows it. */
	@SuppressWarnings("unchecked")
	public static Activity launch(Intent intent) {
		try {
			statusBar();
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(cls, intent).setup().visible().get();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Shows a status bar above the app's windows, as a phone does (Robolectric shows none by default). */
	private static void statusBar() throws ReflectiveOperationException {
		Class<?> systemUi = Class.forName("org.robolectric.shadows.SystemUi");
		java.lang.reflect.Method forDisplay = systemUi.getDeclaredMethod("systemUiForDefaultDisplay");
		forDisplay.setAccessible(true);
		java.lang.reflect.Field standard = systemUi.getDeclaredField("STANDARD_STATUS_BAR");
		standard.setAccessible(true);
		java.lang.reflect.Method set = systemUi.getDeclaredMethod("setStatusBarBehavior", standard.getType());
		set.setAccessible(true);
		set.invoke(forDisplay.invoke(null), standard.get(null));
	}

	/** Waits for the app to start another activity, then launches it; null when none comes before the timeout. */
	public static Activity follow(long timeoutMillis) {
		final Intent[] next = new Intent[1];
		if (!waitFor(() -> (next[0] = nextStarted()) != null, timeoutMillis)) {
			return null;
		}
		return launch(next[0]);
	}

	/** The texts of the views shown on the activity's screen, in layout order. */
	public static List<String> visibleTexts(Activity activity) {
		List<String> texts = new ArrayList<String>();
		collect(activity.getWindow().getDecorView(), texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.toString().trim().length() > 0) {
				texts.add(text.toString().trim());
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), texts);
			}
		}
	}

	/** Saves a PNG of the activity's window. */
	public static void shot(Activity activity, String path) throws Exception {
		View v = activity.getWindow().getDecorView();
		Bitmap b = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		try (FileOutputStream o = new FileOutputStream(path)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, o);
		}
	}
}
