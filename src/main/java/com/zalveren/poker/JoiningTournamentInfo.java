/*
 * Holds the settings for a tournament being joined: blinds, buy-in, duration, the three prize
 * amounts and fees. The constructor stores each int as given; nothing here checks that the prizes
 * or blinds are consistent.
 */
package com.zalveren.poker;

public class JoiningTournamentInfo {
	
	
	 public int smallBlind;
	 public int bigBlind;
	 public int buyIn;
	 public int tournamentTime;
	 public int firstPrize;
	 public int secondPrize;
	 public int thirdPrize;
	 public int fees;

	
	public JoiningTournamentInfo(final int smallBlind,
			final int bigBlind, 
			final int buyIn,
			final int tournamentTime,
			final int firstPrize,
			final int secondPrize, 
			final int thirdPrize, 
			final int fees){
		
		this.smallBlind = smallBlind;
		this.bigBlind = bigBlind;
		this.buyIn = buyIn;
		this.tournamentTime = tournamentTime;
		this.firstPrize = firstPrize;
		this.secondPrize = secondPrize;
		this.thirdPrize = thirdPrize;
		this.fees =fees;
	}

}
