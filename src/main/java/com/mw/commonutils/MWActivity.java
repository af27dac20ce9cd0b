package com.mw.commonutils;

import android.app.Activity;
import android.os.Handler;

import com.mw.activity.AppInterface;

/**
 * Base of the app's screens: the statics they share (leaderboard setup, connection state, the
 * screen in front) and the saving of the game data and config when a screen pauses.
 */
public class MWActivity extends Activity {
	public static String SHARE_MSG = "";

	// Leaderboard: base URL, score types (0 is the hall of fame, 1 today), their tab images and
	// the player's score of each type
	public static String DOMAIN;
	public static String[] scoreTypes;
	public static Integer[] scoreTypeIms;
	public static long[] scores;
	public static long playStartDay;
	public static ImageDownloader imd;

	public static boolean ShowBestDeal = false;
	public static int lastConnectionId = 0;
	public static boolean disconnectPending = false;
	public static boolean disconnectPending_communicatingServer = false;
	public static MWActivity currentKnownBaseActivity;
	public static MWAdMgr adMgr;

	public static Activity getCurrentKnownActivity() {
		return currentKnownBaseActivity;
	}

	public static void startBBMusic(boolean isMenuMusic) {
		if (currentKnownBaseActivity != null) {
			currentKnownBaseActivity.startMusic(isMenuMusic);
		}
	}

	public static void stopSoundsNOW() {
		if (currentKnownBaseActivity != null) {
			currentKnownBaseActivity.stopAllSoundsNOW();
		}
	}

	public void cancelStopSoundTimer() {
	}

	public void startMusic(boolean isMenuMusic) {
	}

	public void stopAllSoundsNOW() {
	}

	public void stopAllSoundsDelayed() {
	}

	public Handler getUIHandler() {
		return null;
	}

	public int getResourceIdForDrawable(String pkg, String name) {
		return getResources().getIdentifier(name, "drawable", pkg);
	}

	public void commitData() {
		if (getApplication() instanceof AppInterface) {
			((AppInterface) getApplication()).saveGameData();
		}
		MWDeviceGlobals.save(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		currentKnownBaseActivity = this;
	}

	@Override
	public void onPause() {
		commitData();
		super.onPause();
	}
}
