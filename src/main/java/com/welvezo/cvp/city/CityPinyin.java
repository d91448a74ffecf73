package com.welvezo.cvp.city;

/**
 * 
 * @description 将城市名称转成字母
 *
 */
public class CityPinyin {
	
	/**
	 * 转换成拼音缩写
	 */
	public static String toInitials(String str) {
		char[] arrChar = str.toCharArray();
		String result = "";
		net.a.a.a.b_2 outputFormat = new net.a.a.a.b_2();
		outputFormat.a(net.a.a.a.a_2.a);
		outputFormat.a(net.a.a.a.c.b);
		for (int i = 0; i < arrChar.length; i++) {
			char curChar = arrChar[i];
			// Chars up to and including 128 are copied as-is; higher ones are converted and only
			// the first char of the first result is kept.
			if (curChar > 128) {
				// 非 ASCII 字符取拼音的首字母
				try {
					String[] tmp = net.a.a.c.a(curChar, outputFormat);
					result += tmp[0].charAt(0);
				} catch (net.a.a.a.a.a_2 e) {
					// On this exception the char is dropped, so the result can be shorter than the
					// input.
					e.printStackTrace();
				}
			} else {
				result += arrChar[i];
			}
		}
		return result;
	}
}
