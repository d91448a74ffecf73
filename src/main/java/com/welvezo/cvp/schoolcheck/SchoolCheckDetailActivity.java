/*
 * Shows the result of the inoculation check request as a PDF and lets the user share it or toggle
 * it as a favorite. initViews reads the launching intent's extras. A favorites-list launch
 * downloads the named file at once, while a check-modify launch first posts the check request and
 * then downloads the file name it returns. DownloadPdfTask fetches the bytes over HTTP with the
 * stored user's token, writes them to localFilePath under external storage and loads the file into
 * pdfView on the UI thread. The favorite button's tag holds a Boolean for "currently favorited",
 * which the click handler, the broadcast receiver and onPause read or change together with
 * favoriteId.
 */
package com.welvezo.cvp.schoolcheck;

import cz.msebera.android.httpclient.Header;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;
import android.widget.ImageButton;

import com.github.barteksc.pdfviewer.PDFView;
import com.google.gson.Gson;
import com.welvezo.cvp.BaseActivity;
import com.welvezo.cvp.R;
import com.welvezo.cvp.entity.ApiCallResult;
import com.welvezo.cvp.entity.User;
import com.welvezo.cvp.manager.ApiManagerUtil;
import com.welvezo.cvp.util.AppLogger;
import com.welvezo.cvp.util.DensityUtil;
import com.welvezo.cvp.util.PrefsUtil;
import com.welvezo.cvp.util.TextTool;
import com.welvezo.cvp.util.TitleBarUtil;
import com.welvezo.cvp.util.asynchttp.FavoriteUtil;
import com.welvezo.cvp.util.asynchttp.InitAsyncHttp;
import com.welvezo.cvp.util.asynchttp.MyAsyncHttpResponseHandler;
import com.welvezo.cvp.widget.DialogManager;
import com.welvezo.cvp.widget.DialogUtil;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SchoolCheckDetailActivity extends BaseActivity implements View.OnClickListener {

	private String userId;
	private String schoolId;
	private String schoolName;
	private String entrance;
	private String address;
	private String parentName;
	private String parentPhone;
	private String babyName;
	private ImageButton shareButton;
    private ImageButton favoriteButton;
    /**
     * Server id of the favorite entry. It comes from the intent on favorites-list launches, from
     * the add callback or from the share broadcast, and a delete is only sent when it is non-null.
     */
    private String favoriteId;

	private PDFView pdfView;
	/**
	 * Rebuilt on each downloadPdf call from fileName and the user's token.
	 */
	private String pdfUrl = "";// file/down/{imgname}/{token}
	/**
	 * Target path under external storage, derived from title. It is null when externalFilePath
	 * rejects the title, and then downloadPdf does nothing.
	 */
	private String localFilePath = "";

    /**
     * Selects the entry mode; initViews and initTitleBar only act on "WebFavoriteList" and
     * "CheckModifyActivity".
     */
    private String from = "";
    /**
     * Server-side file name used in the download URL and sent with an added favorite. It is set
     * from the intent or from the check response.
     */
    private String fileName = "";

    private FavoriteUtil favoriteUtil = new FavoriteUtil();
    /**
     * Display name of the PDF and also its file name under external storage, so shareFile can find
     * the downloaded file again from it.
     */
    private String title = "";

	@Override
	public int getLayoutId() {
		return R.layout.activity_schoolcheck_detail;
	}

	@Override
	public void initViews() {
		pdfView = (PDFView)findViewById(R.id.pdfView);

		Intent intent = getIntent();
		babyName = intent.getStringExtra("babyName");
		userId = intent.getStringExtra("userId");
		schoolId = intent.getStringExtra("schoolId");
		schoolName = intent.getStringExtra("schoolName");
		entrance = intent.getStringExtra("entrance");
		address = intent.getStringExtra("address");
		parentName = intent.getStringExtra("parentName");
		parentPhone = intent.getStringExtra("parentPhone");
        from = intent.getStringExtra("from");

        // Both branches set localFilePath before any download starts. The favorites path already
        // has the file name; the check path must request it first.
        if(from.equals("WebFavoriteList")){
            fileName = intent.getStringExtra("name");
            title = intent.getStringExtra("title");
            favoriteId = intent.getStringExtra("favoriteId");
            localFilePath = externalFilePath(title);
            downloadPdf();
        }else if(from.equals("CheckModifyActivity")){
            title = babyName + "的查验结果.pdf";
            localFilePath = externalFilePath(title);
            // Passing false means no progress dialog is shown for this request.
            checkInoculation(false);
        }

        initTitleBar();

        registerShareReceiver();

	}

	/**
	 * The initial tag is true for favorites-list launches, which open an existing favorite, and
	 * false for a fresh check result.
	 */
	private void initTitleBar(){
        if(from.equals("WebFavoriteList")){
            TitleBarUtil.setTitle(activity, "我的收藏");
            favoriteButton = TitleBarUtil.setSecondRightImageButton(activity, R.drawable.icon_collection_on);
            favoriteButton.setTag(true);
        } else if(from.equals("CheckModifyActivity")){
            TitleBarUtil.setTitle(activity, "查验结果");
            favoriteButton = TitleBarUtil.setSecondRightImageButton(activity, R.drawable.icon_collection);
            favoriteButton.setTag(false);
        }
		TitleBarUtil.setLeftImageButton(activity, R.drawable.title_back).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});

        favoriteButton.setPadding(DensityUtil.dp2px(context, 6.0F), 0, DensityUtil.dp2px(context, 6.0F), 0);
        // 收藏 点击事件
        favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks stay blocked until the add or delete listener reports back, so a second
                // request is not sent while one is pending.
                favoriteButton.setClickable(false);
                if ((boolean) (favoriteButton.getTag())) {
                    // 删除收藏
                    if (favoriteId != null) {
                        favoriteUtil.setDelFavoriteListener(new FavoriteUtil.DelFavoriteListener() {
                            @Override
                            public void doAfterDel(boolean result) {
                                favoriteButton.setClickable(true);
                                // Only a non-check-modify launch closes after a successful
                                // removal, returning RESULT_OK to its caller; a check-result
                                // screen stays open.
                                if (result && !from.equals("CheckModifyActivity")) {
                                    setResult(Activity.RESULT_OK);
                                    finish();
                                }
                            }
                        });
                        favoriteUtil.delFavorite(context, favoriteId, favoriteButton);
                    }
                } else {
                    // 添加收藏, 收藏类别 type=5
                    favoriteUtil.setAddFavoriteListener(new FavoriteUtil.AddFavoriteListener() {
                        @Override
                        public void doAfterAdd(String id) {
                            favoriteId = id;
                            favoriteButton.setClickable(true);
                        }
                    });
                    // The listener set just above stores the returned id, so a later click on the
                    // now-favorited item has an id to delete.
                    favoriteUtil.addFavorite(context, title, fileName, 5, -1,
                            "", "");
                }

            }
        });

		shareButton = TitleBarUtil.setRightImageButton(activity, R.drawable.share_white_line);
        shareButton.setPadding(DensityUtil.dp2px(context, 6.0F), 0, DensityUtil.dp2px(context, 14.0F), 0);
		shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareFile();
			}
		});
		
	}

	/**
	 * Rebuilds the path from title rather than reading localFilePath. It returns silently if the
	 * path is rejected, if the file has not been written yet (download still running or failed),
	 * or if building the Uri throws.
	 */
	private void shareFile(){
		Uri uri;
		try{
            String path = externalFilePath(title);
            if(path == null)
                return ;
            File file = new File(path);
            if(!file.exists())
                return ;
            uri = Uri.fromFile(file);
        }catch (Exception e){
			return;
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_STREAM, uri);
		intent.setType("application/pdf");

		intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
		intent.putExtra(Intent.EXTRA_TEXT, "I would like to share this with you...");
		// The chooser lets the user pick the receiving app; its heading is this activity's title.
		startActivity(Intent.createChooser(intent, getTitle()));
	}

	@Override
	public void initData() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			default:
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Posts the intent's form data as JSON together with the logged-in staff id. schoolId and
	 * schoolName are included only when non-empty; the other fields are sent even when null. On
	 * success the data's name field becomes fileName and the download starts. A missing name or
	 * unparsable data shows a failure toast.
	 */
	private void checkInoculation(final boolean showDialog) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("staffId", PrefsUtil.getUser(context).getUserInfo().getId());
		map.put("userId", userId);
		map.put("address", address);
		map.put("parentName", parentName);
		map.put("parentPhone", parentPhone);
		if(schoolId != null && !schoolId.isEmpty()){
			map.put("schoolId", schoolId);
		}
		if(schoolName != null && !schoolName.isEmpty()){
			map.put("schoolName", schoolName);
		}
		map.put("entrance", entrance);
		String json = new Gson().toJson(map);
		InitAsyncHttp.post(new com.loopj.android.http.AsyncHttpClient(), context, "/inoculation/checkInoculation", json, new MyAsyncHttpResponseHandler(context, "/inoculation/checkInoculation", json) {
			@Override
			public void onStart() {
				AppLogger.info("SchoolCheckDetailActivity", "post is Starting");
				if (showDialog) {
					DialogManager.showMessage(context, "数据处理中...");
				}
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// Dismissed in every case, because onStart shows a dialog only when showDialog is
				// true.
				DialogManager.dismissCurrent();
				AppLogger.info("SchoolCheckDetailActivity", "onSuccess"+new String(responseBody));

				String result = new String(responseBody);
				if (TextTool.isNotEmpty(result)) {
					ApiCallResult<Object> commonApiResult = ApiManagerUtil.getCommonApiResult(context, result);
					// A non-success result or an empty body leaves the screen without any message.
					if (commonApiResult.isSuccess()) {
						String data = commonApiResult.getDataString();
						try{
							JSONObject jsonObject = new JSONObject(data);
							fileName = jsonObject.getString("name");
                            downloadPdf();
						}catch (Exception e){
							e.printStackTrace();
							DialogUtil.showToastWithDuration(context, "查验失败");
						}
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				AppLogger.info("SchoolCheckDetailActivity", "onFailure");
				DialogManager.dismissCurrent();
				DialogUtil.showToastWithDuration(context, "查验失败");
			}
		});
	}

	/**
	 * Registered here and unregistered in onDestroy, so broadcasts are handled for as long as the
	 * activity exists.
	 */
	private void registerShareReceiver(){
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("share_collect_success");

        context.registerReceiver(shareCollectReceiver, intentFilter);
    }

    /**
     * Sets the same state a successful add would: filled icon, tag true and the id from the extra.
     * A later click therefore deletes that entry.
     */
    private BroadcastReceiver shareCollectReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "share_collect_success":
                    favoriteButton.setImageResource(R.drawable.icon_collection_on);
                    favoriteButton.setTag(true);
                    favoriteId = intent.getStringExtra("id");
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        if (shareCollectReceiver != null) {
            unregisterReceiver(shareCollectReceiver);
        }
        super.onDestroy();
    }

	@Override
	protected void onPause() {
		// Every pause with the tag false calls delSchoolCheckFavorite for fileName. The favorite
		// state is checked at each pause, not only when the screen closes.
		if(!(boolean)favoriteButton.getTag()){
			favoriteUtil.delSchoolCheckFavorite(context, fileName, favoriteButton);
		}
		super.onPause();
	}

	/**
	 * Takes two parameters, the URL first and then the local path. doInBackground turns any
	 * exception into a null File. onPostExecute runs on the UI thread and either loads the file
	 * into pdfView or shows a load-failure toast.
	 */
	private class DownloadPdfTask extends AsyncTask<String, Void, File> {

		@Override
		protected File doInBackground(String... urls) {

			File downloadFile = null;
			try {
				downloadFile = downloadInBackground(urls);
			} catch (Exception e) {
				e.printStackTrace();
                return null;
			}
			return downloadFile;
		}

		@Override
		protected void onPostExecute(File file) {
			super.onPostExecute(file);
            showPdf(file);
		}

		protected File downloadInBackground(String... urls){
            // urls[0] is the remote URL and urls[1] the local path, matching the argument order in
            // downloadPdf.
            return downloadFile(urls[0], urls[1]);
		}

        protected void showPdf(File file){
            if(file != null)
                pdfView.fromFile(file).load();
            else
                DialogUtil.showToastWithDuration(context, "加载失败");
        }
	}

	/**
	 * Reads the whole response into memory, then writes it to localPath. Returns null on any
	 * IOException (bad URL, a connect or read timeout of 5000 ms each, or an HTTP error status) or
	 * when saving fails. It blocks, which is why it runs inside DownloadPdfTask.
	 */
	public static File downloadFile(String uriPath, String localPath){
		File file = null;
		URL url;
		HttpURLConnection conn = null;
		InputStream is = null;
		try {
			url = new URL(uriPath);
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			conn.setDoInput(true);
			conn.addRequestProperty("version", "v4.0.5");
			is = conn.getInputStream();
			AppLogger.info("SchoolCheckDetailActivity","is = " + is);
			byte[] returnData = readAllBytes(is);
			file = saveBytesToFile(returnData, localPath);

			conn.disconnect();
		} catch (IOException e) {
			System.out.println(e.getMessage());
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e2) {
					e2.printStackTrace();
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
		return file;
	}

	/**
	 * Copies the stream in 1024-byte chunks until read returns -1. It closes the input stream
	 * itself, so the later close in downloadFile only repeats it. An empty stream yields a
	 * zero-length array.
	 */
	public static byte[] readAllBytes(InputStream is) throws IOException{
		byte[] buffer = new byte[1024];
		int read;
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		while ((read = is.read(buffer)) != -1) {
			stream.write(buffer, 0, read);
		}
		stream.close();
		is.close();
		return stream.toByteArray();
	}


	/**
	 * byte[]生成本地文件
	 */
	public static File saveBytesToFile(byte[] bfile, String filePath) {
		// Writes all bytes to filePath, replacing any existing file, and returns that File. A null
		// return means opening, writing or closing failed. A zero-length array produces an empty
		// file.
		BufferedOutputStream bos = null;
		FileOutputStream fos = null;
		File file = null;
		try {
			file = new File(filePath);
			fos = new FileOutputStream(file);
			bos = new BufferedOutputStream(fos);
			bos.write(bfile);
		} catch (Exception e) {
			e.printStackTrace();
			file = null;
		} finally {
			if (bos != null) {
				try {
					bos.close();
				} catch (IOException e1) {
					e1.printStackTrace();
					file = null;
				}
			}
		}
		return file;
	}

	/**
	 * Joins name onto the external storage root and accepts the result only if its canonical form
	 * stays below that root. For example, "a.pdf" gives "<root>/a.pdf", while "../a.pdf" resolves
	 * outside and gives null. An IOException during canonicalization also gives null.
	 */
	private static String externalFilePath(String name) {
		File base = Environment.getExternalStorageDirectory();
		String path = base + "/" + name;
		try {
			String basePath = base.getCanonicalPath();
			if (!new File(path).getCanonicalPath().startsWith(basePath + File.separator)) {
				return null;
			}
		} catch (IOException e) {
			return null;
		}
		return path;
	}

	private void downloadPdf(){
        // Null here means externalFilePath rejected the title.
        if (localFilePath == null)
            return;
        User user = PrefsUtil.getUser(context);
        // The token is the last path segment, after fileName.
        pdfUrl = "http://files.example:8081/file/down/" + fileName + "/" + user.getToken();
        // the token stays out of the log
        AppLogger.info("SchoolCheckDetailActivity", "my url = " + pdfUrl.substring(0, pdfUrl.lastIndexOf('/') + 1) + "***");
        // execute runs the download off the UI thread; onPostExecute handles the result.
        new DownloadPdfTask().execute(pdfUrl, localFilePath);
    }


}
