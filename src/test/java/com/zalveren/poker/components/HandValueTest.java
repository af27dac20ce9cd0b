/*
 * Ranks players' hole cards plus a shared board by keying a TreeMap on HandValue, so the map's
 * iteration order is the ranking from strongest to weakest. Players whose values compare equal
 * land on the same key and share one list, which is how a split pot shows. The tests cover the
 * order of hand types, kickers, ties, the ace-low straight and the royal flush.
 */
package com.zalveren.poker.components;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;

public class HandValueTest
{
	private static final List<Card> BOARD = cards("2d", "7c", "9h", "Js", "Kd");

	private static List<Card> cards(String... texts)
	{
		List<Card> list = new ArrayList<Card>();
		for (String text : texts)
			list.add(new Card(text));
		return list;
	}

	/** Ranks the players' hole cards with the board as Table.getRankedPlayers does. */
	private static Map<HandValue, List<String>> rank(List<Card> board, String[]... players)
	{
		Map<HandValue, List<String>> rm = new TreeMap<HandValue, List<String>>();
		for (String[] p : players)
		{
			// Each player gets a new Hand from the board plus their two hole cards p[1] and p[2];
			// p[0] is only the name the map collects.
			Hand th = new Hand(board);
			th.addCards(cards(p[1], p[2]).toArray(new Card[2]));
			HandValue handValue = new HandValue(th);
			// TreeMap finds keys by compareTo, so a second player with an equal hand finds the
			// first player's list here and is appended to it.
			List<String> pls = rm.get(handValue);
			if (pls == null)
				pls = new LinkedList<String>();
			pls.add(p[0]);
			rm.put(handValue, pls);
		}
		return rm;
	}

	@Test
	public void strongerHandTypeComesFirst()
	{
		// Against this board, Tc Qh makes 9 to K straight, 9c 9s makes trips with 9h, Kh pairs Kd,
		// and Ah 3d is only ace high.
		Map<HandValue, List<String>> rm = rank(BOARD, new String[] {"pair", "Kh", "3c"},
				new String[] {"straight", "Tc", "Qh"}, new String[] {"trips", "9c", "9s"},
				new String[] {"high", "Ah", "3d"});
		List<String> order = new ArrayList<String>();
		for (List<String> pls : rm.values())
			order.addAll(pls);
		assertEquals(Arrays.asList("straight", "trips", "pair", "high"), order);
		HandValue best = rm.keySet().iterator().next();
		assertEquals(HandValueType.STRAIGHT, best.getType());
		// 13 - 2 is the king's rank, with deuce counted as 0 (T is 8 in CardTest), so a straight's
		// best five cards start at its top card.
		assertEquals(13 - 2, best.best5Cards.get(0).getRank());
	}

	@Test
	public void kickerDecidesBetweenEqualPairs()
	{
		Map<HandValue, List<String>> rm = rank(BOARD, new String[] {"queen", "Kh", "Qc"},
				new String[] {"ace", "Ks", "Ah"});
		assertEquals(Arrays.asList("ace"), rm.values().iterator().next());
		// Both players pair kings; index 2 is the first card after the pair, the top kicker, so
		// the ace beats the queen.
		assertEquals(Card.ACE, rm.keySet().iterator().next().best5Cards.get(2).getRank());
	}

	@Test
	public void equalHandsSplitThePot()
	{
		List<Card> board = cards("Ts", "Jh", "Qd", "Kc", "2s");
		Map<HandValue, List<String>> rm = rank(board, new String[] {"a", "Ac", "3d"},
				new String[] {"b", "Ad", "4h"}, new String[] {"c", "9c", "8h"});
		// a and b both make the ace-high straight T to A, while c makes only 9 to K, so there are
		// two keys for three players.
		assertEquals(2, rm.size());
		assertEquals(Arrays.asList("a", "b"), rm.values().iterator().next());
		assertEquals("Straight", rm.keySet().iterator().next().getDescription());
	}

	@Test
	public void wheelIsTheLowestStraightAndAceHighStraightFlushIsRoyal()
	{
		HandValue wheel = new HandValue(new Hand(cards("Ah", "2c", "3d", "4s", "5h", "Kc", "Kd")));
		HandValue six = new HandValue(new Hand(cards("6h", "2c", "3d", "4s", "5h", "Kc", "Kd")));
		assertEquals(HandValueType.STRAIGHT, wheel.getType());
		// compareTo is below zero for the stronger hand, so the 2 to 6 straight beats the wheel.
		assertTrue(six.compareTo(wheel) < 0);
		// The wheel's top card is the five (rank 3), so the ace plays low here.
		assertEquals(3, wheel.best5Cards.get(0).getRank());
		HandValue royal = new HandValue(new Hand(cards("Ah", "Kh", "Qh", "Jh", "Th", "9h", "2c")));
		assertEquals(HandValueType.ROYAL_FLUSH, royal.getType());
	}
}
