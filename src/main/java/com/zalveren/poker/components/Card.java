package com.zalveren.poker.components;

/**
 * A playing card. Ranks run from 0 (deuce) to 12 (ace); suits are diamonds 0, clubs 1, hearts 2,
 * spades 3, as the server's faces and suits are mapped. The text form is the server's, e.g. "Ah".
 */
public class Card {
	public static final int NO_OF_RANKS = 13;
	public static final int NO_OF_SUITS = 4;
	public static final int DEUCE = 0, ACE = 12;
	public static final int DIAMONDS = 0, CLUBS = 1, HEARTS = 2, SPADES = 3;

	private static final String RANK_SYMBOLS = "23456789TJQKA";
	private static final String SUIT_SYMBOLS = "dchs";

	private final int rank;
	private final int suit;

	public Card(int rank, int suit) {
		if (rank < 0 || rank >= NO_OF_RANKS || suit < 0 || suit >= NO_OF_SUITS) {
			throw new IllegalArgumentException("No card " + rank + "/" + suit);
		}
		this.rank = rank;
		this.suit = suit;
	}

	public Card(String s) {
		String str = s.trim();
		if (str.length() != 2) {
			throw new IllegalArgumentException("No card " + s);
		}
		this.rank = RANK_SYMBOLS.indexOf(Character.toUpperCase(str.charAt(0)));
		this.suit = SUIT_SYMBOLS.indexOf(Character.toLowerCase(str.charAt(1)));
		if (rank < 0 || suit < 0) {
			throw new IllegalArgumentException("No card " + s);
		}
	}

	public int getRank() {
		return rank;
	}

	public int getSuit() {
		return suit;
	}

	/**
	 * Index of the card's image: the atlas holds clubs, hearts, spades, diamonds, each deuce to
	 * ace.
	 */
	public int getIndex() {
		return ((suit + 3) % NO_OF_SUITS) * NO_OF_RANKS + rank;
	}

	@Override
	public boolean equals(Object o) {
		return (o instanceof Card) && ((Card) o).rank == rank && ((Card) o).suit == suit;
	}

	@Override
	public int hashCode() {
		return rank * NO_OF_SUITS + suit;
	}

	@Override
	public String toString() {
		return "" + RANK_SYMBOLS.charAt(rank) + SUIT_SYMBOLS.charAt(suit);
	}
}
