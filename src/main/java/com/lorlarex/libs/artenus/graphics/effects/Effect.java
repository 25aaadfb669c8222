package com.lorlarex.libs.artenus.graphics.effects;

import com.lorlarex.libs.artenus.render.Actor;

/**
 * An effect set as an actor's layer, applied each frame. Type 4 swings the actor's scale from
 * values[0] to values[1] and back, like a spring: values[2] (20 if not given) is its stiffness,
 * so the swing turns at sqrt(values[2]) radians a second. The scale never leaves the range between
 * the two.
 */
public final class Effect {

	private final int type;
	private final float[] values;
	private float time;

	public Effect(int type, float... values) {
		this.type = type;
		this.values = values;
	}

	public void apply(Actor actor, float seconds) {
		if (type == 4) {
			time += seconds;
			// Stiffness 20 turns about 4.47 radians a second, one full swing in about 1.4 s.
			double speed = Math.sqrt(values.length > 2 ? values[2] : 20f);
			// 1 at the start, 0 at values[1].
			float swing = (float) (1 + Math.cos(speed * time)) / 2;
			// swing runs from 1 to 0 and back, so the scale stays between values[0] and values[1];
			// values needs at least two entries.
			actor.setScale(values[1] + (values[0] - values[1]) * swing);
		}
	}

}
