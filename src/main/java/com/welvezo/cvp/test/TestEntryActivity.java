package com.welvezo.cvp.test;

import cz.msebera.android.httpclient.Header;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.welvezo.cvp.HomeActivity;
import com.welvezo.cvp.R;
import com.welvezo.cvp.activity.forum.ForumActivity;
import com.welvezo.cvp.entity.ApiCallResult;
import com.welvezo.cvp.manager.ApiManagerUtil;
import com.welvezo.cvp.util.AppLogger;
import com.welvezo.cvp.util.Md5Digest;
import com.welvezo.cvp.util.TextTool;
import com.welvezo.cvp.util.asynchttp.InitAsyncHttp;
import com.welvezo.cvp.util.asynchttp.MyAsyncHttpResponseHandler;
import com.welvezo.cvp.util.asynchttp.UploadTaskUtil;
import com.welvezo.cvp.util.cache.DiskCache;
import com.welvezo.cvp.widget.DialogManager;
import com.welvezo.cvp.widget.DialogUtil;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 检查能否正常上传、注册，或者长时间运行
 */
public class TestEntryActivity extends Activity implements View.OnClickListener {
	private static final String TAG = "TestEntryActivity";
	private Button registerButton, uploadButton, thirdButton, exitButton;
	private Context context;
	private String checkCode;
	private Thread thread = null;
	private int uploadCount = 0;
	/**
	 * Posted as the body of every test topic, so each publish carries a long multi-line Chinese
	 * text.
	 */
	private String storyText = "第一集\n今天我到建行ATM取钱，前面有一对夫妻。老婆对老公说：“我要输密码哒，你站开些”，老公真退到一边去了。我心想，个娘们蛮厉害呗，说明女人管账啊！只听到滴滴三声过后，转身对老公说：“好了，我输完了，该你输后面三位了”！哎呦，我操，真开眼，原来是互相制约互相监督啊～～高！\n第二集\n老公先按了3次退格键，然后输入了6位密码～～我整个人都呆了，高手啊，真是魔高一丈！\n第三集\n老公把钱交给老婆后，只见那女的抓起一砣钱往男的脸上打＂你搞明堂啊，搞明堂呗！按键音响9下，别人6位你9位数，注意你好久了！＂\n第四集\n男的很茫然，女的继续发飙，＂老娘上次输520，这次输748，你都能把钱取出来，牛逼啊你！密码是啥，不说把你废了！＂男的战战兢兢吐出六个数字＂438438＂\n第五集\n接着女的去买了只狗，没事干就拿着人民币让狗闻。老公感觉很奇怪，就问：“老婆，你这是干嘛，让狗去给你大马路上捡钱？”老婆神秘一笑：“以后你就知道了！”\n几星期后，老公的私房钱不见了！\n不说了，说多了都是泪。\n";
	private List<String> imagePaths = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_activity);
		registerButton = (Button) findViewById(R.id.btn1);
		uploadButton = (Button) findViewById(R.id.btn2);
		thirdButton = (Button) findViewById(R.id.btn3);
		exitButton = (Button) findViewById(R.id.btn4);
		registerButton.setOnClickListener(this);
		uploadButton.setOnClickListener(this);
		thirdButton.setOnClickListener(this);
		exitButton.setOnClickListener(this);
		context = this;
		loopCount = 0;
		// Each of the nine entries holds the same text read from the file. An entry is "" if
		// reading fails.
		for (int i = 0; i < 9; i++) {
			imagePaths.add(readTestFile());
		}
	}

	private String readTestFile() {
		String res = "";
		try {
			FileInputStream fin = new FileInputStream("/sdcard/test/file.txt");

			// available() is taken as the whole file length, so the file is read in a single call.
			int length = fin.available();

			byte[] buffer = new byte[length];
			fin.read(buffer);

			res = new String(buffer, "UTF-8");

			fin.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Any exception leaves res as "", so callers never receive null.
		return res;
	}

	private static long phoneNumber = 10001001910L;
	/**
	 * Shared by both the register loop and the upload loop. Starting one loop while the other runs
	 * resets the count for both.
	 */
	private static int loopCount = 0;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Each case re-posts its own message instead of looping directly. This way every round
			// runs as a separate main-thread message, and the UI stays responsive between rounds.
			switch (msg.what) {
			case 1:
				requestIdentifyingCodes();
				break;
			case 2:
				uploadPictures();
				break;
			// Each message here carries the upload result as a String in obj. uploadCount rises
			// for every message, even empty or failed ones, so titles number responses rather than
			// successes.
			case 1000:
				uploadCount++;
				String result = (String) msg.obj;
				DialogManager.dismissCurrent();
				if (TextTool.isNotEmpty(result)) {
					// 普通请求结果处理
					ApiCallResult<Object> apiResult = ApiManagerUtil
							.getCommonApiResult(context, result);
					if (apiResult.isSuccess()) {
						try {
							String storyContent = storyText;
							List<String> smallPicUrlDataList = new ArrayList<String>();
							// Example: the third result publishes a topic titled "测试3".
							String _topic = "测试" + uploadCount;

							JSONObject obj = new JSONObject(
									apiResult.getDataString());
							// Each element of "files" is passed on unchanged as a picture URL for
							// the topic.
							JSONArray jsonArray = obj.getJSONArray("files");

							for (int i = 0; i < jsonArray.length(); i++) {
								String data = jsonArray.getString(i);
								smallPicUrlDataList.add(data);
							}
							publishTopic(smallPicUrlDataList, storyContent,
									_topic);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						AppLogger.info(TAG, "上传图片成功");
						DialogUtil.showToast(context, "上传图片成功", Toast.LENGTH_SHORT);
					} else {
						AppLogger.info(TAG, "上传图片失败");
						DialogUtil.showToast(context, "上传图片失败",
								Toast.LENGTH_SHORT);
					}
				}
				break;
			default:
				break;
			}
		}
	};

	private void publishTopic(List<String> smallPicUrlDataList,
			String storyContent, String _topic) {
		com.loopj.android.http.AsyncHttpClient param = new com.loopj.android.http.AsyncHttpClient();
		JSONObject jsonObject = buildTopicJson(smallPicUrlDataList,
				storyContent, _topic);
		String json = jsonObject.toString();
		InitAsyncHttp.post(param, context,
				"/bbstopic/publish",
				json, new MyAsyncHttpResponseHandler(context,
						"/bbstopic/publish", json) {
					@Override
					public void onStart() {
						AppLogger.info(TAG, "话题发布onStart()");
						DialogUtil.showToast(context, "话题发布onStart()",
								Toast.LENGTH_SHORT);
					}

					@Override
					public void onFinish() {
						super.onFinish();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						AppLogger.info(TAG, "话题发布Success"
								+ new String(responseBody));
						String result = new String(responseBody);
						if (TextTool.isNotEmpty(result)) {
							// 普通请求结果处理
							ApiCallResult<Object> apiResult = ApiManagerUtil
									.getCommonApiResult(context, result);
							if (apiResult.isSuccess()) {
								AppLogger.info(TAG, "话题发布成功");
								DialogUtil.showToast(context, "话题发布成功",
										Toast.LENGTH_SHORT);
							} else {
								AppLogger.info(TAG, "话题发布失败");
								DialogUtil.showToast(context, "话题发布失败",
										Toast.LENGTH_SHORT);
							}
						}
					}
				});
	}

	private JSONObject buildTopicJson(List<String> smallPicUrlDataList,
			String talkContent, String topic) {
		JSONObject jsonObject = new JSONObject();
		JSONArray jsonArray = null;
		try {
			jsonObject.put("systemType", "2");
			jsonObject.put("topic", "topic");
			jsonObject.put("contents", talkContent);
			jsonObject.put("abbrev", "");
			jsonObject.put("title", topic);
			jsonObject.put("topicType", ForumActivity.flagFilters[0]);
			// Without pictures, media is sent as an empty string rather than an empty array.
			if (smallPicUrlDataList.size() == 0) {
				jsonObject.put("media", "");
			} else {
				jsonArray = new JSONArray();
				for (String picUrl : smallPicUrlDataList) {
					JSONObject obj = new JSONObject();
					obj.put("type", "photo");
					obj.put("url_large", picUrl);
					jsonArray.put(obj);
				}
				// Media is stored as a JSON-encoded string, not as a nested array. For one picture
				// it becomes "[{\"type\":\"photo\",\"url_large\":\"...\"}]".
				jsonObject.put("media", jsonArray.toString());
			}
		} catch (Exception e) {
		}
		return jsonObject;
	}

	/**
	 * Each call sends 10 code requests for consecutive numbers, then re-posts message 1 until
	 * loopCount reaches 30. A click starting from 0 gives 30 rounds × 10 = 300 requests, beginning
	 * at the current phoneNumber.
	 */
	private void requestIdentifyingCodes() {
		for (int i = 0; i < 10; i++) {
			requestIdentifyingCode(phoneNumber + "");
			// phoneNumber is static and never reset, so a second run continues after the last
			// number used.
			phoneNumber++;
		}

		loopCount++;
		if (loopCount < 30) {
			Message msg = handler.obtainMessage();
			msg.what = 1;
			handler.sendMessage(msg);
		}
	}

	/**
	 * Each round starts 2 uploads of all nine entries and re-posts message 2 until loopCount
	 * reaches 40. From 0 that is 40 × 2 = 80 uploads.
	 */
	private void uploadPictures() {
		for (int i = 0; i < 2; i++) {
			UploadTaskUtil.uploadPic(imagePaths, handler, context);
			// This also advances phoneNumber, so register runs after an upload run start at a
			// higher number.
			phoneNumber++;
		}
		loopCount++;
		if (loopCount < 40) {
			Message msg = handler.obtainMessage();
			msg.what = 2;
			handler.sendMessage(msg);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn1:
			// Both loops are reset to 0 before starting. A click while a loop is running restarts
			// the shared count and extends that loop.
			loopCount = 0;
			requestIdentifyingCodes();
			break;
		case R.id.btn2:
			loopCount = 0;
			uploadPictures();
			break;
		case R.id.btn4:
			// The disk cache is cleared before going back to HomeActivity and finishing this
			// screen.
			new DiskCache(context).clear();
			Intent intent = new Intent(context, HomeActivity.class);
			context.startActivity(intent);
			((Activity) context).finish();
			break;
		default:
			break;

		}
	}

	private void requestIdentifyingCode(final String mobile) {
		com.loopj.android.http.AsyncHttpClient param = new com.loopj.android.http.AsyncHttpClient();
		Map<String, String> map = new HashMap<String, String>();
		map.put("mobile", mobile);
		com.google.gson.Gson gson = new com.google.gson.Gson();
		String json = gson.toJson(map);
		InitAsyncHttp.post(param, context, "/register/mobile/register/identifyingCode",
				json, new MyAsyncHttpResponseHandler(context,
						"/register/mobile/register/identifyingCode", json) {
					@Override
					public void onStart() {
						AppLogger.error(TAG, mobile + "onStart() 获取验证码");
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						AppLogger.info(TAG, mobile + "onSuccess() 获取验证码"
								+ new String(responseBody));
						String result = new String(responseBody);
						if (TextTool.isNotEmpty(result)) {
							ApiCallResult<Object> objectResult = ApiManagerUtil
									.getCommonApiResult(context, result);
							// The current dialog is dismissed as soon as a non-empty reply
							// arrives, whether or not the request succeeded.
							DialogManager.dismissCurrent();
							if (objectResult.isSuccess()) {
								try {
									JSONObject jsonObj = new JSONObject(
											objectResult.getDataString());
									checkCode = jsonObj.getString("checkCode");
									AppLogger.info(TAG, mobile + "验证码:"
											+ checkCode);
									// The code returned by the server is used straight away to
									// register the same number.
									registerUser(checkCode, mobile);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							} else {
								AppLogger
										.info(TAG, mobile + "验证码失败"
												+ objectResult.getMsg());
							}
						}
					}
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						super.onFailure(statusCode, headers, responseBody, error);
					}
				});
	}

	private void registerUser(final String identifyingCode, final String mobile) {
		Md5Digest md5Digest = new Md5Digest();
		// Every test account gets the digest of the same fixed password.
		String password = md5Digest.digest("123456");
		// 开始注册
		Map<String, String> map = new HashMap<String, String>();
		map.put("mobile", mobile);
		map.put("type", "android");
		map.put("identifyingCode", identifyingCode);
		// The same value is sent under both identifyingCode and code.
		map.put("code", identifyingCode);
		map.put("password", password);
		com.google.gson.Gson gson = new com.google.gson.Gson();
		String json = gson.toJson(map);
		com.loopj.android.http.AsyncHttpClient param = new com.loopj.android.http.AsyncHttpClient();
		InitAsyncHttp.post(param, context, "/register/mobile/register/user", json,
				new MyAsyncHttpResponseHandler(context,
						"/register/mobile/register/user", json) {
					@Override
					public void onStart() {
						AppLogger.info(TAG, mobile + "注册 onStart()");
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						AppLogger.info(TAG, mobile + "注册 onSuccess():"
								+ new String(responseBody));
						String result = new String(responseBody);
						if (TextTool.isNotEmpty(result)) {
							ApiCallResult<Object> objectResult = ApiManagerUtil
									.getCommonApiResult(context, result);
							if (objectResult.isSuccess()) {
								AppLogger.error(TAG, mobile + "注册成功");
							} else {
								AppLogger.error(TAG,
										mobile + "注册失败:" + objectResult.getMsg());
							}
						}
					}
				});
	}

	@Override
	protected void onResume() {
		AppLogger.info("pathtest", "onResume:" + TestEntryActivity.this.toString());
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		AppLogger.info("pathtest", "onDestroy:" + TestEntryActivity.this.toString());
		if (thread != null && thread.isAlive()) {
			thread.stop();
		}
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		AppLogger.info("pathtest", "onStop:" + TestEntryActivity.this.toString());
		super.onStop();
	}

	@Override
	protected void onPause() {
		AppLogger.info("pathtest", "onPause:" + TestEntryActivity.this.toString());
		super.onPause();
	}
}
