/*
 * Shows one saved wrong answer as a read-only page. The question and its options are laid out as
 * on the exam page. The option the user got wrong gets a wrong icon, the right option gets a right
 * icon, and all six buttons stop taking taps. The data comes from the constructor or, for a page
 * re-created by the system, from the index in the arguments and MyErrorQuestionActivity's
 * errorQuestions list. getOptionButton turns the stored numbers 1 to 6 into buttons A to F, the
 * same numbering MomExamFragment records.
 */
package com.welvezo.cvp.activity.mom;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.welvezo.cvp.BaseFragment;
import com.welvezo.cvp.R;
import com.welvezo.cvp.entity.ErrroQuestionObj;
import com.welvezo.cvp.entity.ExamineQuestion;
import com.welvezo.cvp.util.AppLogger;

public class MyErrorFragment extends BaseFragment {

	private ErrroQuestionObj errorQuestion;

	private int questionIndex;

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

	/**
	 * The index and the question come in through the constructor and are kept as fields for
	 * initViews. The index is also kept in the arguments: a page restored after the phone is
	 * turned is built by the constructor without parameters and reads its question from the
	 * screen's list at that index.
	 */
	public MyErrorFragment() {
		super();
	}

	public MyErrorFragment(int questionIndex, ErrroQuestionObj errorQuestion) {
		super();

		this.questionIndex = questionIndex;
		this.errorQuestion = errorQuestion;
		Bundle args = new Bundle();
		args.putInt("questionIndex", questionIndex);
		setArguments(args);
	}

	@Override
	public int getLayoutId() {
		return R.layout.fragment_mom_exam;
	}

	@Override
	public void initViews() {
		// A null question means the no-argument constructor built the page. The host must then be
		// MyErrorQuestionActivity, with its list already holding more than questionIndex items.
		if (errorQuestion == null) {
			questionIndex = getArguments().getInt("questionIndex");
			errorQuestion = ((MyErrorQuestionActivity) getActivity()).errorQuestions.get(questionIndex);
		}

		ExamineQuestion examineQuestion = errorQuestion.getExamineQuestion();

		// 初始化控件
		questionText = (TextView) getView().findViewById(R.id.tv_exam_question);

		answerGroup = (RadioGroup) getView().findViewById(R.id.rg_question);

		optionA = (RadioButton) getView().findViewById(R.id.rb_question_a);
		optionB = (RadioButton) getView().findViewById(R.id.rb_question_b);
		optionC = (RadioButton) getView().findViewById(R.id.rb_question_c);
		optionD = (RadioButton) getView().findViewById(R.id.rb_question_d);
		optionE = (RadioButton) getView().findViewById(R.id.rb_question_e);
		optionF = (RadioButton) getView().findViewById(R.id.rb_question_f);

		questionText.setText((questionIndex + 1) + ". "
				+ examineQuestion.getQuestion());

		// 判断类型，若为判断，则左右两个选项
		String[] ss;
		// Uses the same option layout as MomExamFragment: type 1 splits the answers text by line
		// and other types get two fixed labels. The two falling-through switches then hide unused
		// buttons and label used ones; for example, a length of 4 hides E and F and labels D down
		// to A.
		if (examineQuestion.getType() == 1) {
			ss = examineQuestion.getAnswers().split("\n");
		} else {
			ss = new String[] { "正确", "错误" };
		}
		int length = ss.length;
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

		AppLogger.info("examine",
				"errroQuestionObj.getErroItem():"
						+ errorQuestion.getErroItem());
		// Only wrong choices 1 to 6 (A to F) get the wrong mark. A value of 0, or 7 and up, gets
		// no mark.
		if (errorQuestion.getErroItem() > 0 && errorQuestion.getErroItem() < 7) {
			// 错误选项
			Drawable icon_radio_right = getActivity().getResources()
					.getDrawable(R.drawable.icon_radio_wrong); // 错
			// setCompoundDrawables draws using the drawable's own bounds, so the bounds are set to
			// its minimum size first; with empty bounds the icon would not show.
			icon_radio_right.setBounds(0, 0,
					icon_radio_right.getMinimumWidth(),
					icon_radio_right.getMinimumHeight());
			RadioButton rightRadioButton = getOptionButton(errorQuestion
					.getErroItem());
			// The icon goes in the right-hand slot of the button, since the arguments are in left,
			// top, right, bottom order.
			rightRadioButton.setCompoundDrawables(
					null, null, icon_radio_right, null);
		}

		AppLogger.info("examine",
				"examineQuestion.getRightAnswer():"
						+ examineQuestion.getRightAnswer());
		// 正确选项
		Drawable icon_radio_select = getActivity().getResources().getDrawable(
				R.drawable.icon_radio_select); // 对
		icon_radio_select.setBounds(0, 0, icon_radio_select.getMinimumWidth(),
				icon_radio_select.getMinimumHeight());
		RadioButton rightRadioButton = getOptionButton(examineQuestion
				.getRightAnswer());
		rightRadioButton.setCompoundDrawables(null, null, icon_radio_select,
				null);
		
		// Taps can no longer check any option, so the page only shows the marks.
		optionA.setClickable(false);
		optionB.setClickable(false);
		optionC.setClickable(false);
		optionD.setClickable(false);
		optionE.setClickable(false);
		optionF.setClickable(false);
	}

	/**
	 * Maps 1 to 6 to A to F; any other value returns optionA.
	 */
	private RadioButton getOptionButton(int answerIndex) {
		RadioButton rightRadioButton = optionA;
		if (answerIndex == 1) {
			rightRadioButton = optionA;
		} else if (answerIndex == 2) {
			rightRadioButton = optionB;
		} else if (answerIndex == 3) {
			rightRadioButton = optionC;
		} else if (answerIndex == 4) {
			rightRadioButton = optionD;
		} else if (answerIndex == 5) {
			rightRadioButton = optionE;
		} else if (answerIndex == 6) {
			rightRadioButton = optionF;
		}
		return rightRadioButton;
	}

	@Override
	public void initData() {

	}

	@Override
	public void releaseViews() {

	}

}
