// Stand-in for ShareSDK OnekeyShare's ShareContentCustomizeCallback: lets the caller change the
// share parameters for one platform before sharing.
package cn.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

public interface ShareContentCustomizeCallback {

	void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
