// Stand-in for ShareSDK's SinaWeibo platform (no Weibo client here).
package cn.sharesdk.sina.weibo;

import cn.sharesdk.framework.Platform;

public class SinaWeibo extends Platform {

	public static final String NAME = "SinaWeibo";

	public SinaWeibo() {
		super(NAME, 1);
	}
}
