package com.lorlarex.libs.artenus.graphics.animation;

import com.lorlarex.libs.artenus.render.Actor;

/**
 * Called once a frame for the actor it is set on.
 */
public interface UpdateListener {

	/**
	 * seconds is the time this frame covers; listeners such as FrameAnimation add it up.
	 */
	void onUpdate(Actor actor, float seconds);

}
