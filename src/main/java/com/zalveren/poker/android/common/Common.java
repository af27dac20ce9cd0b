package com.zalveren.poker.android.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A backup of the game settings in a preferences file of its own, from which the settings are
 * restored.
 */
public class Common {
	private static final String MEMORY_FILE = "common_memory";

	private static SharedPreferences memory(Context context) {
		return context.getSharedPreferences(MEMORY_FILE, Context.MODE_PRIVATE);
	}

	public static void saveToMemory(Context context, String key, boolean value) {
		memory(context).edit().putBoolean(key, value).commit();
	}

	public static void saveToMemory(Context context, String key, int value) {
		memory(context).edit().putInt(key, value).commit();
	}

	public static boolean getfromMemory(Context context, String key, boolean defaultValue) {
		return memory(context).getBoolean(key, defaultValue);
	}
}
