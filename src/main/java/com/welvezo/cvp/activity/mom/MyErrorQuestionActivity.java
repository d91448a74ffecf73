/*
 * Pages through the signed-in user's saved wrong answers, one MyErrorFragment per page, with
 * previous and next buttons and an empty-state text. initViews sets up the pager and fills
 * errorQuestions from the examination database. It then tells the adapter the count changed and
 * sets the buttons for page 0. From then on, the page listener and onClick keep position and the
 * buttons in step. Each list item joins a stored wrong-answer row with its full question, looked
 * up by question id.
 */
package com.welvezo.cvp.activity.mom;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvezo.cvp.BaseActivity;
import com.welvezo.cvp.R;
import com.welvezo.cvp.db.DatabaseFactory;
import com.welvezo.cvp.entity.ErrroQuestion;
import com.welvezo.cvp.entity.ErrroQuestionObj;
import com.welvezo.cvp.entity.ExamineQuestion;
import com.welvezo.cvp.util.AppLogger;
import com.welvezo.cvp.util.PrefsUtil;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;

/**
 * 我的错题
 * 
 */
public class MyErrorQuestionActivity extends BaseActivity implements
		View.OnClickListener {

	private LinearLayout lastButton, nextButton;

	private ViewPager pager;

	private MomExamAdapter pagerAdapter;

	private int position = 0;

	/**
	 * Package-private so that a re-created MyErrorFragment can read its question by index; the
	 * adapter reads the same list for its count and pages.
	 */
	List<ErrroQuestionObj> errorQuestions = new ArrayList<ErrroQuestionObj>();

	private String[] talkItems;

	private TextView emptyView;

	@Override
	public int getLayoutId() {
		return R.layout.activity_my_error_question;
	}

	@Override
	public void initViews() {

		talkItems = getResources().getStringArray(R.array.my_talk_items);
		showTitle("我的错题");

		lastButton = (LinearLayout) findViewById(R.id.ll_mom_exam_last);
		nextButton = (LinearLayout) findViewById(R.id.ll_mom_exam_next);

		pager = (ViewPager) findViewById(R.id.pager_mom_exam);
		emptyView = (TextView) findViewById(R.id.tv_nodata);

		// 设置页面间距
		int pageWidth = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
						.getDisplayMetrics());
		pager.setPageMargin(pageWidth);

		pagerAdapter = new MomExamAdapter(getSupportFragmentManager());
		pager.setAdapter(pagerAdapter);

		pager.setAdapter(pagerAdapter);
		pager.setCurrentItem(0);

		loadErrorQuestions(errorQuestions);
		// The adapter was attached while the list was still empty, so the pager must be told the
		// new count.
		pagerAdapter.notifyDataSetChanged();

		updateNavButtons(0);

		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int idx) {
				// Kept in step with swipes so that the buttons step from the page actually shown.
				position = idx;
				updateNavButtons(idx);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

	}

	/**
	 * With one item both buttons hide, since index 0 is also the last index. An empty list hides
	 * both and shows the empty text instead.
	 */
	private void updateNavButtons(int position) {
		if (errorQuestions.size() == 0) {
			lastButton.setVisibility(View.INVISIBLE);
			nextButton.setVisibility(View.INVISIBLE);
			emptyView.setVisibility(View.VISIBLE);
		} else {
			emptyView.setVisibility(View.GONE);
			if (position == 0) {
				lastButton.setVisibility(View.INVISIBLE);
			} else {
				lastButton.setVisibility(View.VISIBLE);
			}
			if (position == errorQuestions.size() - 1) {
				nextButton.setVisibility(View.INVISIBLE);
			} else {
				nextButton.setVisibility(View.VISIBLE);
			}
		}

	}

	@Override
	public void initData() {
		lastButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_mom_exam_last:
			// These bounds keep position between 0 and size minus 1. setCurrentItem then fires
			// onPageSelected, which updates the buttons.
			if (position > 0) {
				position--;
				AppLogger.info("examine", "mPosition=" + position);
				pager.setCurrentItem(position);
			}
			break;
		case R.id.ll_mom_exam_next:
			if (position < errorQuestions.size()-1) {
				position++;
				AppLogger.info("examine", "mPosition=" + position);
				pager.setCurrentItem(position);
			}
			break;
		}

	}

	private void loadErrorQuestions(List<ErrroQuestionObj> errorQuestionObjs) {
		FinalDb examinationDb = DatabaseFactory.createExaminationDb(context);

		// Reads only rows belonging to the user saved in preferences, with the highest id first,
		// so page 0 is the latest stored wrong answer.
		List<ErrroQuestion> errroQuestions = examinationDb
				.findAllByWhere(
						ErrroQuestion.class,
						" userId=\""
								+ PrefsUtil.getUser(context).getUserInfo()
										.getId() + "\" order by id desc");
		if (errorQuestionObjs == null) {
			errorQuestionObjs = new ArrayList<ErrroQuestionObj>();
		} else {
			// Clearing the list keeps a second call from duplicating pages.
			errorQuestionObjs.clear();
		}

		for (ErrroQuestion errroQuestion : errroQuestions) {
			ErrroQuestionObj errroQuestionObj = new ErrroQuestionObj();
			// Each row's full question is fetched separately by its question id; the wrong choice
			// and row id are copied over from the row.
			ExamineQuestion examineQuestion = examinationDb.findById(
					errroQuestion.getQuestionId(), ExamineQuestion.class);
			AppLogger.info("exmaine", "examineQuestion:" + examineQuestion);
			errroQuestionObj.setErroItem(errroQuestion
					.getErroItem());
			errroQuestionObj.setId(errroQuestion.getId());
			errroQuestionObj.setExamineQuestion(examineQuestion);
			errorQuestionObjs.add(errroQuestionObj);
		}
	}

	public class MomExamAdapter extends FragmentPagerAdapter {

		public MomExamAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return errorQuestions.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return "";
		}

		@Override
		public Fragment getItem(int position) {
			AppLogger.info("Fragment", "position:" + position);
			// FragmentPagerAdapter calls getItem only for a page it does not already hold. A page
			// the system restores skips this and is built by MyErrorFragment's no-argument
			// constructor.
			return new MyErrorFragment(position,
					errorQuestions.get(position));
		}

	}
}
