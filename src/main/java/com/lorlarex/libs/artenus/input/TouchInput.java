package com.lorlarex.libs.artenus.input;

import java.util.ArrayList;
import java.util.List;

import android.view.MotionEvent;

import com.lorlarex.libs.artenus.data.Point2D;

/**
 * Touches as a stick and buttons. A touch that starts outside every button works the stick: the
 * direction is the unit vector from where it went down towards the finger, (0, 0) once released.
 * Buttons get the codes 16, 32, 64, ... in the order added and are pressed while another finger
 * is inside them. Touches carry no finger id, so each move or release goes to the nearest finger.
 */
public final class TouchInput implements InputState {

	private final List<TouchButton> buttons = new ArrayList<>();
	private final List<float[]> fingers = new ArrayList<>();
	/**
	 * The finger array working the stick, compared by identity.
	 */
	private float[] stick;
	private float stickX, stickY;
	/**
	 * Bit 16 << i set for each pressed button i.
	 */
	private int pressed;
	/**
	 * Replaced rather than changed, so a point already handed out keeps its values.
	 */
	private Point2D direction = new Point2D(0, 0);

	/**
	 * Drops every button.
	 */
	public void reset() {
		buttons.clear();
		// Recomputed so that no removed button stays pressed.
		update();
	}

	public void addButton(TouchButton button) {
		buttons.add(button);
	}

	/**
	 * Where the stick was pressed.
	 */
	public float getX() {
		return stickX;
	}

	public float getY() {
		return stickY;
	}

	@Override
	public boolean isPressed(int code) {
		return (pressed & code) != 0;
	}

	@Override
	public Point2D getDirection() {
		return direction;
	}

	/**
	 * Takes one touch in game units with a MotionEvent action (down, up or move); true when the
	 * buttons or the direction changed.
	 */
	public boolean onTouch(int action, float x, float y) {
		if (action == MotionEvent.ACTION_DOWN) {
			float[] finger = {x, y};
			fingers.add(finger);
			// One stick at a time; a touch that starts on a button never takes it, even after
			// sliding off.
			if (stick == null && buttonAt(x, y) < 0) {
				stick = finger;
				stickX = x;
				stickY = y;
			}
		} else {
			float[] finger = null;
			float best = Float.MAX_VALUE;
			for (float[] f : fingers) {
				float d = (f[0] - x) * (f[0] - x) + (f[1] - y) * (f[1] - y);
				if (d < best) {
					best = d;
					finger = f;
				}
			}
			// A move or release with no finger down is ignored.
			if (finger == null) {
				return false;
			}
			finger[0] = x;
			finger[1] = y;
			if (action == MotionEvent.ACTION_UP) {
				fingers.remove(finger);
				if (finger == stick) {
					stick = null;
				}
			}
		}
		return update();
	}

	private int buttonAt(float x, float y) {
		for (int i = 0; i < buttons.size(); i++) {
			if (buttons.get(i).contains(x, y)) {
				return i;
			}
		}
		return -1;
	}

	private boolean update() {
		int mask = 0;
		for (float[] finger : fingers) {
			// The stick finger never presses a button, even when over one.
			int button = finger == stick ? -1 : buttonAt(finger[0], finger[1]);
			if (button >= 0) {
				// Button i gets 16 << i: the first 16, the third 64.
				mask |= 16 << button;
			}
		}
		float dx = 0, dy = 0;
		if (stick != null) {
			dx = stick[0] - stickX;
			dy = stick[1] - stickY;
			float length = (float) Math.sqrt(dx * dx + dy * dy);
			// A stick not moved yet gives (0, 0), not NaN.
			if (length > 0) {
				dx /= length;
				dy /= length;
			}
		}
		// Exact float comparison, so any movement of the stick counts as a change.
		boolean changed = mask != pressed || dx != direction.x || dy != direction.y;
		pressed = mask;
		if (changed) {
			direction = new Point2D(dx, dy);
		}
		return changed;
	}

}
