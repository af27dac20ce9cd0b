/*
 * Callback that supplies the game bank and receives new main and saucer scores.
 */
package com.zalveren.poker;

import com.zalveren.poker.android.data.GameBank;

public interface ScoreListener {
	public GameBank getGameBank();
	void updateScore(double mainscore,double saucerscore);
}
