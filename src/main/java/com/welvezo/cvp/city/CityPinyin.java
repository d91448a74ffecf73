/*
 * Builds an uppercase initials string from text such as a city name: each character above code 128
 * becomes the first letter of its first toneless pinyin reading from pinyin4j, and all other
 * characters are copied unchanged.
 */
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
		net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat outputFormat = new net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat();
		outputFormat.setCaseType(net.sourceforge.pinyin4j.format.HanyuPinyinCaseType.UPPERCASE);
		outputFormat.setToneType(net.sourceforge.pinyin4j.format.HanyuPinyinToneType.WITHOUT_TONE);
		for (int i = 0; i < arrChar.length; i++) {
			char curChar = arrChar[i];
			// Code 128 itself fails this test and is copied as is. A character with several
			// readings uses only the first reading in the returned array.
			if (curChar > 128) {
				// 非 ASCII 字符取拼音的首字母
				try {
					String[] tmp = net.sourceforge.pinyin4j.PinyinHelper.toHanyuPinyinStringArray(curChar, outputFormat);
					if (tmp != null && tmp.length > 0) {
						result += tmp[0].charAt(0);
					} else {
						// When pinyin4j returns no reading, the character itself is kept.
						result += curChar;
					}
				} catch (net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination e) {
					// If the output format is rejected, nothing is appended, so the character is
					// dropped from the result.
					e.printStackTrace();
				}
			} else {
				result += arrChar[i];
			}
		}
		return result;
	}
}
