/*
 * Connectivity check and alert-dialog builders. buildAlertDialog sets the title and message, and
 * the two OK-button variants build on it; the second also finishes the activity when the dialog
 * closes.
 */
package com.zalveren.poker.android.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;

import com.mw.commonutils.MWActivity;
import com.zalveren.poker.android.GameApplication;

public class NetworkUtils
{

	/**
	 * True only when an active network exists and reports both available and connected; false when
	 * there is no active network.
	 */
	public static boolean isInternetWorking(Context context)
	{
		ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		boolean isWorking = false;

		isWorking = conMgr.getActiveNetworkInfo() != null && conMgr.getActiveNetworkInfo().isAvailable() && conMgr.getActiveNetworkInfo().isConnected();

		return isWorking;
	}

	public static AlertDialog buildAlertDialog(Context context, String title, String message)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		builder.setTitle(title);

		// A null, empty or whitespace-only message is replaced by the default connection text.
		if (message != null && message.trim().length() > 0)
		{
			builder.setMessage(message);
		}
		else
		{
			builder.setMessage("Check Internet Connection");
		}

		AlertDialog dialog = builder.create();

		return dialog;
	}

	public static AlertDialog buildNetworkAlertDialogWithOKButton(Activity activity, String title, String message)
	{
		final AlertDialog dialog = NetworkUtils.buildAlertDialog(activity, title, message);

		// Uses the older setButton overload; the button only dismisses the dialog.
		dialog.setButton("OK", new DialogInterface.OnClickListener()
		{

			public void onClick(DialogInterface arg0, int arg1)
			{
				dialog.dismiss();
			}
		});

		return dialog;
	}

	public static AlertDialog buildNetworkAlertDialogWithOKButtonToFinishActivity(final Activity activity, String title, String message)
	{
		final AlertDialog dialog = NetworkUtils.buildAlertDialog(activity, title, message);

		dialog.setButton("OK", new DialogInterface.OnClickListener()
		{

			public void onClick(DialogInterface arg0, int arg1)
			{
				dialog.dismiss();
			}
		});

		// Fires on any dismissal, from the OK button or otherwise, so closing the dialog in any
		// way finishes the activity.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			@Override
			public void onDismiss(DialogInterface dialog)
			{
				activity.finish();
			}
		});

		return dialog;
	}

	public static String getCurrentRDSId()
	{
		// Joins the user's rds id and the last connection id as text, with no separator.
		return GameApplication.getInstance().getGameData().getUser().getRdsId() + MWActivity.lastConnectionId;
	}
}
