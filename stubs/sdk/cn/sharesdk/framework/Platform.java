// Stand-in for ShareSDK's Platform: a sign-in and share platform. No platform client or network
// is here, so asking for the user's info reports an error to the listener.
package cn.sharesdk.framework;

public abstract class Platform {

	public static final int ACTION_USER_INFOR = 8;
	public static final int ACTION_SHARE = 9;

	private final String name;
	private final int id;
	private final PlatformDb db = new PlatformDb();
	private PlatformActionListener listener;

	protected Platform(String name, int id) {
		this.name = name;
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public int getId() {
		return id;
	}

	public int getSortId() {
		return 0;
	}

	public int getVersion() {
		return 0;
	}

	public PlatformDb getDb() {
		return db;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void SSOSetting(boolean disabled) {
	}

	public void showUser(String account) {
		if (listener != null) {
			listener.onError(this, ACTION_USER_INFOR, new IllegalStateException(name + " is not available"));
		}
	}

	public void removeAccount(boolean removeCookie) {
	}

	public static class ShareParams {
		private int shareType;

		public void setShareType(int shareType) {
			this.shareType = shareType;
		}
	}
}
