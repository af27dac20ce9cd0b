/*
 * Shows a fixed help text on the rules of Texas Hold'em and the hand rankings in a scrolling text
 * view built in code, with no layout resource.
 */
package com.zalveren.poker.android;

import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * How to play: the rules of Texas Hold'em and the hands from strongest to weakest.
 */
public class HelpActivity extends AbstractMasterActivity {
	/**
	 * Plain text, so sections are marked only by line breaks and blank lines.
	 */
	private static final String HELP = "HOW TO PLAY TEXAS HOLD'EM\n\n"
			+ "Each player is dealt two cards face down. Five community cards are dealt face up in three steps: "
			+ "the flop (three cards), the turn and the river. A round of betting follows the deal and each step; "
			+ "on your turn you may fold, check, call, raise or go all-in.\n\n"
			+ "At the showdown the best five-card hand made from your two cards and the five community cards wins "
			+ "the pot; equal hands split it.\n\n"
			+ "HANDS, STRONGEST FIRST\n"
			+ "Royal Flush: A K Q J 10 of one suit\n"
			+ "Straight Flush: five in a row of one suit\n"
			+ "Four of a Kind\n"
			+ "Full House: three of a kind and a pair\n"
			+ "Flush: five of one suit\n"
			+ "Straight: five in a row\n"
			+ "Three of a Kind\n"
			+ "Two Pairs\n"
			+ "One Pair\n"
			+ "High Card";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		// Padding is in raw pixels, not dp, so it looks narrower on denser screens.
		text.setPadding(24, 24, 24, 24);
		text.setText(HELP);
		// The ScrollView holds the single text view and lets it scroll when it is taller than the
		// screen.
		ScrollView scroll = new ScrollView(this);
		scroll.addView(text);
		setContentView(scroll);
	}
}
