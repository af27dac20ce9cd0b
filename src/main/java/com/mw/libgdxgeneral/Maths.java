/*
 * Geometry helpers for points along the segment between two vectors: the straight-line distance,
 * the midpoint, the points a quarter and three quarters of the way along, and a three-point set
 * pushed to the right to bend a curve. Each helper returns a new Vector2 and leaves its inputs
 * unchanged.
 */
package com.mw.libgdxgeneral;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.zalveren.poker.Assets;
import com.zalveren.poker.PlayingScreen;
import com.zalveren.poker.components.Card;

public class Maths {
	/**
	 * Arguments come as both x values and then both y values, not as two (x, y) pairs.
	 */
	public static double calculateDistance(final float X1, final float X2,
			final float Y1, final float Y2) {
		return Math.sqrt(Math.pow(Y2 - Y1, 2) + Math.pow(X2 - X1, 2));
	}

	public static Vector2 calculateMidPoint(final Vector2 vector1,
			final Vector2 vector2) {
		return new Vector2((vector1.x + vector2.x) / 2, (vector1.y + vector2.y)
				/ 2);
	}

	public static Vector2 calculateMidPointDown(final Vector2 vector1,
			final Vector2 vector2) {
		final Vector2 midpoint = calculateMidPoint(vector1, vector2);
		return calculateMidPoint(vector1, midpoint);
	}

	public static Vector2 calculateMidPointUp(final Vector2 vector1,
			final Vector2 vector2) {
		final Vector2 midpoint = calculateMidPoint(vector1, vector2);
		return calculateMidPoint(midpoint, vector2);
	}

	/**
	 * For (0,0) to (0,100) the result is (15,25), (30,50) and (15,75): the quarter, half and
	 * three-quarter points shifted right by 15, 30 and 15, so the middle bulges most.
	 */
	public static Vector2[] makeWavePointsForCurve(final Vector2 point1, final Vector2 point2) {
		final Vector2[] points = new Vector2[3];
		points[0] = calculateMidPointDown(point1, point2);
		points[1] = calculateMidPoint(point1, point2);
		points[2] = calculateMidPointUp(point1, point2);
		points[0] = new Vector2(points[0].x + 15, points[0].y);
		points[1] = new Vector2(points[1].x + 30, points[1].y);
		points[2] = new Vector2(points[2].x + 15, points[2].y);
		return points;
	}

	private static void drawPoint(final float x, final float y) {
		Card c= new Card(2,3);
		final Image i = new Image(Assets.cards.get(c.getIndex()));
		i.setPosition(x, y);
		PlayingScreen.stage.addActor(i);
	}
}
