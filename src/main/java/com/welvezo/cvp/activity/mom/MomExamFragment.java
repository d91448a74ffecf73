/*
 * Shows one multiple-choice or true/false question as a page of radio buttons and writes the
 * picked choice into a list shared with the caller. initViews finds the six option buttons and
 * fills the question text with a one-based number. It then hides the options the question does not
 * use and labels the rest. Last, it listens on the group so each new pick stores a number from 1
 * to 6 at this question's slot in the list. The caller owns the list; this page only overwrites
 * its own index.
 */
package com.welvezo.cvp.activity.mom;

import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.welvezo.cvp.BaseFragment;
import com.welvezo.cvp.R;
import com.welvezo.cvp.entity.ExamineQuestion;

import java.util.ArrayList;

public class MomExamFragment extends BaseFragment {
	/**
	 * Zero-based slot in answers; the user sees it as questionIndex + 1.
	 */
	private int questionIndex;

	private ExamineQuestion question;

	// 答案
	private RadioGroup answerGroup;

	private RadioButton optionA;
	private RadioButton optionB;
	private RadioButton optionC;
	private RadioButton optionD;
	private RadioButton optionE;
	private RadioButton optionF;

	// 问题内容
	private TextView questionText;

	// 选中的选项
	private int selectedOption;

	/**
	 * Belongs to whoever built the page and must already hold an element at questionIndex, because
	 * the listener replaces that element rather than adding one.
	 */
	private ArrayList<Integer> answers;

	/**
	 * The index, the question and the shared answer list come in through the constructor, as in
	 * MyErrorFragment.
	 */
	public MomExamFragment(int questionIndex, ExamineQuestion question, ArrayList<Integer> answers) {
		super();

		this.questionIndex = questionIndex;
		this.question = question;
		this.answers = answers;
	}

	@Override
	public int getLayoutId() {
		return R.layout.fragment_mom_exam;
	}

	@Override
	public void initViews() {

		// 初始化控件
		questionText = (TextView) getView().findViewById(
				R.id.tv_exam_question);

		answerGroup = (RadioGroup) getView()
				.findViewById(R.id.rg_question);

		optionA = (RadioButton) getView().findViewById(
				R.id.rb_question_a);
		optionB = (RadioButton) getView().findViewById(
				R.id.rb_question_b);
		optionC = (RadioButton) getView().findViewById(
				R.id.rb_question_c);
		optionD = (RadioButton) getView().findViewById(
				R.id.rb_question_d);
		optionE = (RadioButton) getView().findViewById(
				R.id.rb_question_e);
		optionF = (RadioButton) getView().findViewById(
				R.id.rb_question_f);

		questionText.setText((questionIndex + 1) + ". "
				+ question.getQuestion());

		// 判断类型，若为判断，则左右两个选项
		String[] ss;
		// Type 1 takes one option per line of the answers text; any other type gets the two fixed
		// true/false labels. For example, three lines give a length of 3.
		if (question.getType() == 1) {
			ss = question.getAnswers().split("\n");
		} else {
			ss = new String[] { "正确", "错误" };
		}
		int length = ss.length;
		// Cases fall through. A length of 3 enters at case 3 and hides D, E and F, which leaves A
		// to C for the next switch.
		switch (length) {
		case 1:
			optionB.setVisibility(View.GONE);
		case 2:
			optionC.setVisibility(View.GONE);
		case 3:
			optionD.setVisibility(View.GONE);
		case 4:
			optionE.setVisibility(View.GONE);
		case 5:
			optionF.setVisibility(View.GONE);
		}

		// This switch falls through the other way: a length of 3 enters at case 3 and shows and
		// labels C, then B, then A. A length above six matches neither switch, so no button is
		// changed.
		switch (length) {
		case 6:
			optionF.setVisibility(View.VISIBLE);
			optionF.setText("F. " + ss[5]);
		case 5:
			optionE.setVisibility(View.VISIBLE);
			optionE.setText("E. " + ss[4]);
		case 4:
			optionD.setVisibility(View.VISIBLE);
			optionD.setText("D. " + ss[3]);
		case 3:
			optionC.setVisibility(View.VISIBLE);
			optionC.setText("C. " + ss[2]);
		case 2:
			optionB.setVisibility(View.VISIBLE);
			optionB.setText("B. " + ss[1]);
		case 1:
			optionA.setVisibility(View.VISIBLE);
			optionA.setText("A. " + ss[0]);
		}

		answerGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Maps A to F to 1 to 6, the numbering that MyErrorFragment's
						// getOptionButton reads back. An id outside the six keeps the last value.
						if (checkedId == R.id.rb_question_a) {
							selectedOption = 1;
						} else if (checkedId == R.id.rb_question_b) {
							selectedOption = 2;
						} else if (checkedId == R.id.rb_question_c) {
							selectedOption = 3;
						} else if (checkedId == R.id.rb_question_d) {
							selectedOption = 4;
						} else if (checkedId == R.id.rb_question_e) {
							selectedOption = 5;
						} else if (checkedId == R.id.rb_question_f) {
							selectedOption = 6;
						}
						// The list is written on every change, so it holds the latest pick; a slot
						// that is never picked keeps whatever the caller stored there.
						answers.set(questionIndex, selectedOption);
					}
				});
	}

	@Override
	public void initData() {
	}

	@Override
	public void releaseViews() {
	}
}
