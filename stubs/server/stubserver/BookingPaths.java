package stubserver;

/**
 * Paths of reminders, vaccination sites, booking a slot and my appointments.
 */
final class BookingPaths {

	private BookingPaths() {
	}

	static void register(Backend b) {
	}
}
