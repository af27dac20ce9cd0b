package com.zalveren.poker.components;

/**
 * The moves a player may be allowed; the names are those of UserAction.action.
 */
public enum Action {
	FOLD, CHECK, CALL, BET, RAISE
}
