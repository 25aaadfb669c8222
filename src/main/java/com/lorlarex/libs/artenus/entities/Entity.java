package com.lorlarex.libs.artenus.entities;

import com.lorlarex.libs.artenus.data.Point2D;
import com.lorlarex.libs.artenus.ui.Scene;

/**
 * Something placed in a scene, with a position and a rotation.
 */
public abstract class Entity {

	/**
	 * x, y in game units, the space the scene's layers and camera use.
	 */
	public abstract void setPosition(float x, float y);

	public abstract Point2D getPosition();

	public abstract void setRotation(float degrees);

	public abstract float getRotation();

	public abstract void addTo(Scene scene);

}
