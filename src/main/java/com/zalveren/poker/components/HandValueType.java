package com.zalveren.poker.components;

/**
 * Poker hand types, weakest first. The descriptions are saved in the statistics.
 */
public enum HandValueType {
	HIGH_CARD("High Card", 1), ONE_PAIR("One Pair", 2), TWO_PAIRS("Two Pairs", 3),
	THREE_OF_A_KIND("Three of a Kind", 4), STRAIGHT("Straight", 5), FLUSH("Flush", 6),
	FULL_HOUSE("Full House", 7), FOUR_OF_A_KIND("Four of a Kind", 8),
	STRAIGHT_FLUSH("Straight Flush", 9), ROYAL_FLUSH("Royal Flush", 10);

	private final String description;
	private final int value;

	HandValueType(String description, int value) {
		this.description = description;
		this.value = value;
	}

	public String getDescription() {
		return description;
	}

	public int getValue() {
		return value;
	}

	/**
	 * The type with this description (or name), or null.
	 */
	public static HandValueType getType(String description) {
		for (HandValueType type : values()) {
			if (type.description.equalsIgnoreCase(description) || type.name().equalsIgnoreCase(description)) {
				return type;
			}
		}
		return null;
	}
}
