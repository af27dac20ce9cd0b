/*
 * Builds every rank and suit pair and checks Card's two outside forms: the text form, joined with
 * "@@", must parse back through GameStatistics.extractCards into the same cards in the same order,
 * and getIndex must map the pairs one to one onto 0 to 51.
 */
package com.zalveren.poker.components;

import static org.junit.Assert.*;

import com.zalveren.poker.GameStatistics;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class CardTest
{
	@Test
	public void textFormRoundTripsThroughTheStatistics()
	{
		ArrayList<Card> all = new ArrayList<Card>();
		String joined = "";
		for (int rank = 0; rank < Card.NO_OF_RANKS; rank++)
			for (int suit = 0; suit < Card.NO_OF_SUITS; suit++)
			{
				Card card = new Card(rank, suit);
				all.add(card);
				// The separator goes only between cards, so the joined string has no leading "@@".
				joined += (joined.length() == 0 ? "" : "@@") + card;
			}
		assertEquals(all, GameStatistics.extractCards(joined));
		assertEquals("Ah", new Card(Card.ACE, Card.HEARTS).toString());
		// Rank 8 is written T, and the parsing constructor must ignore surrounding spaces.
		assertEquals(new Card(8, Card.DIAMONDS), new Card(" Td "));
	}

	@Test
	public void imageIndexIsOneToOneOnto0To51()
	{
		Set<Integer> indexes = new HashSet<Integer>();
		for (int rank = 0; rank < Card.NO_OF_RANKS; rank++)
			for (int suit = 0; suit < Card.NO_OF_SUITS; suit++)
			{
				int index = new Card(rank, suit).getIndex();
				assertTrue(index >= 0 && index < 52);
				indexes.add(index);
			}
		// 52 distinct in-range values means no two cards share an index and every slot from 0 to
		// 51 is used.
		assertEquals(52, indexes.size());
		assertEquals(0, new Card(Card.DEUCE, Card.CLUBS).getIndex());
	}
}
