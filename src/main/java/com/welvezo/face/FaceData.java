package com.welvezo.face;

/**
 * The faces FacePager offers: keys[i] is the hex code point (the form EmojiParser decodes from
 * "[e]1f604[/e]") and texts[i] the emoji itself. They are the smileys U+1F600 to U+1F637.
 */
public class FaceData {
	public static final String[] keys = new String[0x38];
	public static final String[] texts = new String[0x38];

	static {
		for (int i = 0; i < keys.length; i++) {
			int codePoint = 0x1F600 + i;
			keys[i] = Integer.toHexString(codePoint);
			texts[i] = new String(Character.toChars(codePoint));
		}
	}
}
