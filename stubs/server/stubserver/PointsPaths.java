package stubserver;

/**
 * Paths of daily sign-in points, gifts and the vaccination sites overview.
 */
final class PointsPaths {

	private PointsPaths() {
	}

	static void register(Backend b) {
	}
}
