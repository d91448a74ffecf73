package stubserver;

/**
 * Paths of register, reset password, link a baby, bind mobile, edit my account.
 */
final class AccountPaths {

	private AccountPaths() {
	}

	static void register(Backend b) {
	}
}
