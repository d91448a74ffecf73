// Stand-in for the Testin crash agent's CrashStorage: keeps crashes that could not be sent as
// JSON files in the app's "crash" folder (read back by CrashCache), and builds report contents.
package com.testin.agent.util;

import android.content.Context;

import com.testin.agent.data.CrashInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CrashStorage {

	public static File getDir(Context context) {
		File dir = new File(context.getFilesDir(), "crash");
		dir.mkdirs();
		return dir;
	}

	public static void saveCrash(Context context, CrashInfo crashInfo) {
		File file = new File(getDir(context), crashInfo.getTime() + ".json");
		try {
			FileOutputStream out = new FileOutputStream(file);
			out.write(buildSubmitContent(crashInfo).toString().getBytes("UTF-8"));
			out.close();
		} catch (IOException e) {
			file.delete();
		}
	}

	public static JSONObject buildSubmitContent(CrashInfo crashInfo) {
		JSONObject json = new JSONObject();
		try {
			json.put("time", crashInfo.getTime());
			json.put("errorType", crashInfo.getErrorType());
			json.put("message", crashInfo.getMessage());
			json.put("exception", crashInfo.getException());
		} catch (JSONException e) {
			// put 只在 key 为 null 时抛出
		}
		return json;
	}

	public static JSONObject buildExceptionContent(CrashInfo crashInfo) {
		JSONObject json = new JSONObject();
		try {
			json.put("time", crashInfo.getTime());
			json.put("et", crashInfo.getException());
		} catch (JSONException e) {
			// put 只在 key 为 null 时抛出
		}
		return json;
	}
}
