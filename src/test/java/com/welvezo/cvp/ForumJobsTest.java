package com.welvezo.cvp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welvezo.cvp.activity.forum.ForumActivity;
import com.welvezo.cvp.util.PrefsUtil;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Issue 9's jobs: the family circle, from the home tile, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class ForumJobsTest {

	@Before
	public void setUp() {
		AppDriver.startBackend();
		AppDriver.foreground();
		org.robolectric.shadows.ShadowLog.stream = System.out;
	}

	@Test
	public void feedShowsPostsNewestFirstAndTakesLikesRepliesAndACover() throws Exception {
		final ForumActivity feed = openFeed();
		String texts = AppDriver.visibleTexts(feed).toString();
		assertTrue(texts, texts.indexOf("真勇敢") < texts.indexOf("低烧"));

		// 赞 and 评论 on the other parent's post, from its comment popup
		popup(row(feed, "低烧").findViewById(R.id.iv_comment)).findViewById(R.id.ll_agree).performClick();
		assertTrue(waitText(row(feed, "低烧"), "小雨妈妈"));
		popup(row(feed, "低烧").findViewById(R.id.iv_comment)).findViewById(R.id.ll_comment).performClick();
		((TextView) feed.findViewById(R.id.et_ask)).setText("多喂水，物理降温就好");
		feed.findViewById(R.id.tv_ask).performClick();
		assertTrue(waitText(row(feed, "低烧"), "多喂水，物理降温就好"));

		// the cover: picked from the gallery, cropped, uploaded and saved
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		feed.findViewById(R.id.iv_backgroud).performClick();
		popup(null).findViewById(R.id.tv_file).performClick();
		Intent pick = shadowOf(feed).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(feed).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture("cover.png"))));
		Intent crop = shadowOf(feed).getNextStartedActivityForResult().intent;
		writePicture(new File(Environment.getExternalStorageDirectory(), "small.jpg"));
		shadowOf(feed).receiveResult(crop, Activity.RESULT_OK, new Intent());
		assertTrue(AppDriver.waitFor(() -> "图片修改成功".equals(AppDriver.lastToast()), 8000));
		assertTrue(PrefsUtil.getUser(feed).getUserInfo().getBackGroud().length() > 0);
	}

	// ---- helpers ----

	/** The home screen's family tile: the feed, once its posts are shown. */
	private static ForumActivity openFeed() {
		Activity home = AppDriver.loginParent();
		home.findViewById(R.id.ll_func_family).performClick();
		final ForumActivity feed = (ForumActivity) AppDriver.follow(3000);
		assertTrue(AppDriver.waitFor(() -> AppDriver.visibleTexts(feed).toString().contains("低烧"), 5000));
		return feed;
	}

	/** The shown list row (or view group) holding a text. */
	static View row(Activity screen, String text) {
		View found = find(screen.getWindow().getDecorView(), text);
		assertNotNull(text, found);
		while (!(found.getParent() instanceof android.widget.AbsListView)) {
			found = (View) found.getParent();
		}
		return found;
	}

	private static View find(View view, String text) {
		if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().contains(text)) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View hit = find(((ViewGroup) view).getChildAt(i), text);
				if (hit != null) {
					return hit;
				}
			}
		}
		return null;
	}

	/** Clicks the view (if any) and returns the content of the popup window shown last. */
	static View popup(View anchor) {
		if (anchor != null) {
			anchor.performClick();
		}
		AppDriver.waitFor(() -> true, 100);
		PopupWindow popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertNotNull(popup);
		return popup.getContentView();
	}

	/** Waits until the view shows the text. */
	static boolean waitText(final View view, final String text) {
		return AppDriver.waitFor(() -> find(view.getRootView(), text) != null, 5000);
	}

	/** A small PNG in the app's cache folder. */
	static File picture(String name) throws Exception {
		File file = new File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), name);
		writePicture(file);
		return file;
	}

	static void writePicture(File file) throws Exception {
		file.getParentFile().mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xff3399cc);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
