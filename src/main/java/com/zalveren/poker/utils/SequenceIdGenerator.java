package com.zalveren.poker.utils;

/**
 * Process-wide increasing ids for outgoing packets, starting at 1.
 */
public class SequenceIdGenerator {
	private static long lastId = 0;

	public static synchronized long generateNextId() {
		return ++lastId;
	}
}
