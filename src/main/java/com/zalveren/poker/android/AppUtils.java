/*
 * Wraps Google Play services features for an activity. It offers a static availability check, a
 * colour lookup that depends on the SDK level, and two launchers that open the app-invite and
 * Google+ share screens for a result, so the caller's onActivityResult receives the request code
 * it passed. Share text comes from the callback given at construction. Every Play services call
 * sits inside a catch-all, so a failure returns false or does nothing.
 */
package com.zalveren.poker.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import com.google.android.gms.appinvite.AppInviteInvitation;
import com.google.android.gms.common.GoogleApiAvailability;

public class AppUtils {

	private AppUtilsCallBack callback;
	
	
	/**
	 * A null callback leaves the field null. shareOnGPlus then throws on its first use of it, and
	 * its catch turns the share into a no-op.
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
	 * Any result other than 0 gives false. So does any throwable from the lookup, such as the Play
	 * services classes being absent.
	 */
	public static boolean checkPlayServices(Activity activity) {

		boolean success = true;
		try {
			// 0 means Google Play services are available
			if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity) != 0) {
				success = false;
			}
		} catch (Throwable e) {
			success = false;
		}
		return success;
	}
	
	/**
	 * API 23 and up resolve the colour through ContextCompat. Older releases use the deprecated
	 * Resources.getColor, which is why the warning is suppressed.
	 */
	@SuppressWarnings("deprecation")
	public static final int getColor(Context context, int id) {
	    final int version = Build.VERSION.SDK_INT;
	    if (version >= 23) { 
	        return ContextCompat.getColor(context, id);
	    } else {
	        return context.getResources().getColor(id);
	    }
	}
	
	public void startAppInvite(Activity activity, int requestCode) {

    	try {
    		AppInviteInvitation.IntentBuilder builder = new AppInviteInvitation.IntentBuilder(activity.getString(R.string.invitation_title))
        	.setMessage(activity.getString(R.string.invitation_message))
        	.setDeepLink(Uri.parse(
        			activity.getString(R.string.invitation_deep_link)))
        	.setCustomImage(Uri.parse(
        			activity.getString(R.string.invitation_custom_image)))
        	.setCallToActionText(activity.getString(R.string.invitation_cta));
    		
    		Intent intent = builder.build();
    		activity.startActivityForResult(intent, requestCode);
    	}catch(Throwable e){}
    	
	}
	
	public void shareOnGPlus(Activity activity, int requestCode) {
		
		
		Intent shareIntent;
		try {
			com.google.android.gms.plus.PlusShare.Builder builder =  new com.google.android.gms.plus.PlusShare.Builder(activity);
			builder.setText((CharSequence) callback.getShareMsgNew());
			builder.setType("text/plain");
			builder.setContentUrl(Uri.parse(AppUtilsCallBack.APPSTORE_LINk)); 
			builder.setContentDeepLinkId(AppUtilsCallBack.APPSTORE_LINk);
			shareIntent = builder.getIntent();
			activity.startActivityForResult(shareIntent, requestCode);
		} catch (Throwable e) { }
			
	}
	
}
