package com.lorlarex.libs.artenus.data;

/**
 * A point or vector in game units.
 */
public final class Point2D {

	/**
	 * Mutable in place: Scene's camera offset is one live, shared point.
	 */
	public float x, y;

	public Point2D(float x, float y) {
		this.x = x;
		this.y = y;
	}

}
