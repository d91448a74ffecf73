// Stand-in for the JPush SDK's JPushInterface: there is no push service here, so there is nothing
// to resume.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

	public static void resumePush(Context context) {
	}
}
