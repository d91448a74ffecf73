package stubserver;

/**
 * Paths of the family circle: feed, posts, replies, likes, follows and private chat.
 */
final class ForumPaths {

	private ForumPaths() {
	}

	static void register(Backend b) {
	}
}
