package com.zalveren.poker.utils;

public class StringsHelper {
	private static final int MAX_DISPLAY_LENGTH = 10;

	public static String dontTruncateDisplayString(String s) {
		return (s == null) ? "" : s.trim();
	}

	public static String truncateDisplayString(String s) {
		String str = dontTruncateDisplayString(s);
		if (str.length() > MAX_DISPLAY_LENGTH) {
			return str.substring(0, MAX_DISPLAY_LENGTH) + "...";
		}
		return str;
	}

	public static String capitalizeFirstCharacter(String s) {
		if (s == null || s.length() == 0) {
			return "";
		}
		return s.substring(0, 1).toUpperCase() + s.substring(1);
	}

	/**
	 * A game-server login name is the rds id with the connection number appended; this gives
	 * the rds id back.
	 */
	public static String removeLastIntegerFromRdsIdIfAny(String s) {
		return (s == null) ? "" : s.replaceFirst("\\d+$", "");
	}
}
