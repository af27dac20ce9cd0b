/*
 * Mutable static settings read by the crash handler; FILES_PATH starts null and must be assigned
 * before crash files can be written to that directory.
 */
package com.zalveren.poker.android.trace;

public class G {
	public static String APP_VERSION = "1.0";
	public static String TraceVersion = "0.1.0";
	public static String APP_PACKAGE = "com.zalveren.poker.android";
	public static String PHONE_MODEL = "unknown";
	public static String ANDROID_VERSION = "unknown";
	public static String FILES_PATH;
	public static String URL = "http://stacktrace.example/gameserver?action=stack_trace";
}
