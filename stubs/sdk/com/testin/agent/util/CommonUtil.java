// Stand-in for the Testin crash agent's CommonUtil: time and stack-trace helpers.
package com.testin.agent.util;

import java.io.PrintWriter;
import java.io.StringWriter;

public class CommonUtil {

	/** null 时取当前时间 */
	public static long getCurrentTime(Long time) {
		return time != null ? time : System.currentTimeMillis();
	}

	public static String getStackTrace(Throwable t) {
		StringWriter writer = new StringWriter();
		t.printStackTrace(new PrintWriter(writer));
		return writer.toString();
	}
}
