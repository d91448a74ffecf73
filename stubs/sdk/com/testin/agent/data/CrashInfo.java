// Stand-in for the Testin crash agent's CrashInfo: one crash (stack trace text, exception text,
// error type, report type and time).
package com.testin.agent.data;

public class CrashInfo {

	private final String message;
	private final String exception;
	private final long time = System.currentTimeMillis();
	private int errorType;
	private int reportType;

	public CrashInfo(String message, String exception) {
		this.message = message;
		this.exception = exception;
	}

	public String getMessage() {
		return message;
	}

	public String getException() {
		return exception;
	}

	public long getTime() {
		return time;
	}

	public int getErrorType() {
		return errorType;
	}

	public void setErrorType(int errorType) {
		this.errorType = errorType;
	}

	public int getReportType() {
		return reportType;
	}

	public void setReportType(int reportType) {
		this.reportType = reportType;
	}
}
