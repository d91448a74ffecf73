/*
 * Shows the user's exam score from intent extras, with a pass layout at 80 or above and a fail
 * layout below that. On a fail, the result button opens a new exam. On a pass, "next step"
 * captures the success layout as a bitmap, compresses it and uploads it; the upload reply reaches
 * resultHandler. That handler takes the first returned file name and posts it with the score to
 * the server, then closes the screen on success. The back key and the title-bar back button both
 * go through exitPage.
 */
package com.welvezo.cvp.activity.mom;

import cz.msebera.android.httpclient.Header;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.welvezo.cvp.AppController;
import com.welvezo.cvp.BaseActivity;
import com.welvezo.cvp.R;
import com.welvezo.cvp.entity.ApiCallResult;
import com.welvezo.cvp.manager.ApiManagerUtil;
import com.welvezo.cvp.util.AppLogger;
import com.welvezo.cvp.util.TextTool;
import com.welvezo.cvp.util.TitleBarUtil;
import com.welvezo.cvp.util.asynchttp.InitAsyncHttp;
import com.welvezo.cvp.util.asynchttp.MyAsyncHttpResponseHandler;
import com.welvezo.cvp.util.asynchttp.UploadTaskUtil;
import com.welvezo.cvp.util.image.BitmapCompressor;
import com.welvezo.cvp.widget.DialogManager;
import com.welvezo.cvp.widget.DialogUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 考试结果
 * 
 */
public class MyTestRecordResultActivity extends BaseActivity {
	private LinearLayout failLayout, successLayout;
	private Button resultButton;
	private TextView passMsgText, dateText, companyText;
	private String userName;
	private String date;
	private String history;
	private int examineResult;
	private TextView scoreText, failMsgText;
	private String companyName = null, draftName = null;
	private String from;// 从哪个activity过来， 考试，使用正常的返回方式;但是如果是test, 则需要去掉列表页；
	private String title;
	private ImageView stampImage;//电子印章
	private LinearLayout successImageLayout;
	private Button nextStepButton;//“下一步”
	
	@Override
	public int getLayoutId() {
		return R.layout.activity_my_test_record_result;
	}
	
	/**
	 * Finishes this screen; when it was opened with from "test", it also closes
	 * MyTestRecordActivity through AppController, so going back skips that list page.
	 */
	private void exitPage() {
		finish();
		if (from != null && from.equals("test")) {
			AppController.finishActivity(MyTestRecordActivity.class);
		}
	}
	
