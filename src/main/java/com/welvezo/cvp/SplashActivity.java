/*
 * Runs the launch screen. On create it posts the current build and version to the parameter
 * endpoint and stores what comes back; the handler then compares the stored remote version code
 * with the local one. If the remote one is higher, a dialog offers to download the package to
 * external storage, check its signatures against the installed app and pass it to the system
 * installer. Otherwise, or after a failed or declined update, an init task copies the bundled
 * database and shows an in-window launch image with a countdown, then routes to home when a stored
 * token exists and to login when none does. The update flag and URL are static fields shared by
 * the handler and the static dialog code.
 */
package com.welvezo.cvp;

import cz.msebera.android.httpclient.Header;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welvezo.cvp.activity.login.AssociateBabyActivity;
import com.welvezo.cvp.activity.login.LoginActivity;
import com.welvezo.cvp.config.FileDownloader;
import com.welvezo.cvp.entity.ApiCallResult;
import com.welvezo.cvp.entity.AppValue;
import com.welvezo.cvp.entity.ParamGoodNews;
import com.welvezo.cvp.entity.User;
import com.welvezo.cvp.manager.AppValueUtil;
import com.welvezo.cvp.manager.ApiManagerUtil;
import com.welvezo.cvp.message.MessageUtil;
import com.welvezo.cvp.push.PushBindHelper;
import com.welvezo.cvp.util.CvpPreferences;
import com.welvezo.cvp.util.VaccinePreferences;
import com.welvezo.cvp.util.TextTool;
import com.welvezo.cvp.util.DateUtil;
import com.welvezo.cvp.util.DensityUtil;
import com.welvezo.cvp.util.AppUtil;
import com.welvezo.cvp.util.DatabaseCopyHelper;
import com.welvezo.cvp.util.cache.BitmapLoader;
import com.welvezo.cvp.util.cache.DiskCache;
import com.welvezo.cvp.util.asynchttp.InitAsyncHttp;
import com.welvezo.cvp.util.asynchttp.MyAsyncHttpResponseHandler;
import com.welvezo.cvp.util.AppLogger;
import com.welvezo.cvp.util.ScreenUtil;
import com.welvezo.cvp.util.PrefsUtil;
import com.welvezo.cvp.widget.DialogUtil;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 启动页
 */
public class SplashActivity extends Activity {
	private ImageView splashImage;
	private TextView splashText;
	private Context context;

	/**
	 * Holds the installed versionCode as a decimal string. onCreate sets it before the fetch
	 * starts, and the handler reads it when message 0 arrives.
	 */
	private String localVersion;
	private String remoteVersion;
	private ProgressDialog progressDialog;

	private static String lastVersion;

