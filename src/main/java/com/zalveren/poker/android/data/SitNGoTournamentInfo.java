/*
 * Describes one sit-and-go tournament (name, coins, buy-in, blinds, player count, play time, three
 * prizes and fees); the constructor sets every value once and only getters expose them.
 */
package com.zalveren.poker.android.data;

public class SitNGoTournamentInfo {
	
	private String tournamentName = "";
	private int buyIn = 0;
	private int smallBlind = 0;
	private int bigBlind = 0;
	private int onlinePlayers = 0;
	private int playTime =0;
	private int tournamentcoins = 0;
	private int firstPrize = 0;
	private int secondPrize = 0;
	private int thirdPrize = 0;
	private int fees = 0;
	
	/**
	 * The argument order differs from the field order: tournamentcoins comes second and bigBlind
	 * comes before smallBlind. Since most arguments are int, arguments swapped by mistake still
	 * compile.
	 */
	public SitNGoTournamentInfo(String tournamentName,int tournamentcoins,int buyIn,int playTime,int onlinePlayers,int bigBlind,
			int smallBlind,int firstPrize,int secondPrize,int thirdPrize,int fees)
	{
		this.tournamentName = tournamentName;
		this.buyIn = buyIn;
		this.smallBlind = smallBlind;
		this.bigBlind = bigBlind;
		this.onlinePlayers = onlinePlayers;		
		this.playTime =playTime;
		this.tournamentcoins = tournamentcoins;
		this.firstPrize = firstPrize;
		this.secondPrize = secondPrize;
		this.thirdPrize = thirdPrize;
		this.fees = fees;
		
	}

	
	public int getFees() {
		return fees;
	}


	public int getFirstPrize() {
		return firstPrize;
	}


	public int getSecondPrize() {
		return secondPrize;
	}


	public int getThirdPrize() {
		return thirdPrize;
	}


	public String getTournamentName() {
		return tournamentName;
	}

	public int getBuyIn() {
		return buyIn;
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
