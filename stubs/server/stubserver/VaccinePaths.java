package stubserver;

/**
 * Paths of the vaccine table, vaccine information and the school-entry certificate check.
 */
final class VaccinePaths {

	private VaccinePaths() {
	}

	static void register(Backend b) {
	}
}
