// Stand-in for ShareSDK's PlatformDb: the signed-in account of a platform. No sign-in service runs
// here: once signed in (Platform.showUser), a platform has one plain account named after it;
// before that, and after removeAccount, every value is null.
package cn.sharesdk.framework;

public class PlatformDb {

	private final String platformName;
	boolean signedIn;

	PlatformDb(String platformName) {
		this.platformName = platformName;
	}

	public String getUserId() {
		return signedIn ? "standin-" + platformName : null;
	}

	public String getUserName() {
		return signedIn ? platformName + "用户" : null;
	}

	public String getUserIcon() {
		return signedIn ? "" : null;
	}

	public String getUserGender() {
		return signedIn ? "m" : null;
	}

	public String getToken() {
		return signedIn ? "standin-token-" + platformName : null;
	}
}
