/*
 * Builds a plain-text report of the player's chips and statistics from the shared game data and
 * shows it in a scrolling text view.
 */
package com.zalveren.poker.android;

import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mw.libgdxgeneral.Utils;
import com.zalveren.poker.GameStatistics;
import com.zalveren.poker.components.Card;

/**
 * The player's statistics.
 */
public class StatisticsActivity extends AbstractMasterActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GameStatistics stats = GameApplication.getInstance().getGameData().getGameStatistics();
		StringBuilder text = new StringBuilder("STATISTICS\n\n");
		// Coins are cast to long before formatting, so any fraction is dropped.
		text.append("Chips: ").append(Utils.insertCommas(String.valueOf((long) gameBank.getAvailableCoins()))).append('\n');
		text.append("Games Played: ").append(stats.getGamesPlayed()).append('\n');
		text.append("Hands Won: ").append(stats.getPlayerWon()).append('\n');
		text.append("Biggest Win: ").append(Utils.insertCommas(String.valueOf(stats.getBiggestWon()))).append('\n');
		text.append("Highest Chips: ")
				.append(Utils.insertCommas(String.valueOf((long) stats.getHighestCoinsLevel()))).append('\n');
		text.append("Best Hand: ");
		// With no best hand recorded a dash is shown; otherwise its description follows, then each
		// card's text after a space when the cards are present.
		if (stats.getBestHandValue() != null) {
			text.append(stats.getBestHandValue().getDescription());
			if (stats.getBestHandCards() != null) {
				for (Card card : stats.getBestHandCards()) {
					text.append(' ').append(card);
				}
			}
		} else {
			text.append('-');
		}
		TextView view = new TextView(this);
		// Padding is in raw pixels, as on the help screen.
		view.setPadding(24, 24, 24, 24);
		view.setText(text);
		ScrollView scroll = new ScrollView(this);
		scroll.addView(view);
		setContentView(scroll);
	}
}
