package com.mw.commonutils;

import android.app.Activity;

import org.json.JSONObject;

/**
 * Interstitial ads. No ad network can be reached here, so no interstitial ever loads and none is
 * shown; the callers then fall back to the best-deal offer.
 */
public class MWAdMgr {
	private static MWAdMgr instance;

	public boolean interstitial = false;
	public int a_time;
	public int b_time;
	public int c_time;
	public int waittime;
	public long lastInterstitialTime;

	public static MWAdMgr getInstance(JSONObject config, Activity act) {
		if (instance == null) {
			instance = new MWAdMgr();
			MWActivity.adMgr = instance;
		}
		return instance;
	}

	public boolean interstitial_loaded() {
		return false;
	}

	public boolean interstitial_not_loaded() {
		return !interstitial_loaded();
	}

	public void loadInterstitial(Activity act, int type) {
	}

	public void showInterstitial() {
	}

	public void cleanupinterstital() {
	}
}
