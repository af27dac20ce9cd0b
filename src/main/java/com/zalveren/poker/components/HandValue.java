/*
 * Ranks a hand by sorting its cards high to low, grouping equal ranks, finding a five-card suit
 * and straights, then taking the strongest category in poker order. best5Cards gets the deciding
 * cards and then kickers. The type's value and the five ranks are packed four bits each into one
 * int, so integer order is hand order; compareTo inverts it so stronger hands sort first.
 */
package com.zalveren.poker.components;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The best five-card poker hand among a hand's cards. Stronger hands sort first; hands of equal
 * strength (suits aside) compare as equal, so they share a pot.
 */
public class HandValue implements Comparable<HandValue> {
	private HandValueType type;
	private int value;
	/** The deciding cards first, then the kickers, high to low. */
	public ArrayList<Card> best5Cards = new ArrayList<Card>();

	public HandValue(Hand hand) {
		List<Card> cards = new ArrayList<Card>(Arrays.asList(hand.getCards()));
		Collections.sort(cards, new Comparator<Card>() {
			@Override
			public int compare(Card a, Card b) {
				return b.getRank() - a.getRank();
			}
		});

		List<Card> flush = null;
		List<List<Card>> groups = new ArrayList<List<Card>>();
		for (int s = 0; s < Card.NO_OF_SUITS; s++) {
			List<Card> suited = new ArrayList<Card>();
			for (Card c : cards) {
				if (c.getSuit() == s) {
					suited.add(c);
				}
			}
			// A later suit with five or more overwrites an earlier one.
			if (suited.size() >= 5) {
				flush = suited;
			}
		}
		// Sorting by rank made equal ranks adjacent, so one pass builds the groups.
		for (Card c : cards) {
			if (groups.isEmpty() || groups.get(groups.size() - 1).get(0).getRank() != c.getRank()) {
				groups.add(new ArrayList<Card>());
			}
			groups.get(groups.size() - 1).add(c);
		}
		// biggest group first; among equal sizes the higher rank stays first
		Collections.sort(groups, new Comparator<List<Card>>() {
			@Override
			public int compare(List<Card> a, List<Card> b) {
				return b.size() - a.size();
			}
		});
		// Sizes of the two largest groups, 0 when missing; an empty hand ends as HIGH_CARD with no
		// cards.
		int g0 = groups.size() > 0 ? groups.get(0).size() : 0;
		int g1 = groups.size() > 1 ? groups.get(1).size() : 0;
		// Searched only among the flush suit's cards, so a straight and a flush made of different
		// cards stay apart.
		List<Card> straightFlush = (flush == null) ? null : straight(flush);
		List<Card> straight = straight(cards);

		if (straightFlush != null) {
			best5Cards.addAll(straightFlush);
			// A wheel starts with its five, so only an ace-high straight flush is royal.
			type = (straightFlush.get(0).getRank() == Card.ACE) ? HandValueType.ROYAL_FLUSH
					: HandValueType.STRAIGHT_FLUSH;
		} else if (g0 == 4) {
			best5Cards.addAll(groups.get(0));
			type = HandValueType.FOUR_OF_A_KIND;
		} else if (g0 == 3 && g1 >= 2) {
			best5Cards.addAll(groups.get(0));
			best5Cards.addAll(groups.get(1).subList(0, 2));
			type = HandValueType.FULL_HOUSE;
		} else if (flush != null) {
			// The flush list is sorted, so these are its five highest cards.
			best5Cards.addAll(flush.subList(0, 5));
			type = HandValueType.FLUSH;
		} else if (straight != null) {
			best5Cards.addAll(straight);
			type = HandValueType.STRAIGHT;
		} else if (g0 == 3) {
			best5Cards.addAll(groups.get(0));
			type = HandValueType.THREE_OF_A_KIND;
		} else if (g0 == 2 && g1 == 2) {
			best5Cards.addAll(groups.get(0));
			best5Cards.addAll(groups.get(1));
			type = HandValueType.TWO_PAIRS;
		} else if (g0 == 2) {
			best5Cards.addAll(groups.get(0));
			type = HandValueType.ONE_PAIR;
		} else {
			type = HandValueType.HIGH_CARD;
		}
		// kickers: the highest cards left
		for (Card c : cards) {
			if (best5Cards.size() < 5 && !best5Cards.contains(c)) {
				best5Cards.add(c);
			}
		}
		value = type.getValue();
		for (int i = 0; i < 5; i++) {
			// E.g. kings with ace, queen, nine kickers: type 2, ranks 11,11,12,10,7 pack to
			// 0x2BBCA7; fewer than five cards pad with 0.
			value = (value << 4) | (i < best5Cards.size() ? best5Cards.get(i).getRank() : 0);
		}
	}

	/**
	 * The highest five cards in a row among the given ones, high card first (a wheel ends with
	 * its ace), or null.
	 */
	private static List<Card> straight(List<Card> cards) {
		// One card per rank, the first met.
		Card[] byRank = new Card[Card.NO_OF_RANKS];
		for (Card c : cards) {
			if (byRank[c.getRank()] == null) {
				byRank[c.getRank()] = c;
			}
		}
		// For high 3, r runs 3 down to -1 and (r + 13) % 13 maps -1 to 12, giving 5,4,3,2,A.
		for (int high = Card.ACE; high >= 3; high--) {
			List<Card> run = new ArrayList<Card>();
			for (int r = high; r > high - 5 && byRank[(r + Card.NO_OF_RANKS) % Card.NO_OF_RANKS] != null; r--) {
				run.add(byRank[(r + Card.NO_OF_RANKS) % Card.NO_OF_RANKS]);
			}
			if (run.size() == 5) {
				return run;
			}
		}
		return null;
	}

	public HandValueType getType() {
		return type;
	}

	public String getDescription() {
		return type.getDescription();
	}

	@Override
	public int compareTo(HandValue other) {
		// Higher packed value returns -1, so sorting puts it first; equals and hashCode use the
		// same value.
		return (other.value < value) ? -1 : (other.value == value ? 0 : 1);
	}

	@Override
	public boolean equals(Object o) {
		return (o instanceof HandValue) && ((HandValue) o).value == value;
	}

	@Override
	public int hashCode() {
		return value;
	}
}
