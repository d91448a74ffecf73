// Stand-in for MobSDK (ShareSDK's base): no Mob service here, so there is nothing to set up.
package com.mob;

import android.content.Context;

public class MobSDK {

	public static void init(Context context, String appKey, String appSecret) {
	}
}
