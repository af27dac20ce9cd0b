/*
 * Records an uncaught exception and restarts the app. The stack trace is written to a file under
 * G.FILES_PATH along with device details from G, then logged. A launch of HomeActivity is then
 * scheduled one second ahead before the process exits. Each step has its own try block, so a
 * failure in one does not stop the next.
 */
package com.zalveren.poker.android.trace;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

import com.zalveren.poker.android.HomeActivity;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Random;

public class DefaultExceptionHandler implements Thread.UncaughtExceptionHandler {
private Thread.UncaughtExceptionHandler defaultExceptionHandler;
private Context context = null;
private static final String TAG = "UNHANDLED_EXCEPTION";

public DefaultExceptionHandler(Thread.UncaughtExceptionHandler pDefaultExceptionHandler, Context con) {
  defaultExceptionHandler = pDefaultExceptionHandler;
  context = con;
}

@Override
public void uncaughtException(Thread pThread, Throwable pException) {
  StringWriter stackTrace = new StringWriter();
  pException.printStackTrace(new PrintWriter(stackTrace));
  
  try
  {
	  Random rand = new Random();
	  // The file name joins the app version and a random number from 0 to 99998, e.g. "1.0-4521",
	  // so the file becomes "1.0-4521.stacktrace".
	  String filename = G.APP_VERSION + "-" + Integer.toString(rand.nextInt(99999));
	  
	  //Save the stack trace locally
	  Log.d(TAG, "Writing unhandled exception to: " + G.FILES_PATH + "/" + filename + ".stacktrace");
	  BufferedWriter bos = new BufferedWriter(new FileWriter(G.FILES_PATH + "/" + filename + ".stacktrace"));
	  bos.write(G.ANDROID_VERSION+"\n");
	  bos.write(G.PHONE_MODEL+"\n");
	  bos.write(stackTrace.toString());
	  bos.flush();
	  bos.close();
  }
  catch (Exception ebos)
  {
	  ebos.printStackTrace();
  }
  try
  {
	  Log.d(TAG, stackTrace.toString());
  }
  catch (Exception ed)
  {}
  
  try
  {
		//Schedule a restart of the home activity after error handling
		Intent intent = new Intent(context, HomeActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 192837, intent, PendingIntent.FLAG_ONE_SHOT);
		AlarmManager mgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		// The alarm uses elapsed time since boot, so the restart fires about 1000 ms later even if
		// the device sleeps or the wall clock changes.
		mgr.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 1000, pendingIntent);
		// System.exit does not return, so the call to the previous handler below is reached only
		// when something in this block throws first.
		System.exit(2);
  }
  catch (Exception ed)
  {}
  
  // pass the exception on to the default handler
  defaultExceptionHandler.uncaughtException(pThread, pException);
}

}
