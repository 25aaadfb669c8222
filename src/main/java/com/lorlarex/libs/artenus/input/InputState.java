package com.lorlarex.libs.artenus.input;

import com.lorlarex.libs.artenus.data.Point2D;

/**
 * What the player holds: buttons by code and a direction.
 */
public interface InputState {

	/**
	 * code is a bit mask; TouchInput's buttons use 16, 32, 64, and so on.
	 */
	boolean isPressed(int code);

	/**
	 * For TouchInput a unit vector, or (0, 0) when the stick is released.
	 */
	Point2D getDirection();

}
