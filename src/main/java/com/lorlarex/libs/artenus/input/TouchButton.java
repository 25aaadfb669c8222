package com.lorlarex.libs.artenus.input;

/**
 * A width x height area centred on x, y. TouchInput gives it its own code; the code passed here
 * is kept as given.
 */
public final class TouchButton {

	final int code;
	final float width, height, x, y;

	public TouchButton(int code, float width, float height, float x, float y) {
		this.code = code;
		this.width = width;
		this.height = height;
		this.x = x;
		this.y = y;
	}

	boolean contains(float px, float py) {
		// Strict, so a touch exactly on an edge is outside: a 100 wide button at x 50 spans 0 to
		// 100.
		return Math.abs(px - x) < width / 2 && Math.abs(py - y) < height / 2;
	}

}
