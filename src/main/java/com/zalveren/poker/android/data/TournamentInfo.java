/*
 * Holds one tournament's listing values (name, coin amount, buy-in range, blinds, player count and
 * play time), set once by the constructor and exposed only through getters.
 */
package com.zalveren.poker.android.data;

public class TournamentInfo {

	private String tournamentName="";
	private int minBuyIn;
	private int maxBuyIn;
	private int smallBlind;
	private int bigBlind;
	private int onlinePlayers;
	private int playTime;
	private int tournamentcoins;
	
	/**
	 * Blind arguments come big first, then small, the reverse of the field order; a call ending
	 * (..., 10, 5) gives big blind 10 and small blind 5.
	 */
	public TournamentInfo(String tournamentName, int tournamentCoins, int minBuyIn, 
			int maxBuyIn, int playTime, int playersCount, int bb, int sb){
		this.tournamentName = tournamentName;
		this.minBuyIn = minBuyIn;
		this.maxBuyIn = maxBuyIn;
		this.smallBlind = sb;
		this.bigBlind = bb;
		this.onlinePlayers = playersCount;
		this.playTime = playTime;
		this.tournamentcoins=tournamentCoins;
	}

	public String getTournamentName() {
		return tournamentName;
	}

	public int getMinBuyIn() {
		return minBuyIn;
	}

	public int getMaxBuyIn() {
		return maxBuyIn;
	}

	public int getBigBlind() {
		return bigBlind;
	}

	public int getSmallBlind() {
		return smallBlind;
	}

	public int getOnlinePlayers() {
		return onlinePlayers;
	}

	public int getPlayTime() {
		return playTime;
	}

	public int getTournamentCoins() {
		return tournamentcoins;
	}

	
}
