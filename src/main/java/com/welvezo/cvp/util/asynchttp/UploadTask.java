/*
 * Runs one upload on its own thread and delivers InitAsyncHttp.postFiles' result string to the
 * handler's thread.
 */
package com.welvezo.cvp.util.asynchttp;

import android.os.Handler;
import android.os.Message;

import java.util.List;
import java.util.Map;

/**
 * 图片上传任务：创建即在后台线程上传，完成后向handler发送what为1000、obj为服务器返回字符串的消息
 */
public class UploadTask extends Thread {
	private final Map<String, String> map;
	private final List<String> files;
	private final Handler handler;

	public UploadTask(Map<String, String> map, List<String> files, Handler handler) {
		this.map = map;
		this.files = files;
		this.handler = handler;
		// The fields are assigned before this call, so run sees them. Because the thread is
		// already started, a second start() throws IllegalThreadStateException.
		start();
	}

	@Override
	public void run() {
		String result = InitAsyncHttp.postFiles(map, files);
		Message msg = handler.obtainMessage(1000, result);
		handler.sendMessage(msg);
	}
}
