package com.zalveren.poker.utils;

import java.util.TimerTask;

/**
 * Tells the server that a message's reply did not come in time, then ends the timer's thread.
 */
public class TimeOutTimerTask extends TimerTask {
	private TimerInterface server;
	private MyTimer timer;

	public TimeOutTimerTask(TimerInterface server, MyTimer timer) {
		this.server = server;
		this.timer = timer;
	}

	@Override
	public void run() {
		try {
			server.timerEnded(timer);
		} catch (Throwable t) {
			ErrorHandler.handleException(t);
		}
		timer.cancel();
	}
}
