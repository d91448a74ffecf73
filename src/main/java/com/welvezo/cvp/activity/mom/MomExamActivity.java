/*
 * Runs a short exam. It picks up to six random type 1 questions and up to four type 2 questions
 * from the local database, then shows them in a list of radio groups. userAnswers holds one
 * 1-based choice per question, in the same order as questions, with 0 meaning unanswered; it is
 * built after the questions load and is updated by each radio change. On hand-in, gradeExam scores
 * the answers and saves the wrong ones, an ExamineRecord is saved, and the score is posted to the
 * server. When that request finishes, the result screen opens and this screen closes.
 */
package com.welvezo.cvp.activity.mom;

import cz.msebera.android.httpclient.Header;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.welvezo.cvp.BaseActivity;
import com.welvezo.cvp.R;
import com.welvezo.cvp.db.DatabaseFactory;
import com.welvezo.cvp.entity.ErrroQuestion;
import com.welvezo.cvp.entity.ExamineQuestion;
import com.welvezo.cvp.entity.ExamineRecord;
import com.welvezo.cvp.entity.User;
import com.welvezo.cvp.manager.ApiManagerUtil;
import com.welvezo.cvp.util.AppLogger;
import com.welvezo.cvp.util.BaseListAdapter;
import com.welvezo.cvp.util.PrefsUtil;
import com.welvezo.cvp.util.TextTool;
import com.welvezo.cvp.util.TitleBarUtil;
import com.welvezo.cvp.util.ViewHolder;
import com.welvezo.cvp.util.asynchttp.InitAsyncHttp;
import com.welvezo.cvp.util.asynchttp.MyAsyncHttpResponseHandler;
import com.welvezo.cvp.widget.DialogManager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalDb;

public class MomExamActivity extends BaseActivity implements View.OnClickListener {
	private final String TAG = "MomExamActivity";
	private ListView listView;
	private BaseListAdapter<ExamineQuestion> adapter;
	private TextView handinButton;
	private ScrollView scrollView;
	private String[] talkItems;
	private int index = 0;
	private String examTitle,dateText;
	private int score = 0;// 成绩
	/**
	 * Answers are indexed by question position and hold values 1 to 6 for options A to F, or 0
	 * when nothing is chosen.
	 */
	private ArrayList<Integer> userAnswers;

	private List<ExamineQuestion> questions = new ArrayList<ExamineQuestion>();

	@Override
	protected void onNewIntent(Intent intent) {
		// Reuses the current question set for a fresh attempt. The list is cleared first because
		// initUserAnswers appends, so the result is one zero per question again.
		index = 0;
		userAnswers.clear();
		initUserAnswers();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		super.onNewIntent(intent);
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_mom_exam;
	}

	@Override
	public void initViews() {
		handinButton = (TextView) findViewById(R.id.tv_mom_test_handin);
		listView = (ListView) findViewById(R.id.lv_mom_exam);
		scrollView = (ScrollView) findViewById(R.id.sv_appoint);
		scrollView.smoothScrollTo(0, 0);
	}

	@Override
	public void afterInitViews() {
		super.afterInitViews();

		// The title extra becomes the title of the saved ExamineRecord.
		examTitle = getIntent().getStringExtra("title");
		userAnswers = new ArrayList<Integer>();
		talkItems = getResources().getStringArray(R.array.my_talk_items);
		questions.clear();
		// Replaces the questions field with a new list; the clear on the line above only empties
		// the old instance.
		questions = loadRandomQuestions(context);
		initUserAnswers();

	}

