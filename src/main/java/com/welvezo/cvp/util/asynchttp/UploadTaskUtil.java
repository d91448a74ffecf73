/*
 * Prepares image uploads. Each method puts the target URL, with the stored user's token as a path
 * segment, into a map under the url key that InitAsyncHttp.postFiles reads. It then hands that
 * map, the file paths and the handler to a new UploadTask.
 */
package com.welvezo.cvp.util.asynchttp;

import android.content.Context;
import android.os.Handler;

import com.welvezo.cvp.util.PrefsUtil;
import com.welvezo.cvp.widget.DialogManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 上传图片工具类
 *
 */
public class UploadTaskUtil {
	public static void uploadPic(String filePath,Handler handler,Context context) {
		// A stored user is required, because getUser's result is dereferenced directly.
		String url = "http://cloud.example:8081/file/upload/" + PrefsUtil.getUser(context).getToken();
		Map<String, String> map_files = new HashMap<String, String>();
		map_files.put("url", url);
		List<String> files = new ArrayList<String>();
		files.add(filePath);
		
		DialogManager.showMessage(context, "图片上传中...");
		UploadTask uploadTask = new UploadTask(map_files, files, handler);
		
	}
	public static void uploadPic(List<String> files,Handler handler,Context context) {
		String url = "http://cloud.example:8081/file/upload/" + PrefsUtil.getUser(context).getToken();
		Map<String, String> map_files = new HashMap<String, String>();
		map_files.put("url", url);
		DialogManager.showMessage(context, "图片上传中...");
		UploadTask uploadTask = new UploadTask(map_files, files, handler);
	}
	public static void uploadPic2(String filePath,Handler handler,Context context,String userId) {
		 // Posts to the updateImg path with userId appended after the token; unlike uploadPic, it
		 // shows no progress message.
		 String url = "http://cloud.example:8081/user/updateImg/"+PrefsUtil.getUser(context).getToken()+"/"+userId;
		Map<String, String> map_files = new HashMap<String, String>();
		map_files.put("url", url);
		List<String> files = new ArrayList<String>();
		files.add(filePath);
		UploadTask uploadTask = new UploadTask(map_files, files, handler);
	}
}
