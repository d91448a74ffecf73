package stubserver;

/**
 * Paths of clinic staff: doctor certification, child cases, vaccination entry, surveys, cold chain.
 */
final class StaffPaths {

	private StaffPaths() {
	}

	static void register(Backend b) {
	}
}
