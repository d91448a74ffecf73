package stubserver;

/**
 * Paths of asking a doctor: doctors, questions and answers, chat, customer service.
 */
final class DoctorPaths {

	private DoctorPaths() {
	}

	static void register(Backend b) {
	}
}
