/*
 * Holds the pinyin result for one string: the input, two lists of initials and full syllables that
 * line up by index, and the first initial. The lists start empty, so callers can append to them
 * through the getters.
 */
package com.talbeto.common.utils.pinyin;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PinyinDto implements Serializable {

	private String orig;
	private List<String> headPinyin = new ArrayList<>();
	private List<String> fullPinyin = new ArrayList<>();
	/**
	 * Stays null unless the first character of orig had a pinyin reading.
	 */
	private String firstChar;

	public String getOrig() {
		return orig;
	}

	public void setOrig(String orig) {
		this.orig = orig;
	}

	public List<String> getHeadPinyin() {
		return headPinyin;
	}

	public void setHeadPinyin(List<String> headPinyin) {
		this.headPinyin = headPinyin;
	}

	public String getFirstChar() {
		return firstChar;
	}

	public void setFirstChar(String firstChar) {
		this.firstChar = firstChar;
	}

	public List<String> getFullPinyin() {
		return fullPinyin;
	}

	public void setFullPinyin(List<String> fullPinyin) {
		this.fullPinyin = fullPinyin;
	}
}
