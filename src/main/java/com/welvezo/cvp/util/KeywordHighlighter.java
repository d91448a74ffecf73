/*
 * Colors every occurrence of each given keyword in a copy of the text and returns a span builder
 * ready to set on a TextView.
 */
package com.welvezo.cvp.util;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

/**
 * 搜索结果中关键字高亮
 */
public class KeywordHighlighter {

	/**
	 * 把text中每个关键字的每一处出现都染成color，空关键字跳过
	 */
	public static SpannableStringBuilder highlight(int color, String text, String... keywords) {
		SpannableStringBuilder builder = new SpannableStringBuilder(text == null ? "" : text);
		String source = builder.toString();
		for (String keyword : keywords) {
			if (keyword == null || keyword.isEmpty()) {
				continue;
			}
			// Matching is case-sensitive and runs on the unchanged source string, resuming after
			// each match, so "aa" in "aaa" is colored once, from 0 to 2.
			int index = source.indexOf(keyword);
			while (index >= 0) {
				builder.setSpan(new ForegroundColorSpan(color), index, index + keyword.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				index = source.indexOf(keyword, index + keyword.length());
			}
		}
		return builder;
	}
}
