// Stand-in for ShareSDK's PlatformDb: the signed-in account of a platform. No sign-in service runs
// here, so no account is ever stored and every value is null.
package cn.sharesdk.framework;

public class PlatformDb {

	public String getUserId() {
		return null;
	}

	public String getUserName() {
		return null;
	}

	public String getUserIcon() {
		return null;
	}

	public String getUserGender() {
		return null;
	}

	public String getToken() {
		return null;
	}
}
