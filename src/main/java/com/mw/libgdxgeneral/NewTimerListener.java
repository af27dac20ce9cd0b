package com.mw.libgdxgeneral;

/**
 * Told by NewTimerActor when it starts, at two thirds and one third of the time left, and at the
 * end.
 */
public interface NewTimerListener {
	void firstcallback();

	void timerOrange();

	void timerRed();

	void timerFinished();
}
