package stubserver;

/**
 * Paths of my babies, favourites, my posts, settings, feedback, messages and notices.
 */
final class ProfilePaths {

	private ProfilePaths() {
	}

	static void register(Backend b) {
	}
}
