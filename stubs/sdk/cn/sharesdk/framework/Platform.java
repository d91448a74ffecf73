// Stand-in for ShareSDK's Platform: a sign-in and share platform. No platform client or network
// is here: asking for the user's info signs in the platform's one stand-in account at once and
// reports it to the listener; removeAccount signs it out.
package cn.sharesdk.framework;

public abstract class Platform {

	public static final int ACTION_USER_INFOR = 8;
	public static final int ACTION_SHARE = 9;

	private final String name;
	private final int id;
	private final PlatformDb db;
	private PlatformActionListener listener;

	protected Platform(String name, int id) {
		this.name = name;
		this.id = id;
		this.db = new PlatformDb(name);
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
		db.signedIn = true;
		if (listener != null) {
			listener.onComplete(this, ACTION_USER_INFOR, new java.util.HashMap<String, Object>());
		}
	}

	public void removeAccount(boolean removeCookie) {
		db.signedIn = false;
	}

	public static class ShareParams {
		private int shareType;

		public void setShareType(int shareType) {
			this.shareType = shareType;
		}
	}
}
