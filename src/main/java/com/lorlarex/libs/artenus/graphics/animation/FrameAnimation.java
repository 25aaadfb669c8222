package com.lorlarex.libs.artenus.graphics.animation;

import com.lorlarex.libs.artenus.render.Actor;
import com.lorlarex.libs.artenus.render.Sprite;

/**
 * Steps a Sprite's frame through a list, ten frames a second. Mode 1 plays the list once and
 * stays on its last frame; mode 2 repeats it.
 */
public final class FrameAnimation implements UpdateListener {

	private static final float FRAMES_PER_SECOND = 10f;

	private final int[] frames;
	private final int mode;
	private float time;

	public FrameAnimation(int[] frames, int mode) {
		this.frames = frames;
		this.mode = mode;
	}

	@Override
	public void onUpdate(Actor actor, float seconds) {
		time += seconds;
		// Whole frames since the start: 0.35 s at ten a second is step 3.
		int step = (int) (time * FRAMES_PER_SECOND);
		// Any mode but 2 holds the last frame. frames must not be empty, and the actor must be a
		// Sprite.
		step = mode == 2 ? step % frames.length : Math.min(step, frames.length - 1);
		((Sprite) actor).setFrame(frames[step]);
	}

}
