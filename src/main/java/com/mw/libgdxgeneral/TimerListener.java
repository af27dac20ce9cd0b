/*
 * A single timer-end callback, handed by TimerActor to its CircleActor.
 */
package com.mw.libgdxgeneral;

public interface TimerListener {
	void timerFinished();
}
