package com.welvezo.cvp.util;

public class ToastUtil {

  /*
   * @in message: the toast details which will be showed
   * @out duration: the time of the toast remained when show. 
   */
  public static int calculateToastDuration(String message) {
	  int len = message.length();
	  // Rounds 0.06 per character, maps 1 to 0 and caps at 5, so 30 characters give 2.
	  int res = (int) (len * 0.06 +0.5); //粗略确定显示时间
	  res = res==1?0:res;
	  res = res>5?5:res;
	  AppLogger.info("ToastTimeCalculate","toast time = " + res);
	  return res;
  }
  
}