	@Override
	public void afterInitData() {
		super.afterInitData();
		showTitle(R.string.mom_test_title);

		// The back button closes the screen without grading or saving anything.
		TitleBarUtil.setLeftImageButton(activity, R.drawable.back_btn)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						finish();
					}
				});
		// The adapter is only built when questions were loaded; otherwise the list is left without
		// one and only a log line is written.
		if (questions != null && questions.size() > 0) {
			AppLogger.error(getClassName(), "examineQuestions"
					+ questions.size());
			for (int i = 0; i < questions.size(); i++) {
				String json = new Gson().toJson(questions.get(i));
				AppLogger.error(getClassName(), "examineQuestion:" + i + ":"
						+ json);
			}

			// Button index i stands for answer value i + 1, matching the numbering in the check
			// listener and in gradeExam.
			final int[] answerIDs = { R.id.rb_question_a, R.id.rb_question_b,
					R.id.rb_question_c, R.id.rb_question_d, R.id.rb_question_e,
					R.id.rb_question_f };

			adapter = new BaseListAdapter<ExamineQuestion>(context, questions,
					R.layout.adapter_mom_exam) {

				@Override
				public void convert(ViewHolder holder, ExamineQuestion obj) {
				}

				@Override
				public void convert(final ViewHolder holder, ExamineQuestion obj,
						final int position) {
					super.convert(holder, obj, position);
					// 设置选择题的题目
					holder.setText(R.id.tv_exam_question, (position + 1) + ". "
							+ obj.getQuestion().trim());
					String[] answers;
					// Type 1 options are the newline-separated lines of getAnswers; other types
					// get the two fixed options.
					if (obj.getType() == 1) {
						answers = obj.getAnswers().split("\n");
					} else {
						answers = new String[] { "正确", "错误" };
					}
					// Shows one radio button per option and hides the rest; for example, a
					// two-option question hides C to F.
					for (int i = 0; i < answerIDs.length; i++) {
						if (i < answers.length) {
							holder.setViewVisibility(answerIDs[i], View.VISIBLE);
							holder.setText(answerIDs[i], getOptionPrefix(i)
									+ answers[i].trim());
						} else {
							holder.setViewVisibility(answerIDs[i], View.GONE);
						}
					}
					// A new listener is set on every bind. It captures this row's position, so the
					// choice is written to the right slot even when rows are recycled.
					holder.setOnCheckedChangeListener(R.id.rg_question,
							new RadioGroup.OnCheckedChangeListener() {

								@Override
								public void onCheckedChanged(RadioGroup group,
										int checkedId) {
									int answer = 0;
									if (checkedId == R.id.rb_question_a)
										answer = 1;
									else if (checkedId == R.id.rb_question_b)
										answer = 2;
									else if (checkedId == R.id.rb_question_c)
										answer = 3;
									else if (checkedId == R.id.rb_question_d)
										answer = 4;
									else if (checkedId == R.id.rb_question_e)
										answer = 5;
									else if (checkedId == R.id.rb_question_f)
										answer = 6;
									AppLogger.error(getClassName(),
											"commadapter" + position + "  "
													+ answer);
									// Only a real choice is stored. Checking rb_question_x leaves
									// answer at 0, so clearing a row's display never wipes the
									// answer it recorded.
									if (position < userAnswers.size() && answer != 0) {
										userAnswers.set(position, answer);// 将答案赋给相应的位置
										AppLogger
												.error(getClassName(),
														"commadapteruserSelAnswers "
																+ answersToString(userAnswers));
									} else {
										AppLogger
												.error(getClassName(),
														"commadapter userSelAnswers.size");
									}
								}
							});

					// 让已经答过的题带上答案
					if (position < userAnswers.size()) {
						// Turns the stored 1-based answer back into a button index. An unanswered
						// 0 becomes -1, which selects rb_question_x and clears any choice left on
						// a recycled row. If checking fires the listener, it writes back the same
						// value or skips the write.
						int checkID = userAnswers.get(position) - 1;
						if (checkID < answerIDs.length && checkID >= 0) {// 如果有效就以为要选中的按钮id
							AppLogger.error(getClassName(),
									"rightconvert2:position = " + position
											+ " checkID = " + checkID);
							holder.checkRadio(R.id.rg_question, answerIDs[checkID]);
						} else {// 没选中者是0
							AppLogger.error(getClassName(),
									"falseconvert2:position = " + position
											+ " checkID = " + checkID);
							holder.checkRadio(R.id.rg_question, R.id.rb_question_x);// 没选中
						}
					}

				}

			};

			listView.setAdapter(adapter);
		} else {
			AppLogger.error(getClassName(), "examineQuestions == null");
		}

	}

	@Override
	public void initData() {
		handinButton.setOnClickListener(this);
	}

	/**
	 * Appends one zero per question, so it must run after questions is set. For example, 6 + 4
	 * questions give ten zeros.
	 */
	private void initUserAnswers() {
		for (int i = 0; i < questions.size(); i++) {
			userAnswers.add(0);
		}
		AppLogger.error(getClassName(),
				"initAnsweruserSelAnswers " + answersToString(userAnswers));
	}

	/**
	 * @brief Grade this exam and save the wrongly answered questions.
	 */
	private int gradeExam() {
		// Each correct answer adds 10 points, so a full set of ten questions scores at most 100.
		int sc = 0;
		User user = PrefsUtil.getUser(context);

		for (int i = 0; i < questions.size(); i++) {
			if (userAnswers.get(i) == questions.get(i).getRightAnswer()) {
				sc += 10;
			} else {
				// Unanswered questions (value 0) are neither scored nor saved as wrong. Each wrong
				// choice is saved with the current user's id.
				if (userAnswers.get(i) > 0) {
					ErrroQuestion erroQuestion = new ErrroQuestion();
					erroQuestion.setErroItem(userAnswers.get(i));
					erroQuestion.setQuestionId(questions.get(i).getId());
					erroQuestion.setUserId(user.getUserInfo().getId());
					saveErrorQuestion(erroQuestion);
				}
			}
		}
		return sc;
	}

	private void saveErrorQuestion(ErrroQuestion question) {
		// Opens the examination database for each save.
		FinalDb fd = DatabaseFactory.createExaminationDb(context);
		fd.save(question);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_mom_test_handin:
			User user = PrefsUtil.getUser(context);
			// Score and dateText are kept in fields because the async handler reads them later
			// when it builds the result intent.
			score = gradeExam();
			// The record time uses "yyyy-MM-dd HH:mm". The result screen gets a separate
			// year-month-day text made from the same instant.
			DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			Date curDate = new Date();
			dateText = new SimpleDateFormat("yyyy年MM月dd日").format(curDate);
			String str = formatter.format(curDate);
			ExamineRecord record = new ExamineRecord();
			record.setTime(str);
			record.setTitle(examTitle);
			record.setScore(score);
			record.setUserId(user.getUserInfo().getId());
			// submitScore only starts the request, so the record is saved at once, before the
			// server replies and before the screen changes.
			submitScore();
			saveRecord(record);

			break;
		default:
			break;
		}

	}

	private void saveRecord(ExamineRecord record) {
		FinalDb fd = DatabaseFactory.createExaminationDb(context);
		fd.save(record);
	}

	/**
	 * 获取选项前缀
	 */
	private String getOptionPrefix(int i) {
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

	/**
	 * @brief List<Integer>用来打印测试用的
	 */
	private String answersToString(List<?> al) {
		// Builds a debug string such as "position0==2  position1==0  ". Null entries, or entries
		// equal to "", print as null.
		StringBuffer sb = new StringBuffer();
		if (al != null && al.size() > 0) {
			for (int i = 0; i < al.size(); i++) {
				if (al.get(i) != null && !al.get(i).equals("")) {
					sb.append("position" + i + "==" + al.get(i) + "  ");
				} else {
					sb.append("position" + i + "==null  ");
				}
			}
		}
		return sb.toString();
	}

	/**
	 * Posts a JSON body with times "2" and conText set to the score as a string. A successful API
	 * result is parsed, but nothing further happens with it.
	 */
	private void submitScore() {
		final Map<String, Object> params;

		final User user = PrefsUtil.getUser(context);

		params = new HashMap<String, Object>();// 保存参数
		params.put("times", "2");// 次序
		params.put("conText", score + "");

		Gson gs = new Gson();
		final String jsonData = gs.toJson(params);
		InitAsyncHttp
				.post(new com.loopj.android.http.AsyncHttpClient(),
						context,
						"/staffinfo/staffinfoFraction",
						jsonData,
						new MyAsyncHttpResponseHandler(context,
								"/staffinfo/staffinfoFraction", jsonData) {
							@Override
							public void onStart() {
							}

							@Override
							public void onSuccess(int statusCode,
									Header[] headers, byte[] response) {
								AppLogger.info(TAG,
										"Success" + new String(response));
								String responseMsg = new String(response);
								if (TextTool.isNotEmpty(responseMsg)) {
									if (ApiManagerUtil.getCommonApiResult(
											MomExamActivity.this.context,
											responseMsg).isSuccess()) {

									}
								} else {
									AppLogger.error(TAG, "resqonce is null");
								}
							}

							@Override
							public void onFinish() {
								// Runs after a success or a failure response. On either outcome it
								// opens the result screen with the score, the user name and the
								// date, and then finishes this activity.
								super.onFinish();
								Intent intent = new Intent(MomExamActivity.this.context, MyTestRecordResultActivity.class); 
								intent.putExtra("resultExamine",score);
								intent.putExtra("userName", user.getUserInfo().getUserName());
								intent.putExtra("date", dateText);
								intent.putExtra("history", "示例医院");
								intent.putExtra("from", "test");
								MomExamActivity.this.startActivity(intent);  
								MomExamActivity.this.finish();
							}

							@Override
							public void onFailure(int statusCode,
									Header[] headers,
									byte[] errorResponse, Throwable e) {
								// A failed request only shows a tip; onFinish still navigates on.
								DialogManager.showTipAndDismiss("");
							}
						});

	}

	/**
	 * 加载随机题库
	 */
	private static List<ExamineQuestion> loadRandomQuestions(Context context) {
		// Picks distinct random indexes for each type by rejection sampling. Each count is capped
		// at the list size so the loop can finish; for example, only 4 type 1 questions means all
		// 4 are taken in random order. An empty type yields no picks.
		final int NUMBER = 6;
		int randomCount = NUMBER;
		List<ExamineQuestion> dat = new ArrayList<ExamineQuestion>();
		FinalDb fd = DatabaseFactory.createExaminationDb(context);
		List<ExamineQuestion> dat1 = fd.findAllByWhere(ExamineQuestion.class,
				" type=\"1\"");
		List<ExamineQuestion> dat2 = fd.findAllByWhere(ExamineQuestion.class,
				"type=\"2\"");

		List<Integer> indices1 = new ArrayList<Integer>();
		if (dat1.size() < NUMBER) {
			randomCount = dat1.size();
		}
		int i = 0;
		while (i < randomCount) {
			double rand = Math.random();
			// Math.random is in [0, 1), so the index falls in 0 to size - 1.
			int index = (int) (rand * dat1.size());
			// A repeated index is dropped and drawn again, so no question appears twice.
			if (indices1.indexOf(index) == -1) {
				indices1.add(index);
				i++;
			}
		}

		List<Integer> indices2 = new ArrayList<Integer>();
		int randomCount2 = 4;
		if (dat2.size() < 4) {
			randomCount2 = dat2.size();
		}
		i = 0;
		while (i < randomCount2) {
			double rand = Math.random();
			int index = (int) (rand * dat2.size());
			if (indices2.indexOf(index) == -1) {
				indices2.add(index);
				i++;
			}
		}

		// 合并两种选计划
		for (i = 0; i < indices1.size(); i++) {
			// Type 1 picks come first and then type 2 picks; this order defines the positions that
			// userAnswers and grading use.
			dat.add(dat1.get(indices1.get(i)));
		}
		for (i = 0; i < indices2.size(); i++) {
			dat.add(dat2.get(indices2.get(i)));
		}

		AppLogger.info("examine", "dat1.size():" + dat1.size());
		AppLogger.info("examine", "dat2.size():" + dat2.size());
		AppLogger.info("examine", "dat.size():" + dat.size());
		return dat;
	}

}
