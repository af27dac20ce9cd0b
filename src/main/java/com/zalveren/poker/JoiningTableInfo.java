/*
 * Holds the blind and buy-in limits for a table being joined; values are stored as given, with no
 * range checks.
 */
package com.zalveren.poker;

public class JoiningTableInfo {

	 public int bigBlind;
	 public int minBuyIn;
	 public int maxBuyIn;
	 public int firstRoomMaxBuyIn;
	
	public JoiningTableInfo(final int bigBlind, final int minBuyIn, final int maxBuyIn,final int firstRoomMaxBuyIn){
		this.bigBlind = bigBlind;
		this.minBuyIn = minBuyIn;
		this.maxBuyIn = maxBuyIn;
		this.firstRoomMaxBuyIn = firstRoomMaxBuyIn;
	}
}
