/*
 * Produces an alpha level that swings between two values, measured in wall-clock milliseconds
 * since start(). Each cycle lasts dur ms: even cycles run start to end and odd cycles run end to
 * start. Once maxcycles cycles have passed, the end level is returned.
 */
package com.mw.libgdxgeneral;

public class AlphaAnim {
	float start, end;
	long dur;
	int maxcycles;
	long startTime = 0;
	boolean forward = true;

	/**
	 * Both levels are clamped to 0..1. A non-positive duration becomes 1 ms and negative cycles
	 * become 0, which counts as finished at once.
	 */
	public AlphaAnim(float from, float to, long duration, int cycles) {
		if (from > 1) {
			from = 1;
		} else if (from < 0) {
			from = 0;
		}
		start = from;

		if (to > 1) {
			to = 1;
		} else if (to < 0) {
			to = 0;
		}
		end = to;
		dur = duration <= 0 ? 1 : duration;
		maxcycles = cycles < 0 ? 0 : cycles;
	}

	public boolean finished() {
		long currentCycle = (System.currentTimeMillis() - startTime) / dur;
		if (currentCycle < maxcycles) {
			return false;
		}
		return true;
	}

	public void start() {
		// A call while cycles remain is ignored. Before the first start, startTime is 0, so the
		// animation already counts as finished.
		if (!finished()) {
			return;
		}
		startTime = System.currentTimeMillis();
	}

	public float getNextValue() {
		if (finished()) {
			return end;
		}
		long now = System.currentTimeMillis();
		long currentCycle = (now - startTime) / dur;
		if (currentCycle % 2 == 0) {
			forward = true;
		} else {
			forward = false;
		}
		long diff = (now - startTime) % dur;
		if (forward) {
			// Start 0, end 1, dur 1000 and diff 250 give 0.25.
			return end / dur * diff + (dur - diff) * (start / dur);
		} else {
			return start / dur * diff + (dur - diff) * (end / dur);
		}
	}
}
