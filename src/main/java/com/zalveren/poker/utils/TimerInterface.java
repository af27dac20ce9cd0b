/*
 * Called by TimeOutTimerTask when a message's reply timer runs out.
 */
package com.zalveren.poker.utils;

public interface TimerInterface {
	void timerEnded(MyTimer timer);
}
