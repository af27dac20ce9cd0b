/*
 * Keeps a player's running records (games played, wins, highest coin level, biggest win, best hand
 * type and cards) and converts them to and from JSON keyed by the public name constants. Callers
 * use the is... checks to see whether a new result beats the stored one before calling a setter;
 * setHandValue applies its own check.
 */
package com.zalveren.poker;

import com.zalveren.poker.components.Card;
import com.zalveren.poker.components.HandValueType;
import com.zalveren.poker.utils.ErrorHandler;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class GameStatistics {


	public	static String GAMESPLAYED			= "GAMESPLAYED";
	public	static String PLAYERWON				= "PLAYERWON";	
	public  static String HIGHESTCOINLEVEL		= "HIGHESTCOINLEVEL";	
	public	static String BIGGESTWON			= "BIGGESTWON";
	public	static String HANDVALUE				= "HANDVALUE";
	public	static String BESTHANDCARDS			= "BESTHANDCARDS";
	
	private long gamesPlayed 	= 0;
	private long playerWon	 	= 0;
	private HandValueType bestHandValueType = null;
	private ArrayList<Card> bestCards =  new ArrayList<Card>();
	private long biggestWon				= 0;
	private double highestCoinsLevel	= 0;
	
	
	
	public String toJsonString(){
		String ret = "{}";
		try {
			JSONObject jo= new JSONObject();
			jo.put(GAMESPLAYED, this.gamesPlayed);
			jo.put(PLAYERWON, this.playerWon);
			jo.put(HIGHESTCOINLEVEL, this.highestCoinsLevel);
			jo.put(BIGGESTWON, this.biggestWon);
			// Hand fields are optional: with no best hand yet, getDescription on the null type
			// throws, the catch swallows it and the JSON lacks HANDVALUE and BESTHANDCARDS. Cards
			// are joined with "@@" and no trailing separator, as extractCards expects.
			try {
				jo.put(HANDVALUE, this.bestHandValueType.getDescription());
				String cards = "";
				for(int i = 0; i < this.bestCards.size(); ++i){
					cards += this.bestCards.get(i).toString();
					if(i != this.bestCards.size() -1){
						cards += "@@";
					}
				}
				jo.put(BESTHANDCARDS, cards);
			}catch(Throwable th){
				//ignore;
			}
			ret = jo.toString();
		} catch (JSONException e) {
			ErrorHandler.handleException(e);
		}catch(Exception ex){
			ErrorHandler.handleException(ex);
		}
		return ret;
	}

	public static GameStatistics parseJsonString(String statsjson){
		GameStatistics stats = new GameStatistics();
		try {
			// A missing or mistyped counter throws JSONException, which is logged; fields set
			// before it stay, the rest keep their defaults, and the object is still returned.
			JSONObject job = new JSONObject(statsjson);
			stats.setGamesPlayed(job.getLong(GAMESPLAYED));
			stats.setPlayerWon(job.getLong(PLAYERWON));
			stats.setHighestCoinLevel(job.getDouble(HIGHESTCOINLEVEL));
			stats.setBiggestWon(job.getLong(BIGGESTWON));
			// Hand fields fail on their own, so partial JSON still keeps the counters.
			try{
				stats.setHandValue(HandValueType.getType(job.getString(HANDVALUE)));
				stats.setBestHandCards(extractCards(job.getString(BESTHANDCARDS)));
			}catch(Throwable th){
				//ignore;
			}
		} catch (JSONException e) {
			ErrorHandler.handleException(e);

		}catch(Exception ex){
			ErrorHandler.handleException(ex);
		}
		return stats;
	}


	/**
	 * Splits on "@@" and builds one Card per piece; null or empty input gives an empty list rather
	 * than a list holding one blank card.
	 */
	public static ArrayList<Card> extractCards(String cardsString){
		ArrayList<Card> cards =  new ArrayList<Card>();
		if(cardsString != null && cardsString.length() != 0){
			String[] cardStringArray = cardsString.split("@@");

			for(String cardString : cardStringArray){
				cards.add(new Card(cardString));
			}
		}
		return cards;
	}




	public long getGamesPlayed() {
		return gamesPlayed;
	}

	public long getPlayerWon() {
		return playerWon;
	}
	
	
	public long getBiggestWon() {
		return biggestWon;
	}
	
	public double getHighestCoinsLevel() {
		return highestCoinsLevel;
	}
	
	public HandValueType getBestHandValue() {
		return bestHandValueType;
	}
	public ArrayList<Card> getBestHandCards() {
		return bestCards;
	}


	public void setGamesPlayed(long gamesPlayed) {
		this.gamesPlayed = gamesPlayed;
	}


	public void setPlayerWon(long playerWon) {
		this.playerWon = playerWon;
	}

	public boolean isHighestCoinLevel(double coins) {
		return highestCoinsLevel < coins;
	}
	

	public void setHighestCoinLevel(double highestCoinsLevel) {
		this.highestCoinsLevel = highestCoinsLevel;
	}
	
	public boolean isBiggestWon(long biggestWon) {
		return this.biggestWon  <  biggestWon;
	}	
	
	public void setBiggestWon(long biggestWon) {
		this.biggestWon = biggestWon;
	}
	
	
	
	/**
	 * A stored null means no hand recorded yet, so any hand counts as better; otherwise only a
	 * strictly higher getValue wins, so an equal hand returns false here and true in
	 * isSameHandValue.
	 */
	public boolean isBestHandValue(HandValueType bestValue) {
		if(this.bestHandValueType == null){
			return true;
		}
		return this.bestHandValueType.getValue() < bestValue.getValue();
	}
	
	public boolean isSameHandValue(HandValueType bestValue) {
		if(this.bestHandValueType == null){
			return false;
		}
		return this.bestHandValueType.getValue() == bestValue.getValue();
	}
	
	/**
	 * Only ever upgrades: a lower or equal hand type leaves the stored one unchanged.
	 */
	public void setHandValue(HandValueType bestValue) {
		if(this.bestHandValueType == null){
			this.bestHandValueType = bestValue;
		} else if(isBestHandValue(bestValue)){
			this.bestHandValueType = bestValue;
		}
	}
	
	/**
	 * Compares just the rank of the first card in each list; if either list is empty or null the
	 * exception is swallowed and false is returned.
	 */
	public boolean areBestCards(ArrayList<Card> bestCards){
		boolean ret = false;
		try {
			ret = bestCards.get(0).getRank() > this.bestCards.get(0).getRank();
		}catch(Throwable th){
			//ignore;
		}
		return ret;
	}
	
	public void setBestHandCards(ArrayList<Card> bestCards) {
		this.bestCards = bestCards;
	}

		public void printstats(){

	}
}
