package com.zalveren.poker.android.scoreloop;

import com.zalveren.poker.ScoreListener;
import com.zalveren.poker.android.GameApplication;
import com.zalveren.poker.android.data.GameBank;

/**
 * Keeps the player's coins and table chips in the game bank and saves them.
 */
public class AndroidScoreListener implements ScoreListener {

	public GameBank getGameBank() {
		return GameApplication.getInstance().getGameData().getGameBank();
	}

	public void updateScore(double coins, double chips) {
		GameBank bank = getGameBank();
		bank.setAvailableCoins(coins);
		bank.setAvailableChips(chips);
		GameApplication.getInstance().saveGameData();
	}
}
