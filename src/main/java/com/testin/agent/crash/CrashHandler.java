/*
 * Acts as an uncaught-exception handler that turns a crash's stack trace into a JSON report and
 * posts it to the "/cpi/crash" endpoint. When the network is down, the reply is empty, "en" is
 * non-zero or the upload throws, the crash is saved through CrashStorage instead.
 * uncaughtException calls submitCrash, which runs reportCrash on a SubmitThread and polls the
 * shared crashReported flag until that attempt ends, then passes the throwable to the handler that
 * was default when this object was built.
 */
package com.testin.agent.crash;

import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import com.testin.agent.base.Logger;
import com.testin.agent.data.CrashCache;
import com.testin.agent.data.CrashInfo;
import com.testin.agent.report.ReportBuilder;
import com.testin.agent.util.CommonUtil;
import com.testin.agent.util.CrashStorage;
import com.testin.agent.util.DeviceUtil;
import com.testin.agent.util.NetworkUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

	/**
	 * Created once by getInstance; the context given to any later call is ignored.
	 */
	private static CrashHandler instance;
	
	Context context;
	/**
	 * Captured in the constructor, so it must be read before this object becomes the default
	 * handler, or it would refer to this object itself.
	 */
	private Thread.UncaughtExceptionHandler defaultHandler;

	/**
	 * Written by the SubmitThread and read by the crashing thread; once true, uncaughtException
	 * stops reporting and kills the process.
	 */
	boolean crashReported = false;
	boolean exceptionReported = false;
	
	private CrashHandler(Context context) {
		this.context = context;
		initDefaultHandler();
	}

	public static CrashHandler getInstance(Context context) {
		if (instance == null) {
			instance = new CrashHandler(context);
		}
		return instance;
	}

	
	private void initDefaultHandler() {
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	}
	
	/**
	 * A cached earlier report, if CrashCache holds one, is sent in the same request, and its cache
	 * state is updated from the same reply.
	 */
	private void reportCrash(CrashInfo crashInfo)
	{
		ReportBuilder crashReportTmp = new ReportBuilder(); 
		CrashCache crashCache = new CrashCache(context);
		ReportBuilder cachedReportTmp = crashCache.getCachedReport();
		if (!NetworkUtil.isNetworkAvailable(context))
		{
			//storage the crash info in local storage
			CrashStorage.saveCrash(context, crashInfo);
			Logger.info("TesetinCrashHandler", "Current network is disconnected or disabled");
			crashReported = true;
		}else{
			// SubmitThread sets report type 10, so crashes from submitCrash take the "submit"
			// branch; any other value leaves the builder without a type or content.
			switch (Integer.valueOf(crashInfo.getReportType()))
			{
				case 10:
					crashReportTmp.setType("submit");
					crashReportTmp.setContent(CrashStorage.buildSubmitContent(crashInfo));
					break;			
				case 11:
					crashReportTmp.setType("exception");
					crashReportTmp.setContent(CrashStorage.buildExceptionContent(crashInfo));					
					break;
				default: break;
			}
			
			// The array holds the new report first and the cached report second, when there is
			// one.
			JSONArray requestData = new JSONArray();
			requestData.put(crashReportTmp.toJson());
			if (cachedReportTmp != null)
			{
				requestData.put(cachedReportTmp.toJson());
			}
		
			try {
				CommonUtil.getCurrentTime((Long) null);
				
				int networkType = DeviceUtil.getNetworkType(context);
				String responseString = HttpUploader.post(NetworkUtil.getUrl("/cpi/crash"),
						requestData.toString(),
						"submore",
						networkType);
				// Returning here still runs the finally block, so the waiting caller is released.
				if (TextUtils.isEmpty(responseString)) {
					//storage the crash info in local storage
					CrashStorage.saveCrash(context, crashInfo);
					return;
				}
				JSONObject response = new JSONObject(responseString);
				
				// "en" equal to 0 means success; a reply without "en" makes getInt throw, which
				// lands in the catch below.
				switch (response.getInt("en"))
				{
					case 0:
						if (cachedReportTmp != null)
						{
							crashCache.updateAfterSuccess(-1);
						}
						break;
					default:
						//storage crash info when request response haven't en
						CrashStorage.saveCrash(context, crashInfo);
						if (cachedReportTmp != null)
						{
							crashCache.updateAfterFailure(-1);
						}
						break;
				}
			} catch (Exception e) {
				CrashStorage.saveCrash(context, crashInfo);
				reportException(e);
			}finally{
				crashReported = true;
			}
		}
	}
	
	/**
	 * Posts only the stack trace under key "et"; its own failures are logged and never thrown to
	 * callers.
	 */
	public static void reportException(Exception ex)
	{
		try {
			JSONObject requestBody = new JSONObject();
			requestBody.put("et", CommonUtil.getStackTrace(ex));
			String requestData = requestBody.toString();
			HttpUploader.post(NetworkUtil
					.getUrl("/cpi/crash"), requestData,
					"sdkcatch",
					30000);
		} catch (Exception e) {
			Logger.warn("TesetinCrashHandler", "Exception: " + e.toString());
		}
	}
	
	class SubmitThread extends Thread {
		private int type;
		private String message;
		private String exception;
	
		/**
		 * The handler argument is not stored; run reaches reportCrash through the enclosing
		 * instance.
		 */
		public SubmitThread(com.testin.agent.crash.CrashHandler libCrashHandler, int type,
				String message, String exception) {
			this.type = type;
			this.message = message;
			this.exception = exception;
		}
	
		@Override
		public void run() {
			CrashInfo crashInfo = new CrashInfo(message, exception);
			crashInfo.setErrorType(type);
			crashInfo.setReportType(10);
			reportCrash(crashInfo);
		}
	}

	class ExceptionThread extends Thread{
		
		public ExceptionThread(com.testin.agent.crash.CrashHandler libCrashHandler, int type, String message, String exception)
		{
		}
		
		/**
		 * Sets only the flag, so submitException starts at most one thread that does this.
		 */
		@Override
		public void run() {
			exceptionReported = true;
		}		
	}
	
	/**
	 * Blocks the caller, polling every millisecond, so the default handler runs only after the
	 * report attempt ends. After the first report, later calls still start a SubmitThread but
	 * return at once.
	 */
	public void submitCrash(int type, String message, String exception) {
		if(context == null)
		{
			reportException(new Exception("mContext is null"));
		}else{
			CommonUtil.getCurrentTime((Long) null);
			
			SubmitThread submitThread = new com.testin.agent.crash.CrashHandler.SubmitThread(this, type, message, exception);
			submitThread.start();
			
			// wait until the submit thread has finished reporting
			while(!crashReported)
			{
				try {
					Thread.sleep(1);
				} catch (Exception e) {
					reportException(e);
				}
			}
		}
	}

	public void submitException(int type, String message, String exception)
	{
		if(context != null)
		{
			if (exceptionReported)
			{
				Logger.warn("TesetinCrashHandler", "Exception info is reported");
			}else{
				CommonUtil.getCurrentTime((Long) null);
				ExceptionThread exceptionThread = new com.testin.agent.crash.CrashHandler.ExceptionThread(this, type, message, exception);
				exceptionThread.start();
			}
		}
	}
	
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		if (crashReported)
		{
			Logger.warn("TesetinCrashHandler", "Crash info is reported");
			Process.killProcess(Process.myPid());
		}else{
			// Error type 0 marks an uncaught crash; the exception text is sent empty because the
			// trace travels as the message.
			submitCrash(0, CommonUtil.getStackTrace(ex), "");
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
