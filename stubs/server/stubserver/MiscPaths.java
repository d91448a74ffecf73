package stubserver;

/**
 * Paths of push, crash reports and the remaining screens.
 */
final class MiscPaths {

	private MiscPaths() {
	}

	static void register(Backend b) {
	}
}