	/**
	 * Back key runs exitPage but still falls through to super, so the default back handling runs
	 * as well.
	 */
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitPage();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void initViews() {
		showTitle("我的考试成绩");
		failLayout = (LinearLayout) findViewById(R.id.ll_test_result_fail);
		successLayout = (LinearLayout) findViewById(R.id.ll_test_result_success);
		resultButton = (Button) findViewById(R.id.btn_my_test_result);
		passMsgText = (TextView) findViewById(R.id.tv_msg_pass);
		dateText = (TextView) findViewById(R.id.tv_mom_result_date);
		companyText = (TextView) findViewById(R.id.tv_company);
		stampImage = (ImageView) findViewById(R.id.iv_stamp);
		successImageLayout = (LinearLayout)findViewById(R.id.ll_success_image);
		nextStepButton = (Button)findViewById(R.id.next_step);
		// A missing "resultExamine" extra gives 0, which later counts as a fail.
		examineResult = getIntent().getIntExtra("resultExamine", 0);
		from = getIntent().getStringExtra("from");
		title = getIntent().getStringExtra("title");
		if (companyName != null) {
			companyText.setText(companyName);
		}
		scoreText = (TextView) findViewById(R.id.tv_test_result_score);
		failMsgText = (TextView)findViewById(R.id.tv_fail_msg);
	}
	@Override
	public void afterInitViews() {
		super.afterInitViews();
		userName = getIntent().getStringExtra("userName");
		date = getIntent().getStringExtra("date");
		history = getIntent().getStringExtra("history");
		examineResult = getIntent().getIntExtra("resultExamine", 0);
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public void afterInitData() {
		super.afterInitData();
		// Negative scores are shown as 0, for example -5 becomes "0".
		if (examineResult <= 0) {
			examineResult = 0;
		}
		scoreText.setText(examineResult + "");
		// 80 is the pass mark: a score of 80 passes and 79 fails. Spaces are put around the 年, 月
		// and 日 characters of date in the pass message, so date must be non-null here.
		if (examineResult >= 80) {
			passMsgText.setText(String.format(getResources().getString(R.string.test_pass), date.replace("年", " 年 ").replace("月", " 月 ").replace("日", " 日 "), examineResult + ""));
			dateText.setText(date);
			failLayout.setVisibility(View.GONE);
			successLayout.setVisibility(View.VISIBLE);
		} else {
			successLayout.setVisibility(View.GONE);
			failLayout.setVisibility(View.VISIBLE);
			failMsgText.setText(String.format(getResources().getString(R.string.test_fail), examineResult + ""));
		}

	}

	@Override
	public void initData() {
		resultButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent;
				// The button only acts on a failed result; on a pass a click does nothing.
				if (examineResult < 80) {
					intent = new Intent(context, MomExamActivity.class);
					intent.putExtra("title", title);
					startActivity(intent);
					// Finishes so the new exam replaces this result screen instead of stacking on
					// it.
					finish();
				}
			}
		});
		TitleBarUtil.setLeftImageButton(activity, R.drawable.back_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				exitPage();
			}
			
		});
		nextStepButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(examineResult>=80){
					// The drawing cache snapshots successImageLayout exactly as it is rendered
					// now; the compressed bitmap is uploaded and the reply is delivered to
					// resultHandler.
					successImageLayout.setDrawingCacheEnabled(true);
					successImageLayout.buildDrawingCache();
					Bitmap bmp=successImageLayout.getDrawingCache();
					UploadTaskUtil.uploadPic(BitmapCompressor.getInstance().compress(bmp), resultHandler, context);
				}
			}
		});
	}
	
	/**
	 * Sends a JSON body of name (the uploaded file name), times fixed at "1" and conText (the
	 * score). Success shows the server message, a toast and finishes the screen; failure shows an
	 * empty tip and closes the dialog.
	 */
	private void sendResultToHospital(String name){
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("name", name);
		paramsMap.put("times", "1");
		paramsMap.put("conText", examineResult + "");
		String jsonStr = new Gson().toJson(paramsMap);
		InitAsyncHttp.post(new com.loopj.android.http.AsyncHttpClient(), context, "/staffinfo/staffinfoFraction", jsonStr, new MyAsyncHttpResponseHandler(context, "/staffinfo/staffinfoFraction", jsonStr) {

			@Override
			public void onStart() {
				DialogManager.showMessage(context, "发送中...");
			}
			@Override
			public void onSuccess(int i, Header[] headers, byte[] arg2) {
				AppLogger.info("MyTestRecordResultActivity", "Success" + new String(arg2));
				String result = new String(arg2);
				if (TextTool.isNotEmpty(result)) {
					ApiCallResult<Object> apiResult = ApiManagerUtil.getCommonApiResult(context, result);
					DialogManager.showTipAndDismiss(apiResult.getMsg());
					if (apiResult.isSuccess()) {
						DialogUtil.showToastWithDuration(context, "合格证已发送到医院");
						finish();
					}
				} else {
					AppLogger.error("MyTestRecordResultActivity", "resqonce is null");
					DialogManager.dismissCurrent();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] arg2,Throwable arg3) {
				DialogManager.showTipAndDismiss("");
			}

		});
	}

	/**
	 * Handles the upload reply, and only message code 1000. msg.obj carries the response string;
	 * on an API success its data is read as a JSON object.
	 */
	@SuppressLint("HandlerLeak")
	private Handler resultHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1000:
				DialogManager.dismissCurrent();
				String dataStr = (String) msg.obj;
				AppLogger.info("MyTestRecordResultActivity", dataStr);
				if (TextTool.isNotEmpty(dataStr)) {
					ApiCallResult<Object> apiResult = ApiManagerUtil.getCommonApiResult(context, dataStr);
					if (apiResult.isSuccess()) {
						DialogManager.showTipAndDismiss(apiResult.getMsg());
						String forUpdate;
						JSONArray jsonArray;
						try {
							JSONObject jsonObj = new JSONObject(apiResult.getDataString());
							jsonArray = jsonObj.getJSONArray("files");
							// Only the first name in "files" is sent on. An empty or missing array
							// throws JSONException, which is printed, and nothing is sent.
							forUpdate = jsonArray.getString(0);
							sendResultToHospital(forUpdate);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					} else {
						DialogManager.dismissCurrent();
					}
				} else {
					DialogManager.dismissCurrent();
				}
				break;
			default:
				break;
			}
		};
	};
	
}
