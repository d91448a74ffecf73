/*
 * Collects a feedback report (question type, time, optional picture and text) and posts it as JSON
 * to "/bbstopic/bussback". Tapping submit with no picture calls submitFeedback at once; with a
 * picture it first uploads the file through UploadTaskUtil, and uploadHandler then stores the
 * returned file URL and calls submitFeedback. submitFeedback saves the trimmed text into the
 * content field, and buildRequestJson reads that field together with questionType, topicImageUrl
 * and abbrev. The question type comes back from QuestionTypeSelActivity through onActivityResult
 * with request code 0, and the picked photo arrives through the same callback via PicturePicker.
 */
package com.welvezo.cvp.activity.profile.setting;

import cz.msebera.android.httpclient.Header;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvezo.cvp.BaseActivity;
import com.welvezo.cvp.R;
import com.welvezo.cvp.activity.profile.QuestionTypeSelActivity;
import com.welvezo.cvp.entity.ApiCallResult;
import com.welvezo.cvp.manager.ApiManagerUtil;
import com.welvezo.cvp.util.ActivityTransitionUtil;
import com.welvezo.cvp.util.AppLogger;
import com.welvezo.cvp.util.DateUtil;
import com.welvezo.cvp.util.InputUtil;
import com.welvezo.cvp.util.TextTool;
import com.welvezo.cvp.util.TitleBarUtil;
import com.welvezo.cvp.util.asynchttp.InitAsyncHttp;
import com.welvezo.cvp.util.asynchttp.MyAsyncHttpResponseHandler;
import com.welvezo.cvp.util.asynchttp.UploadTaskUtil;
import com.welvezo.cvp.util.image.PicturePicker;
import com.welvezo.cvp.util.image.PicturePopupWindow;
import com.welvezo.cvp.widget.CustomerDatePickerFragment;
import com.welvezo.cvp.widget.DialogManager;
import com.welvezo.cvp.widget.DialogUtil;
import com.welvezo.cvp.widget.LoadingDialog;

import com.loopj.android.http.AsyncHttpClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * 意见反馈界面
 */
public class FeedbackActivity extends BaseActivity{

	private EditText topicEditText,contentEditText, emailEditText;
	private Button submitButton;
	/**
	 * Set when a request starts; onFinish shows its no-response tip only when this is non-null.
	 */
	private LoadingDialog loadingDialog3;
	/**
	 * Stays true until the success or failure callback sets it false, so onFinish can tell when
	 * neither of them ran.
	 */
	private Boolean isSubmitting;
	/**
	 * List index returned as "position" by QuestionTypeSelActivity, defaulting to 0, and sent as a
	 * string under "flag".
	 */
	private int questionType = 0;
	/**
	 * Sent unchanged under the "abbrev" key.
	 */
	private String abbrev = "";
	/**
	 * Trimmed feedback text captured at submit time; this, not the text box, is what goes into the
	 * request.
	 */
	private String content = "";
	/**
	 * First URL from the upload response's files array; empty until an upload succeeds, and kept
	 * for later submissions.
	 */
	private String topicImageUrl = "";
	private LinearLayout questionTypeLayout,timeHappenLayout;
	private TextView questionTypeText,timeHappenText;
	private ImageView picImageView;
	//照片处理
	private PicturePicker imagePicker = null;
	private PicturePopupWindow imagePickPopup = null;
	/**
	 * True once the picker has delivered a picture. It decides whether submit uploads first and
	 * whether the old bitmap is recycled on the next pick.
	 */
	private boolean hasImage = false;
	private TextView wordCountText;
	@Override
	public int getLayoutId() {
		return R.layout.activity_feedback;
	}

	
	/**
	 * Content must be assigned before postFeedback, because buildRequestJson reads the field
	 * rather than the text box.
	 */
	protected void submitFeedback() {
		content = contentEditText.getText().toString().trim();
		postFeedback();
	}

