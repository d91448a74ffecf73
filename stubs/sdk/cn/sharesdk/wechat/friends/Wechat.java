// Stand-in for ShareSDK's Wechat platform (no WeChat client here).
package cn.sharesdk.wechat.friends;

import cn.sharesdk.framework.Platform;

public class Wechat extends Platform {

	public static final String NAME = "Wechat";

	public Wechat() {
		super(NAME, 997);
	}
}
