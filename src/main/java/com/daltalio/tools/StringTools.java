/*
 * Splits a string on a single separator character, taken literally rather than as a pattern.
 */
package com.daltalio.tools;

import java.util.ArrayList;

public class StringTools {

	private StringTools() {
		//this class has only static methods
	}

	/**
	 * Every piece between separators is returned, empty pieces included, so "a\n\nb\n" split on
	 * '\n' gives "a", "", "b" and "".
	 */
	public static String[] split(String s, char separator) {
		ArrayList<String> pieces = new ArrayList<String>();
		int start = 0;
		int pos;
		while ((pos = s.indexOf(separator, start)) >= 0) {
			pieces.add(s.substring(start, pos));
			start = pos + 1;
		}
		// Always added, even when empty, so n separators give n + 1 pieces and an empty input
		// gives one empty piece.
		pieces.add(s.substring(start));
		return pieces.toArray(new String[pieces.size()]);
	}
}
