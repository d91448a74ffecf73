package stubserver;

/**
 * Paths of the baby diary.
 */
final class DiaryPaths {

	private DiaryPaths() {
	}

	static void register(Backend b) {
	}
}
