package com.zalveren.poker.android.scoreloop;

import android.util.Log;

import com.zalveren.poker.android.data.ShopData;

/**
 * Holds the score listener. The score service it was named after is gone, so shop purchases are
 * only logged.
 */
public class ScoreloopSDKManager {
	private static ScoreloopSDKManager instance;

	private final AndroidScoreListener scoreListener = new AndroidScoreListener();

	public static synchronized ScoreloopSDKManager getInstance() {
		if (instance == null) {
			instance = new ScoreloopSDKManager();
		}
		return instance;
	}

	public AndroidScoreListener getScoreListener() {
		return scoreListener;
	}

	public void sendShopItem(long counter, int count, ShopData.ShopItemMode mode) {
		Log.d("ScoreloopSDKManager", "shop item " + counter + ": " + count + " x " + mode);
	}
}
