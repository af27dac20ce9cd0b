/*
 * Carries one player action: its name, bet amount and whether it is all-in.
 */
package com.zalveren.poker.components;

public class UserAction {
	public String action;
	public double bet;
	public boolean allIn;

	public UserAction(String actionName, double bet, boolean allIn) {
		this.action = actionName;
		this.bet = bet;
		this.allIn = allIn;
	}
}
