package com.zalveren.poker.android;

import android.os.Bundle;

import com.mw.activity.MWLeaderBoard;
import com.mw.commonutils.MWDeviceGlobals;
import com.zalveren.poker.GameStatistics;
import com.zalveren.poker.android.data.GameData;

import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The leaderboard of MWLeaderBoard, with the game's score types and the player's scores.
 */
public class LeaderboardActivity extends MWLeaderBoard {
	private static final String START_DAY_KEY = "#s_ldbd_startday_s#";
	private static final String DAY_KEY = "#s_ldbd_day_s#";
	private static final String DAY_COINS_KEY = "#s_ldbd_daycoins_s#";

	static {
		DOMAIN = "http://leaderboard.example/ldbd?";
		// 0 is the hall of fame and 1 today's earnings, as MWLeaderBoard expects
		scoreTypes = new String[] { "Hall of Fame", "Today", "Chips", "Biggest Win", "Hands Won" };
		scoreTypeIms = new Integer[] { R.drawable.ldbd_hof, R.drawable.ldbd_today, R.drawable.ldbd_chips,
				R.drawable.ldbd_biggest, R.drawable.ldbd_won };
	}

	/**
	 * Notes the first day played and, on a new day, the coins the day starts with.
	 */
	public static void markDay(GameData data) {
		JSONObject config = MWDeviceGlobals.config;
		long now = System.currentTimeMillis();
		long today = (now + TimeZone.getDefault().getOffset(now)) / 86400000L;
		try {
			if (!config.has(START_DAY_KEY)) {
				config.put(START_DAY_KEY, today);
			}
			if (config.optLong(DAY_KEY, -1) != today) {
				config.put(DAY_KEY, today);
				config.put(DAY_COINS_KEY, (long) data.getGameBank().getAvailableCoins());
			}
		} catch (JSONException e) {
		}
	}

	@Override
	public void onCreate(Bundle b) {
		GameData data = GameApplication.getInstance().getGameData();
		markDay(data);
		long coins = (long) data.getGameBank().getAvailableCoins();
		GameStatistics stats = data.getGameStatistics();
		JSONObject config = MWDeviceGlobals.config;
		playStartDay = config.optLong(START_DAY_KEY);
		scores = new long[] { 0, coins - config.optLong(DAY_COINS_KEY), coins, stats.getBiggestWon(),
				stats.getPlayerWon() };
		super.onCreate(b);
	}
}
