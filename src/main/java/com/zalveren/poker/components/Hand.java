/*
 * Keeps cards in arrival order without repeats; Card.equals compares rank and suit, so a second
 * copy of a card is skipped, and null is skipped too. getCards builds a new array each call.
 */
package com.zalveren.poker.components;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Cards in the order they came; a card already held is not added again.
 */
public class Hand {
	private final List<Card> cards = new ArrayList<Card>();

	public Hand() {
	}

	public Hand(Collection<Card> cards) {
		addCards(cards);
	}

	public void addCard(Card card) {
		if (card != null && !cards.contains(card)) {
			cards.add(card);
		}
	}

	public void addCards(Card[] cards) {
		for (Card card : cards) {
			addCard(card);
		}
	}

	public void addCards(Collection<Card> cards) {
		for (Card card : cards) {
			addCard(card);
		}
	}

	public Card[] getCards() {
		return cards.toArray(new Card[cards.size()]);
	}

	public void removeAllCards() {
		cards.clear();
	}
}