	@Override
	public void initViews() {
		isSubmitting = true;
		TitleBarUtil.setTitleResource(activity, R.string.feedback_title);
		View btnBack = TitleBarUtil.setLeftImageButton(activity, R.drawable.title_back);
		btnBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				FeedbackActivity.this.finish();
				ActivityTransitionUtil.overridePageTransition(2, activity);
			}
		});
		submitButton = (Button) findViewById(R.id.btn_fb_submit);
		contentEditText = (EditText) findViewById(R.id.et_fb_content);
		emailEditText = (EditText) findViewById(R.id.et_fb_email);
		topicEditText = (EditText) findViewById(R.id.et_fb_topic);
		wordCountText = (TextView)findViewById(R.id.tv_send_qs_number);
		questionTypeLayout = (LinearLayout) findViewById(R.id.ll_question_type);
		questionTypeText = (TextView) findViewById(R.id.tv_question_type);
		timeHappenLayout = (LinearLayout) findViewById(R.id.ll_time_happen);
		timeHappenText = (TextView) findViewById(R.id.tv_time_happen);
		picImageView = (ImageView) findViewById(R.id.send_btn_add1);
	}
	/**
	 * Blank text is passed to the picker as null instead of an empty string; the caller passes the
	 * same TextView for both arguments.
	 */
	private void showDatePicker(TextView tv, TextView tv2) {
		String tv_text = tv.getText().toString().trim();
		if (tv_text.isEmpty()) {
			tv_text = null;
		}
		CustomerDatePickerFragment datePicker = new CustomerDatePickerFragment(tv,tv2,tv_text);
		datePicker.show(getSupportFragmentManager(), "datePicker");
	}

	
	
	@Override
	public void initData() {
		questionTypeLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getApplicationContext(),
						QuestionTypeSelActivity.class);
				// Request code 0 is what onActivityResult matches to read back the chosen type.
				startActivityForResult(intent, 0);
			}
		});
		timeHappenLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showDatePicker(timeHappenText,timeHappenText);
			}
		});
		picImageView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The picker and popup are created on the first tap and reused afterwards, and the
				// popup is given the picker's click listener.
				if (imagePicker == null) {
					imagePicker = new PicturePicker(activity);
				}
				if (imagePickPopup == null) {
					imagePickPopup = new PicturePopupWindow(activity,imagePicker.clickListener);
				}
				imagePicker.setPopup(imagePickPopup);
				imagePickPopup.showAtLocation((View) activity.findViewById(R.id.ll_main),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);			
			}
		});
		submitButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// With a picture, posting waits for uploadHandler. Without one, topicImg carries
				// whatever topicImageUrl holds: empty, or the URL from an earlier successful
				// upload.
				if (hasImage){
					UploadTaskUtil.uploadPic(imagePicker.photoPath, uploadHandler, context);
				} else {
					submitFeedback();
				}
			
			}
		});
		contentEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				// Recomputed after every edit, shown as InputUtil's length over 200; for example
				// 37 characters shows "37/200".
				wordCountText.setText(InputUtil.getTextLength(context, contentEditText)+"/200");
				
			}
		});
		
	}
	private void postFeedback(){
		AsyncHttpClient params = new AsyncHttpClient();
		String str = contentEditText.getText().toString();
		String json = buildRequestJson(str);
		InitAsyncHttp.post(params, context, "/bbstopic/bussback" , json , new MyAsyncHttpResponseHandler(context,"/bbstopic/bussback",json){
			@Override
			public void onStart() {
				super.onStart();
				// The loading dialog is shown at request start. Success removes it with
				// dismissCurrent, and failure replaces it with a tip.
				loadingDialog3 = DialogManager.showLoading(context, "提交中...");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				isSubmitting = false;
				String recieveString = new String(responseBody);
				AppLogger.error(getClassName(), "submitInfoToServer:onSuccess = " + recieveString);
				ApiCallResult<Object> apiResult = ApiManagerUtil.getCommonApiResult(context, recieveString);
				// Only error code 0 closes the screen; any other code shows the failure tip and
				// keeps the entered data for a retry.
				if(apiResult.getErrorCode() == 0){
					DialogManager.dismissCurrent();
					DialogUtil.showToastWithDuration(context, "感谢您的反馈，我们将尽快处理。\n谢谢！");
					FeedbackActivity.this.finish();
				}else{
					DialogManager.showTipAndDismiss("提交失败");
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				isSubmitting = false;
				String failuereString = error.toString();
				AppLogger.error(getClassName(), "agreeVacButton:failuereString = " + failuereString);
				DialogManager.showTipAndDismiss("提交失败");
			}

			@Override
			public void onFinish() {
				if(loadingDialog3 != null){
					// Both conditions are needed: the dialog must have been shown, and neither
					// onSuccess nor onFailure may have cleared the flag.
					if(isSubmitting){
						AppLogger.error(getClassName(), "onFinish:" + DateUtil.formatNow("yyyy-MM-dd  HH:mm:ss"));
						DialogManager.showTipAndDismiss("预约无响应");	
					}
				}
			}
		});
	}
	/**
	 * 构建Json对象
	 *<br>传入的参数不参与构建，内容取自已保存的反馈内容
	 * @param content 客户端的内容
	 * @return jsonString
	 */
	private String buildRequestJson(String content){
		// If JSON building throws, this empty string is logged and posted as the body.
		String jsonString = "";
		try {
			JSONStringer jsStringer = new JSONStringer().object();  //创建JSONStringer
			// The int is turned into text, so type 3 is sent as "flag":"3".
			jsStringer.key("flag").value(""+questionType);
			jsStringer.key("contents").value(this.content);
			jsStringer.key("topicImg").value(topicImageUrl);
			jsStringer.key("abbrev").value(abbrev);
			jsonString = jsStringer.endObject().toString();
		} catch (JSONException e) {
			AppLogger.error(getClassName(), "initJson:json解析错误:" + e.toString());
		}
		AppLogger.error(getClassName(), "initJson:jsonString = " + jsonString);
		return jsonString;
	}
	/**
	 * Receives the upload result from UploadTaskUtil; only message code 1000 is handled, and its
	 * obj is the raw response string.
	 */
	private Handler uploadHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1000: {
					DialogManager.dismissCurrent();
					String jsonString = (String) msg.obj;
					AppLogger.info("FeedbackActivity", jsonString);
					if (TextTool.isNotEmpty(jsonString)) {
						ApiCallResult<Object> ret = ApiManagerUtil.getCommonApiResult(FeedbackActivity.this.context, jsonString);
						// An empty response or an unsuccessful result only dismisses the dialog,
						// and hasImage stays true so the next submit uploads again.
						if (ret.isSuccess()) {
							// 图片上传成功
							DialogManager.showTipAndDismiss(ret.getMsg());
							JSONObject json;
							try {
								json = new JSONObject(ret.getDataString());
								JSONArray files = json.getJSONArray("files");
								// Only the first entry is kept; for data
								// {"files":["a.jpg","b.jpg"]}, topicImageUrl becomes "a.jpg". A
								// missing array throws JSONException and leaves hasImage true.
								topicImageUrl = files.getString(0);
								FeedbackActivity.this.submitFeedback();
								// Cleared after posting starts, so a later submit skips the upload
								// and reuses the stored URL.
								hasImage = false;
							} catch (JSONException e) {
								e.printStackTrace();
								DialogUtil.showToastWithDuration(context, "提交失败");
							}
							// Runs after the try block whether or not parsing succeeded, putting
							// the picker's bitmap back into the view.
							picImageView.setImageBitmap(imagePicker.bitmap);
						} else {
							DialogManager.dismissCurrent();
						}
					} else {
						DialogManager.dismissCurrent();
					}
				}
		}
	}
};
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The picker gets the first chance at every result. When it accepts one, the
		// request-code-0 branch is not checked for that call.
		if (imagePicker !=null && imagePicker.onActivityResult(requestCode, resultCode, data, context)) {
			try {
				// The bitmap already on screen is recycled only when an earlier pick set hasImage.
				// Any exception here, such as a drawable that is not a BitmapDrawable, is printed
				// and ignored.
				if (hasImage){
					BitmapDrawable bd = (BitmapDrawable)picImageView.getDrawable();
					bd.getBitmap().recycle();
				}
			} catch (Exception e){
				e.printStackTrace();
			}
			picImageView.setImageBitmap(imagePicker.bitmap);
			hasImage = true;
		}else if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
			String name = data.getStringExtra("name");
			questionType = data.getIntExtra("position", 0);
			questionTypeText.setText(name);
		}
	}

}