	/**
	 * Built with the no-argument constructor, so it handles messages on the thread that created
	 * the activity, the UI thread. Message 0 comes from fetchAppValue's onFinish, 1 from a failed
	 * download and 2 from a declined update or missing storage. Every path ends in either the
	 * update dialog or startInitTask.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (msg.what == 0) {
				// 查询完成，检查是否需要更新

				AppValue value = AppValueUtil.getQlAppVersion(context);

				// Null when no version parameter has been stored, for example when the request
				// failed and nothing was saved before, so the update check is skipped.
				if (value == null) {
					startInitTask();
				} else {
					remoteVersion = value.getParamValue();

					// If the description is not valid JSON, forceUpdate and updateUrl keep their
					// earlier static values.
					try {
						JSONObject jsonData = new JSONObject(
								value.getParamMdesc());
						forceUpdate = jsonData.optBoolean("forceupdate", false);
						updateUrl = jsonData.optString("update_url");
						if (!updateUrl.startsWith("http:")
								&& !updateUrl.startsWith("https:")) {
							updateUrl = "http://" + updateUrl;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

					// Returns false for versions that are not numeric, so start-up goes on into
					// init.
					boolean isUpdate = isNeedUpdate(context, localVersion,
							remoteVersion);
					if (isUpdate) {
						AppLogger.info("Test", "弹出来升级对话框");
						showUpdateDialog(context, progressDialog, handler);
					} else {
						// forceUpdate is static and outlives this activity. Clearing it here keeps
						// a force flag from this response out of any later dialog in the same
						// process.
						forceUpdate = false;
						startInitTask();
					}
				}
			} else {
				// Only a failed download (1) shows the toast; a declined update (2) goes straight
				// into init.
				if (msg.what == 1) {
					DialogUtil.showToastWithDuration(getApplicationContext(),
							"版本更新失败");
				}

				// 进入主程序
				startInitTask();
			}
		}
	};

	// 下载进度对话框
	public static ProgressDialog createProgressDialog(Context context) {
		// Cancelable, so the back key cancels the dialog. That fires the cancel listener set in
		// showUpdateDialog, which interrupts the download thread. The number format labels the two
		// progress values in kb.
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setProgressNumberFormat("%1dkb / %2dkb");
		dialog.setMessage("正在下载...");
		return dialog;
	}

	/**
	 * A token counts only if it is non-null and non-empty; otherwise login opens. Both logged-in
	 * branches reach goHome. When no baby is bound, the stored lastVersionLocal is compared with
	 * "18" as text: "17" gives a negative result, so the system message upload starts, and "18"
	 * gives 0, so it is skipped. The upload runs asynchronously and goHome does not wait for it.
	 * Its success callback stores the current version code for the next launch's comparison.
	 */
	public static void routeStart(final Context context) {
		User user = PrefsUtil.getUser(context);
		final boolean hasToken = user != null && user.getToken() != null
				&& !user.getToken().isEmpty();

		if (hasToken) {
			if (!AssociateBabyActivity.hasBoundBaby(context)) {
				// 更新本地app 版本号
				lastVersion = PrefsUtil.getString(context, "lastVersionLocal");
				int result = lastVersion.compareTo("18");
				AppLogger.info("Test", "lastVersionLocal:" + lastVersion
						+ " result:" + result);

				if (result < 0) {
					MessageUtil
							.uploadMsgSys(
									context,
									new MessageUtil.AfterSuceessListener() {
										@Override
										public void afterSuceessDo() {
											PrefsUtil.putString(context,
													"lastVersionLocal",
													getVersionCode(context));
										}
									}, false);
				}
				goHome(context);
			} else {
				goHome(context);
			}

		} else {
			openLogin(context);
		}

	}

	/**
	 * Casts the context to Activity and finishes it, so callers must pass an Activity, and back
	 * from home does not return here. The disk cache is cleared before home starts.
	 */
	public static void goHome(Context context) {
		new DiskCache(context).clear();
		context.startActivity(new Intent(context, HomeActivity.class));
		((Activity) context).finish();
	}

	/**
	 * Same as goHome, but also passes the link under the "url" extra.
	 */
	public static void openHomeWithUrl(Context context, String url) {
		new DiskCache(context).clear();

		Intent intent = new Intent(context, HomeActivity.class);
		intent.putExtra("url", url);
		context.startActivity(intent);

		((Activity) context).finish();
	}

	public static void openLogin(Context context) {
		context.startActivity(new Intent(context, LoginActivity.class));
		((Activity) context).finish();
	}

	/**
	 * Default values, used until the handler parses the update parameter. Both are static, so the
	 * dialog's click handlers read whatever the handler last wrote.
	 */
	private static String updateUrl = "http://www.app-update.example/app/HappyVacc.apk";
	private static Boolean forceUpdate = false;

