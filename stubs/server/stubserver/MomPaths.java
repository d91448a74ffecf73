package stubserver;

/**
 * Paths of mom school articles, mom class and the exam score.
 */
final class MomPaths {

	private MomPaths() {
	}

	static void register(Backend b) {
	}
}
