/*
 * Replaces each [e]hex[/e] tag in a string, matched case-insensitively, with the character at that
 * hex code point, and copies all text between tags as it is.
 */
package com.welvezo.face;

import android.content.Context;
import android.util.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmojiParser {
	  private static final String TAG = EmojiParser.class.getSimpleName();

	  public static String decodeEmoji(Context context, String source)
	  {
	    Pattern pattern = Pattern.compile("\\[e\\](.*?)\\[/e\\]", 2);
	    String key = null;
	    String key1 = null;
	    int codePoint = 0;
	    int offset;
	    char hs;
	    char ls;
	    StringBuffer upperUnicode=new StringBuffer();int pos = 0;
	    Log.d("Key", "spannableString:" + source);
	    try {
	      Matcher matcher = pattern.matcher(source);
	      while (matcher.find())
	      {
	        key = matcher.group();
	        upperUnicode.append(source.substring(pos, matcher.start()));
	        pos = matcher.end();
	        Log.d("Key", key);
	        // Removes the leading "[e]" and everything from the last "[" onward, which leaves only
	        // the hex digits.
	        key1 = key.substring(3, key.lastIndexOf("["));
	        Log.d("Key", "key1:" + key1);
	        codePoint = Integer.valueOf(key1, 16).intValue();

	        // code points above the BMP are written as a surrogate pair
	        if (codePoint > 65536) {
	          // For example, 1f604 gives offset 0xF604; the low surrogate is 0xDC00 | 0x204 =
	          // 0xDE04 and the high one is 0xD800 | 0x3D = 0xD83D.
	          offset = codePoint - 65536;
	          ls = (char)((offset & 0x3FF) | 0xDC00);
	          hs = (char)((offset >> 10 & 0x3FF) | 0xD800);
	          upperUnicode.append(hs).append(ls);
	          Log.d("KeyHex", "\"\\u" + Integer.toHexString(hs) + "\\u" + Integer.toHexString(ls) + "\",");
	        } else {
	          upperUnicode.append((char)codePoint);
	          Log.d("KeyHex", "\"\\u" + Integer.toHexString(codePoint) + "\",");
	        }
	      }
	    }
	    catch (Exception e) {
	    }
	    // Text after the last converted tag is added here. If a tag fails to parse, the loop
	    // stops, and the rest of the source, that tag included, is kept unchanged.
	    upperUnicode.append(source.substring(pos));
	    Log.d("Key", "\n");

	    return upperUnicode.toString();
	  }
}