	/**
	 * The dialog cannot be cancelled, so one of the two buttons must be pressed. popBtnCancel is
	 * bound to the view with id pop_window_confirm and popBtnConfirm to pop_window_cancel; the
	 * text and listeners set below decide what each does.
	 */
	public static void showUpdateDialog(final Context context,
			final ProgressDialog progressDialog, final Handler handler) {
		final Dialog updateDialog = new Dialog(context, R.style.MyDialog);
		updateDialog.setCancelable(false);

		View contentView = View.inflate(context,
				R.layout.pop_forum_chats_del_group, null);

		TextView popHint = (TextView) contentView
				.findViewById(R.id.pop_window_hint);
		final Button popBtnCancel = (Button) contentView
				.findViewById(R.id.pop_window_confirm);
		final Button popBtnConfirm = (Button) contentView
				.findViewById(R.id.pop_window_cancel);
		EditText etHint = (EditText) contentView
				.findViewById(R.id.pop_window_hint_et);
		View vertical_line = contentView.findViewById(R.id.view_vertical_line);

		popHint.setVisibility(View.VISIBLE);
		popHint.setText("检测到最新版本，请及时更新！");
		popHint.setPadding(DensityUtil.dp2px(context, 20),
				DensityUtil.dp2px(context, 6), DensityUtil.dp2px(context, 20),
				DensityUtil.dp2px(context, 6));
		etHint.setVisibility(View.GONE);

		popHint.setTextSize(14f);
		popBtnCancel.setTextSize(14f);
		popBtnConfirm.setTextSize(14f);

		// The "later" button is hidden only when the update is forced and Wi-Fi is connected.
		// Without Wi-Fi it stays visible even for a forced update.
		if (forceUpdate && isNetworkConnected(context)) {
			popBtnCancel.setVisibility(View.GONE);
			vertical_line.setVisibility(View.GONE);

			popBtnConfirm.setBackgroundResource(R.drawable.list_view_item_selector_bottom);
		}

		popBtnCancel.setText("稍后再说");
		popBtnCancel.setTextColor(context.getResources().getColor(
				R.color.textNewGray));
		popBtnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				updateDialog.dismiss();

				// On a forced update, choosing "later" ends the process. Otherwise message 2 sends
				// the handler on into init.
				if (forceUpdate) {
					System.exit(0);
				} else {
					AppLogger.info("Test", "用户取消进入程序主界面");
					handler.sendEmptyMessage(2);
				}

			}
		});

		popBtnConfirm.setText("立即更新");
		popBtnConfirm.setTextColor(context.getResources().getColor(
				R.color.app_theme_green_color));
		popBtnConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppLogger.info("Test", "下载apk文件" + updateUrl);

				// The package is written to external storage, so a mounted card is required. The
				// download runs on its own thread to keep network I/O off the UI thread.
				if (Environment.getExternalStorageState()
						.equals(Environment.MEDIA_MOUNTED)) {
					Runnable r = new Runnable() {
						@Override
						public void run() {
							try {
								// Reads the static URL when the thread runs, not when the dialog
								// was built.
								String path = updateUrl;
								String filepath = Environment.getExternalStorageDirectory()
										+ "/HappyVacc.apk";

								AppLogger.info("Test", "path:" + path
										+ " filepath:" + filepath);
								// The file name is fixed, so a later download overwrites the
								// earlier file. The progress dialog is handed to the downloader.
								File file = FileDownloader.downloadFile(path,
										filepath, progressDialog);
								AppLogger.info("Test", "下载成功");
								progressDialog.dismiss();

								// installApk throws SecurityException on a signature mismatch. The
								// catch below turns that, like any download error, into message 1.
								installApk(file, context);
							} catch (Exception e) {
								AppLogger.info("Test", "Exception:"
										+ e.getMessage());
								e.printStackTrace();
								if (progressDialog != null
										&& progressDialog.isShowing())
									progressDialog.dismiss();
								// Sent through the handler so that the toast and init run on the
								// UI thread.
								handler.sendEmptyMessage(1);
							}

						}
					};
					// Shown before the thread starts, so the dialog is up from the first progress
					// update.
					progressDialog.show();
					final Thread thread = new Thread(r);
					progressDialog
							.setOnCancelListener(new DialogInterface.OnCancelListener() {

								@Override
								public void onCancel(DialogInterface dialog) {
									// Cancelling only interrupts the thread. Whether the transfer
									// halts depends on how FileDownloader responds to an
									// interrupt.
									thread.interrupt();
								}
							});
					thread.start();
				} else {
					DialogUtil.showToast(context.getApplicationContext(),
							"sd卡不可用", Toast.LENGTH_LONG);
					// Without storage the app continues into init, even when the update is forced.
					handler.sendEmptyMessage(2);
				}

				// Dismissed in both branches, after the download thread or the fallback message
				// has been started.
				updateDialog.dismiss();
			}
		});
		updateDialog.setContentView(contentView);
		int screenWidth = DensityUtil.dp2px(context, 30);
		AppUtil.setDialogWidth(context, updateDialog, screenWidth);
		updateDialog.show();
	}

	/**
	 * Parses both strings as ints and returns true only when remote is strictly greater: local
	 * "42" and remote "43" give true, while "43" and "43" give false. A null or non-numeric value,
	 * such as the fallback text from getVersionCode, throws. The exception is caught here, a toast
	 * is shown and the result is false.
	 */
	public static boolean isNeedUpdate(Context context, String localVersion,
			String remoteVersion) {
		boolean isNeedUpdate = false;
		try {

			int local = new Integer(localVersion).intValue();
			int remote = new Integer(remoteVersion).intValue();

			if (remote > local) { // 当前版本 < 新的版本
				AppLogger.info("Test", "版本不同,需要升级");
				isNeedUpdate = true;
			} else {// 版本相同,无需升级
				AppLogger.info("Test", "版本相同,无需升级, 进入主界面");
				isNeedUpdate = false;

			}
		} catch (Exception e) {
			e.printStackTrace();
			DialogUtil.showToastWithDuration(context, "获取更新信息异常");
			AppLogger.info("Test", "获取更新信息异常, 进入主界面");
		}

		return isNeedUpdate;
	}

	/**
	 * Returns versionCode as decimal text. This is sent as "build" and compared in isNeedUpdate.
	 * On failure it returns a fixed non-numeric text, which isNeedUpdate treats as a parse error.
	 */
	public static String getVersionCode(Context context) {
		String code;
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo packinfo = pm
					.getPackageInfo(context.getPackageName(), 0);
			code = packinfo.versionCode + "";
		} catch (Exception e) {
			e.printStackTrace();
			code = "版本号未知";
		}

		return code;
	}

	public static String getVersionNameWithBuild(Context context) {
		String versionName;
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo packinfo = pm
					.getPackageInfo(context.getPackageName(), 0);

			// For example, name "2.1.0" and code 43 give "2.1.0 (Build 43)".
			versionName = packinfo.versionName + " (Build "
					+ packinfo.versionCode + ")";
		} catch (Exception e) {
			e.printStackTrace();
			versionName = "版本号未知";
		}

		return versionName;
	}

	public static String getVersionName(Context context) {
		String versionName;
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo packinfo = pm
					.getPackageInfo(context.getPackageName(), 0);

			versionName = packinfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
			versionName = "版本号未知";
		}

		return versionName;
	}

	/**
	 * Returns false when the archive cannot be read, has no signatures, or declares a package name
	 * other than this app's. Otherwise the archive's signatures and the installed app's signatures
	 * are compared as sets, ignoring order and duplicates. The result is true only when the two
	 * sets are equal.
	 */
	private static boolean hasSameSignature(File file, Context context) {
		PackageManager pm = context.getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(),
				PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null
				|| archive.signatures.length == 0
				|| !context.getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(context.getPackageName(),
					PackageManager.GET_SIGNATURES);
			return installed.signatures != null
					&& new HashSet<Signature>(Arrays.asList(archive.signatures))
							.equals(new HashSet<Signature>(Arrays
									.asList(installed.signatures)));
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	private static void installApk(File file, Context context) {
		// The check runs before anything is cleared, so a rejected file leaves preferences intact.
		// The file is deleted and the exception reaches the download thread's catch.
		if (!hasSameSignature(file, context)) {
			file.delete();
			throw new SecurityException("APK signature does not match installed app");
		}

		// Both preference stores are wiped before the installer is launched.
		PrefsUtil.clear(context);
		CvpPreferences.clearPreferences(context);

		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		context.startActivity(intent);

		// Ends this process right after the installer activity has been requested.
		System.exit(0);
	}

	/**
	 * Sends build and version always. staffId is added when a user is stored, and userId when that
	 * user has at least one baby; userId is taken from the stored curBaby index, which defaults to
	 * 0. The map is serialised to JSON with Gson.
	 */
	public static void fetchAppValue(final Context context,
			final Handler handler) {
		User user = PrefsUtil.getUser(context);
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("build", getVersionCode(context));
		args.put("version", getVersionName(context));
		if (user != null) {
			args.put("staffId", user.getUserInfo().getId());

			int curBaby = PrefsUtil.getInt(context, "curBaby", 0);
			if (user.getBaby() != null && user.getBaby().size() > 0) {
				args.put("userId", user.getBaby().get(curBaby).getId());
			}
		}

		String json = new Gson().toJson(args);

		AsyncHttpClient param = new AsyncHttpClient();

		InitAsyncHttp.post(param, context, "/sysParam/queryAppValue", json,
				new MyAsyncHttpResponseHandler(context,
						"/sysParam/queryAppValue", json, false) {
					@Override
					public void onStart() {
						// called before request is started
						AppLogger.info("Test", "post is Starting");
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						AppLogger.info("Test", "Success getAppValue"
								+ new String(responseBody));
						String responseStr = new String(responseBody);
						// Only a non-empty body is parsed. The "data" string inside the result's
						// data is handed to saveAppValues. A missing key throws JSONException,
						// which is caught, so nothing is stored.
						if (TextTool.isNotEmpty(responseStr)) {
							ApiCallResult<Object> apiResult = ApiManagerUtil
									.getCommonApiResult(context, responseStr);
							if (apiResult.isSuccess()) {
								String result;

								try {
									JSONObject obj = new JSONObject(apiResult
											.getDataString());
									result = obj.getString("data");
									AppLogger.info("Test", "result:" + result);

									// 保存更新APP
									CvpPreferences.putString(context,
											"AppValue", "saved in database");

									AppValueUtil.saveAppValues(result, context);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					}

					@Override
					public void onFinish() {
						// The HTTP library calls onFinish after success or failure, so the handler
						// gets message 0 once per request either way. It then checks whatever
						// parameters are stored.
						handler.sendEmptyMessage(0);
					}
				});

	}

	// 选出推送服务优先级最高的包名
	private static String getHighPriorityPackage(Context context) {
		// Lists the services that answer the push-service action. For each exported one, it opens
		// that package's "<package>.push_sync" preferences and keeps the package with the largest
		// "priority2". The starting value 0 and the >= test for the own package let this app win
		// ties. For example, another package at 5 and this app at 5 give this app. Another package
		// at 0 never wins.
		String highestPriorityPkg = "";
		AppLogger.error("PriorityPackage", "PushManager.getHighPriorityPackage");
		Intent serviceIntent = new Intent(
				"com.baidu.android.pushservice.action.PUSH_SERVICE");
		List<ResolveInfo> serviceInfos = context.getPackageManager()
				.queryIntentServices(serviceIntent, 0);
		String myPkg = context.getPackageName();
		long priority = 0L;
		for (ResolveInfo serviceInfo : serviceInfos) {
			if (serviceInfo.serviceInfo.exported) {
				String pkg = serviceInfo.serviceInfo.packageName;
				if (serviceInfo.serviceInfo.exported) {
					String prefsFile = pkg + ".push_sync";
					Context pkgContext;
					try {
						pkgContext = context.createPackageContext(pkg,
								Context.CONTEXT_IGNORE_SECURITY);
					} catch (PackageManager.NameNotFoundException e) {
						// A package whose context cannot be created is skipped.
						continue;
					}
					SharedPreferences prefs = pkgContext
							.getSharedPreferences(prefsFile, 0);
					long p = prefs.getLong("priority2", 0);
					if ((p > priority)
							|| (myPkg.equals(pkg) && (p >= priority))) {
						priority = p;
						highestPriorityPkg = pkg;
					}
					AppLogger.error("PriorityPackage", "pkg--" + pkg + ", priority="
							+ p);
				}
			}
		}

		return highestPriorityPkg;
	}

	/**
	 * Checks only the Wi-Fi network. It returns true only when that network info exists and
	 * reports connected, so mobile data alone gives false.
	 */
	public static boolean isNetworkConnected(Context mContext) {
		ConnectivityManager connectivityManager = (ConnectivityManager) mContext
				.getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo mWiFiNetworkInfo = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		if (mWiFiNetworkInfo != null && mWiFiNetworkInfo.isConnected()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Built once in setupSkipAndCountDown and started in showAd. It is cancelled on skip, on an ad
	 * tap and in onDestroy, so routeStart does not also run from onFinish.
	 */
	CountDownTimer countDownTimer;

	private ImageView adImage;
	private TextView skipText, countText;
	private LinearLayout skipLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_splash);

		adImage = (ImageView) findViewById(R.id.iv_splash);
		skipText = (TextView) findViewById(R.id.tv_skip);
		countText = (TextView) findViewById(R.id.tv_num);
		skipLayout = (LinearLayout) findViewById(R.id.ll_skip);

		// Translucent status and navigation bars let the splash layout draw behind the system
		// bars.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

		getHighPriorityPackage(this);

		VaccinePreferences.setVacInfoFlag(context, -1);

		initViews();

		// Must be set before fetchAppValue, because the handler reads it when the request
		// finishes.
		localVersion = getVersionCode(this);

		AppLogger.info("Test", "versionLocal:" + localVersion);

		// Created before the fetch, so it exists when the handler passes it to showUpdateDialog.
		progressDialog = createProgressDialog(this);

		// 提示更新
		fetchAppValue(context, handler);

		NotificationManager nm = (NotificationManager) context
				.getSystemService(NOTIFICATION_SERVICE);

		// 屏幕数据
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		AppLogger.info("ScreenData", "width" + displayMetrics.widthPixels
				+ " height" + displayMetrics.heightPixels + " density"
				+ displayMetrics.density + " densityDpi"
				+ displayMetrics.densityDpi);
		// Uses the application context, so the push start is not tied to this activity's lifetime.
		PushBindHelper.startPush(getApplicationContext());

	}

	private void initViews() {
		ScreenUtil.getScreenHeight(context);

		splashImage = (ImageView) findViewById(R.id.iv_splash);
		splashText = (TextView) findViewById(R.id.tv_splash);
	}

	/**
	 * Reads the stored launch images and keeps the enabled ones whose JSON parses and whose start
	 * and end times enclose the current time, both ends included. Times are compared as text,
	 * which matches time order only when all three share the same zero-padded, year-first layout.
	 * An entry that fails to parse or compare is skipped silently. The rest are sorted by
	 * ParamGoodNews's own ordering and the first is returned. The result is null when none
	 * qualify.
	 */
	private ParamGoodNews getPopGoodNews() {

		List<AppValue> appValues = AppValueUtil.getLaunchImages(this);

		if (appValues == null) {
			return null;
		} else {
			AppLogger.info("getPopGoodNewsx", "appValues:"
					+ appValues.toString());
		}

		ArrayList<ParamGoodNews> paramGoodNewses = new ArrayList<ParamGoodNews>();

		for (AppValue appValue : appValues) {
			AppLogger.info("getPopGoodNewsx", "appValue:" + appValue.toString());

			if (appValue.getIsstatus()) {
				try {
					String result = appValue.getParamMdesc();
					AppLogger.info("getPopGoodNewsx", "result11:" + result);

					Type type = new TypeToken<ParamGoodNews>() {
					}.getType();
					ParamGoodNews paramGoodNews = new Gson()
							.fromJson(result, type);

					AppLogger.info("getPopGoodNewsx",
							"start time1:" + paramGoodNews.getStart_time());

					String nowTime = DateUtil.getNowDateTime();
					AppLogger.info("getPopGoodNewsx", "cur time1:" + nowTime);

					AppLogger.info("getPopGoodNewsx",
							"end time1:" + paramGoodNews.getEnd_time());

					int i1 = nowTime.compareTo(paramGoodNews.getStart_time());

					int i2 = nowTime.compareTo(paramGoodNews.getEnd_time());

					AppLogger.info("getPopGoodNewsx", "i11:" + i1);

					AppLogger.info("getPopGoodNewsx", "i21:" + i2);

					if (i1 >= 0 && i2 <= 0) {
						paramGoodNewses.add(paramGoodNews);
					}
				} catch (Exception e) {
				}
			}
		}

		if (!paramGoodNewses.isEmpty()) {
			Collections.sort(paramGoodNewses);
			return paramGoodNewses.get(0);
		} else {
			return null;
		}
	}

	/**
	 * Strips an optional 0x and parses base 16 into a long, then narrows to int. "FF00FF00"
	 * becomes the ARGB value of opaque green, while six digits such as "00FF00" leave the alpha
	 * byte at 0. Null or non-hex input throws, and the caller catches it.
	 */
	private int parseHexColor(String hex) {
		if (hex.startsWith("0x") || hex.startsWith("0X")) {
			hex = hex.substring(2);
		}
		return (int) Long.parseLong(hex, 16);
	}

	/**
	 * Builds only once, because of the countDownTimer null check. The skip button appears only
	 * when skipping is allowed. Any colour error leaves its default look, but the click handler is
	 * still attached.
	 */
	private void setupSkipAndCountDown(ParamGoodNews paramGoodNews) {
		if (countDownTimer == null) {
			if (paramGoodNews.getAllow_skip()) {
				skipLayout.setVisibility(View.VISIBLE);
				try {
					int strokeWidth = DensityUtil.dp2px(context, 1);
					int corner = DensityUtil.dp2px(context, 40);
					int strokeColor = parseHexColor(paramGoodNews
							.getColorStroke());
					int fillColor = parseHexColor(paramGoodNews.getColorFill());
					int fontColor = parseHexColor(paramGoodNews.getColorFont());
					GradientDrawable gradient = new GradientDrawable();
					gradient.setColor(fillColor);
					gradient.setCornerRadius(corner);
					gradient.setStroke(strokeWidth, strokeColor);
					skipLayout.setBackgroundDrawable(gradient);
					skipText.setTextColor(fontColor);
					countText.setTextColor(fontColor);

				} catch (Exception e) {
				}

				skipLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (countDownTimer != null) {
							countDownTimer.cancel();
						}
						routeStart(context);
					}
				});
			}

			// Defaults to 3000 ms. A configured timeout adds one second: a timeout of 5 gives 6000
			// ms.
			long timeoutValue = 3 * 1000;
			if (paramGoodNews.getTimeout() != null
					&& paramGoodNews.getTimeout() != 0) {
				timeoutValue = ((paramGoodNews.getTimeout() + 1) * 1000L);
			}

			// This shows the millisecond total at first, and the first tick replaces it with
			// seconds.
			countText.setText(timeoutValue + " ");
			countDownTimer = new CountDownTimer(timeoutValue, 1000) {

				@Override
				public void onTick(long millisUntilFinished) {
					// Shows seconds modulo 60: 59999 ms shows 59, and 61000 ms shows 1.
					long time = millisUntilFinished / 1000;
					long minute = time / 60;
					long second = time - minute * 60;
					countText.setText(second + "");
				}

				@Override
				public void onFinish() {
					routeStart(context);
				}
			};
		}
	}

	/**
	 * doInBackground copies the bundled database when needed and sleeps 1.5 s, so the splash stays
	 * up for at least that long. Any exception is ignored. onPostExecute then runs on the UI
	 * thread and shows a launch image with a URL, or routes straight on.
	 */
	class InitTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {

			return initInBackground(params);
		}

		@Override
		protected void onPostExecute(Void result) {

			onInitFinished(result);
		}

		protected Void initInBackground(Void... params) {
			try {
				DatabaseCopyHelper.copyDatabaseIfNeeded(context,
						"examination.db");
				Thread.sleep(1500);
			} catch (Exception e) {

			}
			return null;
		}

		protected void onInitFinished(Void result) {
			super.onPostExecute(result);

			final ParamGoodNews paramGoodNews = getPopGoodNews();
			if (paramGoodNews != null && paramGoodNews.getUrl() != null
					&& !paramGoodNews.getUrl().isEmpty()) {
				showAdImage(paramGoodNews);

			} else {
				routeStart(context);
			}

		}

	}

	/**
	 * Each path out of the handler calls this, and each call runs a new task.
	 */
	protected void startInitTask() {
		new InitTask().execute();
	}

	@Override
	protected void onResume() {
		AppLogger.info("pathtest", "onResume:" + this.toString());
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		AppLogger.info("pathtest", "onDestroy:" + this.toString());
		// Cancelling here stops onFinish from routing after the activity is gone.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		AppLogger.info("pathtest", "onStop:" + this.toString());
		super.onStop();
	}

	@Override
	protected void onPause() {
		AppLogger.info("pathtest", "onPause:" + this.toString());
		super.onPause();
	}

	/**
	 * Created lazily on the first launch image.
	 */
	private BitmapLoader imageLoader;

	/**
	 * A cached bitmap is shown and the ad starts at once. The full-size load still runs and
	 * replaces the image when it arrives. Without a cached copy, the ad starts only when the load
	 * succeeds, and a failed load routes straight on. The cached check keeps showAd from running
	 * twice.
	 */
	private void showAdImage(final ParamGoodNews paramGoodNews) {
		String url = paramGoodNews.getUrl();

		if (imageLoader == null) {
			imageLoader = new BitmapLoader(SplashActivity.this);
		}
		AppLogger.info("user_i", "url=" + url);

		if (url != null && !url.isEmpty()) {
			final Bitmap cached = imageLoader.getCachedBitmap(url,
					SplashActivity.this);
			AppLogger.info("user_i", "bitmap=" + cached);

			if (cached != null) {
				adImage.setImageBitmap(cached);
				showAd(paramGoodNews);
			}

			imageLoader.loadFullSizeAsync(url, new BitmapLoader.BitmapCallback() {
				@Override
				public void onBitmapLoaded(Bitmap bitmap, String url) {
					if (bitmap != null) {
						AppLogger.info("user_i", "onImageLoaderListener bitmap="
								+ bitmap);
						adImage.setImageBitmap(bitmap);

						if (cached == null) {
							showAd(paramGoodNews);
						}
					} else if (cached == null) {
						routeStart(context);
					}
				}
			});
		}
	}

	private void showAd(final ParamGoodNews paramGoodNews) {
		// Builds the timer on first use, then starts it. This call must come first, because start
		// needs the timer to exist.
		setupSkipAndCountDown(paramGoodNews);
		countDownTimer.start();

		// The image is tappable only when a web or native link is non-empty. On a tap the web link
		// wins, and the timer is cancelled first so onFinish does not route again.
		if ((paramGoodNews.getWeb_link() != null && !paramGoodNews
				.getWeb_link().isEmpty())
				|| (paramGoodNews.getNative_link() != null && !paramGoodNews
						.getNative_link().isEmpty())) {
			adImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (countDownTimer != null) {
						countDownTimer.cancel();
					}
					if (paramGoodNews.getWeb_link() != null
							&& !paramGoodNews.getWeb_link().isEmpty()) {
						openHomeWithUrl(context, paramGoodNews.getWeb_link());
					} else {
						openHomeWithUrl(context,
								paramGoodNews.getNative_link());
					}
				}
			});
		}
	}
}
