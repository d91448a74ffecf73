// Stand-in for the Testin crash agent's CrashCache: hands out the oldest crash that CrashStorage
// kept, as a "submit" report, and deletes it once it has been sent.
package com.testin.agent.data;

import android.content.Context;

import com.testin.agent.report.ReportBuilder;
import com.testin.agent.util.CrashStorage;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;

public class CrashCache {

	private final Context context;
	private File cachedFile;

	public CrashCache(Context context) {
		this.context = context;
	}

	/** 无缓存或读取失败时返回 null */
	public ReportBuilder getCachedReport() {
		File[] files = CrashStorage.getDir(context).listFiles();
		if (files == null || files.length == 0) {
			return null;
		}
		Arrays.sort(files);
		try {
			FileInputStream in = new FileInputStream(files[0]);
			byte[] data = new byte[(int) files[0].length()];
			int read = 0;
			while (read < data.length) {
				int n = in.read(data, read, data.length - read);
				if (n < 0) {
					break;
				}
				read += n;
			}
			in.close();
			ReportBuilder report = new ReportBuilder();
			report.setType("submit");
			report.setContent(new JSONObject(new String(data, 0, read, "UTF-8")));
			cachedFile = files[0];
			return report;
		} catch (Exception e) {
			return null;
		}
	}

	/** 发送成功：删除已发送的缓存（id 为 -1 表示 getCachedReport 取出的那条） */
	public void updateAfterSuccess(int id) {
		if (cachedFile != null) {
			cachedFile.delete();
			cachedFile = null;
		}
	}

	/** 发送失败：缓存保留，下次再发 */
	public void updateAfterFailure(int id) {
		cachedFile = null;
	}
}
