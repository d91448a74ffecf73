/*
 * Lists the current user's wrongly answered exam questions from the local examination database,
 * ordered by descending id. Each row shows a question with its options, the right option marked
 * selected and the user's wrong choice marked wrong. afterInitViews fills the shared questions
 * list and builds the adapter over it. afterInitData then sets the empty-state text from the list
 * size and attaches that adapter, so it relies on afterInitViews having already run.
 */
package com.welvezo.cvp.activity.mom;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.welvezo.cvp.BaseActivity;
import com.welvezo.cvp.R;
import com.welvezo.cvp.db.DatabaseFactory;
import com.welvezo.cvp.entity.ErrroQuestion;
import com.welvezo.cvp.entity.ErrroQuestionObj;
import com.welvezo.cvp.entity.ExamineQuestion;
import com.welvezo.cvp.util.AppLogger;
import com.welvezo.cvp.util.BaseListAdapter;
import com.welvezo.cvp.util.PrefsUtil;
import com.welvezo.cvp.util.TextTool;
import com.welvezo.cvp.util.ViewHolder;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;

/**
 * @Description: 妈妈的错题
 * 
 **/
public class MomErrorQuestionActivity extends BaseActivity implements
		View.OnClickListener {
	private ListView listView;
	private BaseListAdapter<ErrroQuestionObj> adapter;
	private TextView emptyView;
	/**
	 * The same list object is filled by loadQuestions and held by the adapter, so it is cleared
	 * and refilled in place rather than replaced.
	 */
	private List<ErrroQuestionObj> questions = new ArrayList<ErrroQuestionObj>();

	@Override
	public int getLayoutId() {
		return R.layout.activity_mom_error_question;
	}

	@Override
	public void initViews() {
		emptyView = (TextView) findViewById(R.id.tv_nodata);
		listView = (ListView) findViewById(R.id.lv_mom_error);

	}

	/**
	 * The three arrays run in parallel: index i in each one refers to option row i, from A at 0 to
	 * F at 5.
	 */
	private int[] answerRadioIds = { R.id.rb_question_a, R.id.rb_question_b,
			R.id.rb_question_c, R.id.rb_question_d, R.id.rb_question_e,
			R.id.rb_question_f };// 选择题answer的id
	private int[] answerlayoutIds = { R.id.ll_question_a, R.id.ll_question_b,
			R.id.ll_question_c, R.id.ll_question_d, R.id.ll_question_e,
			R.id.ll_question_f };// 选择题answer的id
	private int[] answerImageIds = { R.id.iv_mom_exam_a, R.id.iv_mom_exam_b,
			R.id.iv_mom_exam_c, R.id.iv_mom_exam_d, R.id.iv_mom_exam_e,
			R.id.iv_mom_exam_f };// 选择题answer的id

	@Override
	public void afterInitViews() {

		super.afterInitViews();
		loadQuestions(questions);

		adapter = new BaseListAdapter<ErrroQuestionObj>(context, questions,
				R.layout.adapter_mom_error_qs) {
			@Override
			public void convert(ViewHolder holder, ErrroQuestionObj obj) {
			}

			@Override
			public void convert(ViewHolder holder, final ErrroQuestionObj obj,
					int position) {
				// The position numbers the question text; position 0 shows "1. ".
				super.convert(holder, obj, position);
				ExamineQuestion examineQuestion = obj.getExamineQuestion();
				if (examineQuestion != null) {
					// 设置选择题的题目
					holder.setText(
							R.id.tv_exam_question,
							(position + 1) + ". "
									+ examineQuestion.getQuestion().trim());
					String[] answers;
					// Type 1 questions keep one option per line of getAnswers. Every other type
					// gets the two fixed options.
					if (examineQuestion.getType() == 1) {
						answers = examineQuestion.getAnswers().split("\n");
					} else {
						answers = new String[] { "正确", "错误" };
					}

					// 设置选择题的选项
					for (int i = 0; i < answerRadioIds.length; i++) {
						if (i < answers.length) {
							holder.setLayoutVisibility(answerlayoutIds[i],
									View.VISIBLE);
							holder.setText(answerRadioIds[i], getOptionPrefix(i)
									+ answers[i].trim());
							holder.setImageRes(answerImageIds[i],  R.drawable.icon_radio_unselect);
						} else {
							holder.setLayoutVisibility(answerlayoutIds[i],
									View.GONE);
						}
					}

					// rightAnswer is 1-based. A value of 3 marks index 2, which is option C; a
					// value beyond the option count is only logged.
					if (examineQuestion.getRightAnswer() - 1 < answers.length) {
						holder.setImageRes(
								answerImageIds[examineQuestion.getRightAnswer() - 1], R.drawable.icon_radio_select);
					} else {
						AppLogger.error(getClassName(),
								"CommonAdapter2:right:Answer:error" + position);
					}
					// erroItem is the 1-based choice saved when the exam was graded. It is marked
					// after the right answer, so if both point at the same option the wrong icon
					// is the one shown.
					if (TextTool.isNotEmpty(obj.getErroItem() + "")
							&& obj.getErroItem() - 1 < answers.length) {
						holder.setImageRes(
								answerImageIds[obj.getErroItem() - 1], R.drawable.icon_radio_wrong);
					} else {
						AppLogger.error(getClassName(),
								"CommonAdapter2:false:Answer:error" + position);
					}
				}

			}
		};

	}

	@Override
	public void afterInitData() {
		super.afterInitData();
		// The argument has no effect; visibility depends only on whether questions is empty at
		// this moment.
		updateEmptyView(0);

		showTitle("我的错题");
		listView.setAdapter(adapter);
	}

	@Override
	public void initData() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view,
					int position, long id) {
			}
		});
	}

	private void updateEmptyView(int type) {
		if (questions.size() == 0) {
			emptyView.setVisibility(View.VISIBLE);
		} else {
			emptyView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}

	}

	/**
	 * 加载错题题库
	 * 
	 * @param questions
	 */
	private void loadQuestions(List<ErrroQuestionObj> questions) {
		// Wrong answers are filtered by the logged-in user's id from PrefsUtil and returned in
		// descending id order.
		FinalDb fd = DatabaseFactory.createExaminationDb(context);
		List<ErrroQuestion> dat = fd.findAllByWhere(
				ErrroQuestion.class,
				" userId=\""
						+ PrefsUtil.getUser(context).getUserInfo().getId()
						+ "\" order by id desc");

		if (questions == null) {
			questions = new ArrayList<ErrroQuestionObj>();
		} else {
			// Clearing keeps the list instance the adapter was given, so a reload never leaves
			// duplicate rows.
			questions.clear();
		}

		ErrroQuestionObj errroQuestionObj;
		ExamineQuestion examineQuestion;

		for (ErrroQuestion errroQuestion : dat) {
			errroQuestionObj = new ErrroQuestionObj();
			// The full question is looked up by questionId. If it is not found, the row's
			// ExamineQuestion is null and convert leaves that row's content unset.
			examineQuestion = fd.findById(errroQuestion.getQuestionId(),
					ExamineQuestion.class);
			AppLogger.info("exmaine", "examineQuestion:" + examineQuestion);
			errroQuestionObj.setErroItem(errroQuestion.getErroItem());
			errroQuestionObj.setId(errroQuestion.getId());
			errroQuestionObj.setExamineQuestion(examineQuestion);
			questions.add(errroQuestionObj);
		}

	}
	
	/**
	 * 获取选项前缀
	 */
	private String getOptionPrefix(int i) {
		// Maps option indexes 0 to 5 onto "A. " to "F. "; any other index gets an empty prefix.
		String separator = "";
		switch (i) {
		case 0:
			separator = "A. ";
			break;
		case 1:
			separator = "B. ";
			break;
		case 2:
			separator = "C. ";
			break;
		case 3:
			separator = "D. ";
			break;
		case 4:
			separator = "E. ";
			break;
		case 5:
			separator = "F. ";
			break;
		}
		return separator;
	}
}
