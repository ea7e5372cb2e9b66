/*
 * Converts a string to pinyin one character at a time with pinyin4j, filling a PinyinDto with each
 * character's initial and its full syllable without tones. isNull rejects blank input, and
 * string2AllTrim strips spaces.
 */
package com.talbeto.common.utils.pinyin;

import com.alibaba.fastjson.JSON;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class PingYinUtil {

	/**
	 * Returns null for null or blank input. Each character adds exactly one entry to both lists,
	 * so the lists line up by index with the input. For example, "A你 好" gives head [a, n, " ", h]
	 * and full [a, ni, " ", hao], and firstChar stays null because 'A' has no reading.
	 */
	public static PinyinDto getPinYin(String str) {
		if (isNull(str)) {
			return null;
		}
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.restoreDefault();
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);

		PinyinDto pinyinDto = new PinyinDto();
		pinyinDto.setOrig(str);

		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);

			String[] pinyin = null;
			// A failed lookup is swallowed and handled like a character with no reading.
			try {
				pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (Exception e) {
			}

			String spy = "";
			if (pinyin == null || pinyin.length == 0) {
				// A character above 0x80 with no reading becomes a space, while ASCII passes
				// through lowercased.
				if (c > 0x80) {
					c = ' ';
				}
				pinyinDto.getHeadPinyin().add(("" + c).toLowerCase());
				pinyinDto.getFullPinyin().add(("" + c).toLowerCase());
			} else {
				// Only the first reading of a character with several readings is used.
				String fpy = pinyin[0].toLowerCase();
				if (fpy.length() > 0) {
					spy = "" + fpy.charAt(0);
				}
				// firstChar is set only when the string's first character has a reading.
				if (i == 0) {
					pinyinDto.setFirstChar(spy);
				}
				pinyinDto.getHeadPinyin().add(spy);
				pinyinDto.getFullPinyin().add(fpy);
			}
		}
		return pinyinDto;
	}

	/**
	 * Trims the string form, so whitespace-only values count as null too.
	 */
	public static boolean isNull(Object strData) {
		String strReturn = "";
		if (strData == null) {
			strReturn = "";
		} else {
			strReturn = String.valueOf(strData).trim();
		}
		if (strReturn.equals("")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Only ' ' is removed from inside the string; tabs and other whitespace between words remain.
	 */
	public static String string2AllTrim(String str) {
		String strReturn = "";
		if (isNull(str)) {
			strReturn = "";
		} else {
			strReturn = str.trim().replace(" ", "");
		}
		return strReturn;
	}

	public static void main(String[] args) throws BadHanyuPinyinOutputFormatCombination {
		System.out.println(JSON.toJSONString(PingYinUtil.getPinYin("A你 好")));
	}
}
