/*
 * Shows one record's investigation form as a PDF. initViews reads the caller's extras ("from",
 * "name", "id"), sets up the title bar and posts the id as JSON to the download endpoint. On
 * success the response bytes are written to a file named after the name in external storage, and
 * that file is loaded into the PDF view. The share button later sends that same file through a
 * chooser. The back key and the title-bar back button both go through goBack, which opens the
 * query screen in attention-visit mode before finishing when the caller passed from 1.
 */
package com.welvezo.cvp.activity.iamdoctor.vaccinerate;

import cz.msebera.android.httpclient.Header;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import com.github.barteksc.pdfviewer.PDFView;
import com.google.gson.Gson;
import com.welvezo.cvp.BaseActivity;
import com.welvezo.cvp.R;
import com.welvezo.cvp.activity.iamdoctor.XiaXiangQueryActivity;
import com.welvezo.cvp.util.AppLogger;
import com.welvezo.cvp.util.TitleBarUtil;
import com.welvezo.cvp.util.asynchttp.InitAsyncHttp;
import com.welvezo.cvp.util.asynchttp.MyAsyncHttpResponseHandler;
import com.welvezo.cvp.widget.DialogManager;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class InvestorDetailActivity extends BaseActivity implements
		OnClickListener {
	/**
	 * 1 makes goBack open the query screen before finishing; any other value, including the
	 * default 0, only finishes.
	 */
	private int from = 0;
	private String investorId;
	private String investorName;

	private PDFView pdfView;

	@Override
	public int getLayoutId() {
		return R.layout.activity_schoolcheck_detail;
	}

	@Override
	public void initViews() {
		pdfView = (PDFView) findViewById(R.id.pdfView);

		Intent intent = getIntent();
		from = intent.getIntExtra("from", 0);
		investorName = intent.getStringExtra("name");
		investorId = intent.getStringExtra("id");

		setupTitleBar();
		// false means the first download shows no progress dialog.
		downloadInquiryForm(false);
	}

	private void goBack() {
		// Example: a caller that started this screen with from=1 lands on the query screen; from=0
		// returns to whatever was below this activity.
		if (from == 1) {
			Intent intent = new Intent();
			intent.setClass(InvestorDetailActivity.this,
					XiaXiangQueryActivity.class);
			intent.putExtra("from", XiaXiangQueryActivity.MODE_VISIT_ATTENTION);
			startActivity(intent);
			finish();
		} else {
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			// Returning true consumes the key, so the default back handling does not run on top of
			// goBack.
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}

	private void setupTitleBar() {
		TitleBarUtil.setTitle(activity, investorName + "的调查表");
		TitleBarUtil.setLeftImageButton(activity, R.drawable.title_back)
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						goBack();
					}
				});
		TitleBarUtil.setRightImageButton(activity,
				R.drawable.share_white_line).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						shareDownloadedPdf();
					}
				});
	}

	private void shareDownloadedPdf() {
		Uri uri;
		try {
			// This path must match the one written in onSuccess; until a download has been saved,
			// the file is absent and sharing silently does nothing.
			File file = new File(Environment.getExternalStorageDirectory()
					+ "/" + investorName + "入户调查表.pdf");
			if (file.exists()) {
				uri = Uri.fromFile(file);
			} else {
				return;
			}

		} catch (Exception e) {
			return;
		}

		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
		shareIntent.setType("application/pdf");
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, "分享");
		shareIntent.putExtra(Intent.EXTRA_TEXT, "I would like to share this with you...");
		startActivity(Intent.createChooser(shareIntent, getTitle()));
	}

	@Override
	public void initData() {

	}

	@Override
	public void onClick(View v) {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void downloadInquiryForm(final boolean showDialog) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("id", investorId);
		Gson gson = new Gson();
		final String jsonStr = gson.toJson(map);
		// The request body is a one-entry JSON object, e.g. id "12" is sent as {"id":"12"}.
		InitAsyncHttp.post(new com.loopj.android.http.AsyncHttpClient(), context,
				"/inquireInfo/downInquiryForm", jsonStr,
				new MyAsyncHttpResponseHandler(context, "/inquireInfo/downInquiryForm", jsonStr) {
					@Override
					public void onStart() {
						AppLogger.info("InvestorDetailActivity",
								"post is Starting");
						if (showDialog) {
							DialogManager.showMessage(context, "数据处理中...");
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] errorResponse, Throwable e) {
						AppLogger.info("InvestorDetailActivity", "onFailure");
						// Dismissing here is harmless when no dialog was shown, because showDialog
						// was false.
						DialogManager.dismissCurrent();
					}

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						DialogManager.dismissCurrent();
						AppLogger.info("InvestorDetailActivity", "onSuccess:" + arg2.toString());
						// Each successful download overwrites the file saved under the same name.
						File file = writeBytesToFile(arg2, Environment
								.getExternalStorageDirectory()
								+ "/"
								+ investorName + "入户调查表.pdf");
						// A null result means the bytes could not be written, so the view is left
						// empty and only a toast is shown.
						if (file == null) {
							Toast.makeText(context, "文件保存失败", Toast.LENGTH_SHORT).show();
							return;
						}
						pdfView.fromFile(file)
								.load();
						AppLogger.info("InvestorDetailActivity", "file:" + file);
					}
				});
	}

	/**
	 * Replaces the contents of fileDest with the whole array. Write errors are printed and the
	 * result is then null.
	 */
	public static File writeBytesToFile(byte[] bFile, String fileDest) {
		// file starts as null, so a failure while opening the stream also returns null.
		File file = null;
		BufferedOutputStream bos = null;

		try {
			file = new File(fileDest);
			FileOutputStream fos = new FileOutputStream(file);
			bos = new BufferedOutputStream(fos);
			bos.write(bFile);
		} catch (Exception e) {
			e.printStackTrace();
			file = null;
		} finally {
			// Closing flushes the buffer, so a close error also means the file may be incomplete
			// and the result is set to null.
			if (bos != null) {
				try {
					bos.close();
				} catch (IOException e) {
					e.printStackTrace();
					file = null;
				}

			}
		}

		return file;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
