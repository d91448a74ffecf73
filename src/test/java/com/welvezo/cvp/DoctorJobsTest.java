package com.welvezo.cvp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.welvezo.cvp.activity.doctor.DoctorDetailActivity;
import com.welvezo.cvp.activity.doctor.DoctorListActivity;
import com.welvezo.cvp.activity.doctor.ForumCreateActivity;
import com.welvezo.cvp.entity.DoctorBitmap;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Issue 10's jobs (asking a doctor), from the app's start against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class DoctorJobsTest {

	@Before
	public void setUp() {
		AppDriver.startBackend();
		AppDriver.foreground();
	}

	private static boolean shows(Activity screen, String text) {
		return AppDriver.waitFor(() -> AppDriver.visibleTexts(screen).toString().contains(text), 8000);
	}

	/** The list's row at a position, laid out as the user sees it. */
	private static View row(ListView list, int position) {
		AppDriver.waitFor(() -> list.getChildCount() > position - list.getFirstVisiblePosition(), 3000);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** Home tile 问医生: the doctor list with the stand-in's doctors. */
	private static DoctorListActivity doctorList(Activity home) {
		home.findViewById(R.id.ll_func_doctor).performClick();
		DoctorListActivity list = (DoctorListActivity) AppDriver.follow(3000);
		assertTrue(AppDriver.visibleTexts(list).toString(), shows(list, "王医生"));
		return list;
	}

	/** The follow state the list shows for the doctor at a position. */
	private static String followState(ListView rows, int position) {
		return ((DoctorBitmap) rows.getAdapter().getItem(position)).getDoctor().getIsattention();
	}

	/** Taps the doctor row: the doctor's page. */
	private static DoctorDetailActivity doctorPage(DoctorListActivity list, int position) {
		ListView rows = (ListView) list.findViewById(R.id.lv_ask_doctor);
		rows.performItemClick(row(rows, position), position, position);
		return (DoctorDetailActivity) AppDriver.follow(3000);
	}

	/** A finished screen's result handed to the screen that started it for one. */
	private static void returnResult(Activity from, Intent started, Activity to) {
		assertTrue(AppDriver.waitFor(from::isFinishing, 8000));
		shadowOf(to).receiveResult(started, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}

	@Test
	public void doctorListOpensADoctorsPageWithItsQuestionsAndFollows() {
		DoctorListActivity list = doctorList(AppDriver.loginParent());
		ListView rows = (ListView) list.findViewById(R.id.lv_ask_doctor);
		assertTrue(AppDriver.visibleTexts(list).contains("李医生"));
		String before = followState(rows, 0);
		String after = "2".equals(before) ? "1" : "2";
		row(rows, 0).findViewById(R.id.ll_doctor_follow).performClick();
		assertTrue(AppDriver.waitFor(() -> after.equals(followState(rows, 0)), 5000));
		row(rows, 0).findViewById(R.id.ll_doctor_follow).performClick();
		assertTrue(AppDriver.waitFor(() -> before.equals(followState(rows, 0)), 5000));

		DoctorDetailActivity page = doctorPage(list, 0);
		assertTrue(AppDriver.visibleTexts(page).toString(), shows(page, "宝宝打完乙肝疫苗有点低烧"));
		assertTrue(AppDriver.visibleTexts(page).contains("王医生"));
	}

	@Test
	public void aQuestionWithAPictureIsPublishedToTheDoctor() throws Exception {
		DoctorDetailActivity page = doctorPage(doctorList(AppDriver.loginParent()), 1);
		page.findViewById(R.id.iv_addpic).performClick();
		Intent started = AppDriver.nextStarted();
		ForumCreateActivity ask = (ForumCreateActivity) AppDriver.launch(started);
		((EditText) ask.findViewById(R.id.et_send_qs)).setText("疫苗可以和辅食同一天吗？");

		GridView pictures = (GridView) ask.findViewById(R.id.gview);
		AppDriver.waitFor(() -> pictures.getChildCount() > 0, 3000);
		pictures.getChildAt(0).findViewById(R.id.iv_item_image_add).performClick();
		Intent picker = AppDriver.nextStarted();
		assertTrue(picker.getComponent().getClassName().endsWith("MainSelPicActivity"));
		File photo = new File(ask.getCacheDir(), "question.jpg");
		Files.write(photo.toPath(), new byte[] { (byte) 0xFF, (byte) 0xD8, 1, 2, 3 });
		shadowOf(ask).receiveResult(picker, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra("select_result", new ArrayList<String>(Arrays.asList(photo.getPath()))));

		ask.findViewById(R.id.title_btn_right).performClick();
		returnResult(ask, started, page);
		assertTrue(AppDriver.visibleTexts(page).toString(), shows(page, "疫苗可以和辅食同一天吗？"));
		// The newest question comes first, under the doctor's header row, with its picture.
		ListView questions = (ListView) page.findViewById(R.id.lv_ask_doctor);
		assertTrue(row(questions, 1).findViewById(R.id.iv_ask_content).isShown());
	}
}
