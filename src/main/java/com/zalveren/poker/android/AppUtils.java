package com.zalveren.poker.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.a_2;

import com.google.android.gms.appinvite.c_2;
import com.google.android.gms.common.b_2;

public class AppUtils {

	private AppUtilsCallBack callback;
	
	
	/**
	 * With a null callback the field stays null, and shareOnGPlus then ends in its catch without
	 * starting any activity.
	 */
	public AppUtils(AppUtilsCallBack callback) {
		super();
		if(callback!=null)
			this.callback = callback;
	}


	public AppUtilsCallBack getCallBack() {
		return this.callback;
	}
	
	/**
	 * Returns false both when the status check reports a non-zero code and when the check itself
	 * throws, so callers see a single failure path.
	 */
	public static boolean checkPlayServices(Activity activity) {

		boolean success = true;
		try {
			// 0 means Google Play services are available
			if (b_2.a().a(activity) != 0) {
				success = false;
			}
		} catch (Throwable e) {
			success = false;
		}
		return success;
	}
	
	@SuppressWarnings("deprecation")
	public static final int getColor(Context context, int id) {
	    final int version = Build.VERSION.SDK_INT;
	    // The theme-aware color lookup exists only from API 23; older levels must use the
	    // deprecated Resources.getColor.
	    if (version >= 23) { 
	        return a_2.c(context, id);
	    } else {
	        return context.getResources().getColor(id);
	    }
	}
	
	public void startAppInvite(Activity activity, int requestCode) {

    	// Any failure while building or launching the invite is swallowed, so the caller then gets
    	// no activity result for requestCode.
    	try {
    		c_2.a_2 builder = new c_2.a_2(activity.getString(R.string.invitation_title))
        	.a(activity.getString(R.string.invitation_message))
        	.a(Uri.parse(
        			activity.getString(R.string.invitation_deep_link)))
        	.b(Uri.parse(
        			activity.getString(R.string.invitation_custom_image)))
        	.b(activity.getString(R.string.invitation_cta));
    		
    		Intent intent = builder.a();
    		activity.startActivityForResult(intent, requestCode);
    	}catch(Throwable e){}
    	
	}
	
	public void shareOnGPlus(Activity activity, int requestCode) {
		
		
		Intent shareIntent;
		try {
			com.google.android.gms.plus.b_2.a_2 builder =  new com.google.android.gms.plus.b_2.a_2(activity);
			builder.a((CharSequence) callback.getShareMsgNew());
			builder.a("text/plain");
			// The same store link is passed twice, once parsed as a Uri and once as a plain
			// string.
			builder.a(Uri.parse(AppUtilsCallBack.APPSTORE_LINk)); 
			builder.b(AppUtilsCallBack.APPSTORE_LINk);
			shareIntent = builder.a();
			activity.startActivityForResult(shareIntent, requestCode);
		} catch (Throwable e) { }
			
	}
	
}
