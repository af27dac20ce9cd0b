/*
 * Writes device and app facts into G's static fields, then installs a DefaultExceptionHandler
 * chained to the previous default handler. Returns false without installing when one is already in
 * place, so repeated calls never chain it to itself, though the G fields are refreshed each time;
 * an unreadable version name leaves G.APP_VERSION as it was.
 */
package com.zalveren.poker.android.trace;

import android.content.Context;
import android.os.Build;

/**
 * Installs DefaultExceptionHandler, which keeps a crash's trace in the app's files and restarts
 * the home screen.
 */
public class ExceptionHandler {

	public static boolean register(Context context) {
		G.FILES_PATH = context.getFilesDir().getAbsolutePath();
		G.APP_PACKAGE = context.getPackageName();
		G.PHONE_MODEL = Build.MODEL;
		G.ANDROID_VERSION = Build.VERSION.RELEASE;
		try {
			String version = context.getPackageManager().getPackageInfo(G.APP_PACKAGE, 0).versionName;
			if (version != null) {
				G.APP_VERSION = version;
			}
		} catch (Exception e) {
		}

		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		if (current instanceof DefaultExceptionHandler) {
			return false;
		}
		Thread.setDefaultUncaughtExceptionHandler(new DefaultExceptionHandler(current, context));
		return true;
	}
}
