/*
 * Base for drawable entities: holds position, scale, rotation, RGB color, alpha and a list of
 * shadows that subclasses read in draw. Each frame the package calls update, which runs the
 * optional layer effect first and then the optional listener, so a listener sees values the effect
 * has already changed. Drawing is left to the abstract draw. Defaults are white, fully opaque,
 * unscaled and at the origin.
 */
package com.lorlarex.libs.artenus.render;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import com.lorlarex.libs.artenus.data.Point2D;
import com.lorlarex.libs.artenus.data.RGB;
import com.lorlarex.libs.artenus.entities.Entity;
import com.lorlarex.libs.artenus.graphics.animation.UpdateListener;
import com.lorlarex.libs.artenus.graphics.effects.Effect;
import com.lorlarex.libs.artenus.ui.Scene;

public abstract class Actor extends Entity {

	/**
	 * Kept in the order added; Line, Sprite and Text draw only entries of type 0.
	 */
	protected final List<Shadow> shadows = new ArrayList<Shadow>(1);
	protected final RGB color = new RGB(1, 1, 1);
	protected final Point2D position = new Point2D(0, 0);
	protected final Point2D scale = new Point2D(1, 1);
	protected Effect layer;
	protected UpdateListener listener;
	protected float rotation = 0.0f, alpha = 1.0f;

	protected Actor() {
	}

	public final void setAlpha(float alphaValue) {
		this.alpha = alphaValue;
	}

	public final float getAlpha() {
		return this.alpha;
	}

	/**
	 * A null point is ignored; otherwise the call goes through the overridable two-argument form.
	 */
	public final void setPosition(Point2D position) {
		if (position != null) {
			setPosition(position.x, position.y);
		}
	}

	@Override
	public void setPosition(float x, float y) {
		this.position.x = x;
		this.position.y = y;
	}

	/**
	 * Returns the live field, so changing the returned point moves the actor.
	 */
	@Override
	public final Point2D getPosition() {
		return this.position;
	}

	@Override
	public final void setRotation(float degrees) {
		this.rotation = degrees;
	}

	@Override
	public final float getRotation() {
		return this.rotation;
	}

	public final void setScale(float x) {
		this.scale.y = x;
		this.scale.x = x;
	}

	public final void setScale(float x, float y) {
		this.scale.x = x;
		this.scale.y = y;
	}

	public final Point2D getScale() {
		return this.scale;
	}

	public final void setColor(float r, float g, float b) {
		this.color.r = r;
		this.color.g = g;
		this.color.b = b;
	}

	/**
	 * Copies the three components, so later changes to the argument do not affect this actor.
	 */
	public final void setColor(RGB color) {
		this.color.r = color.r;
		this.color.g = color.g;
		this.color.b = color.b;
	}

	public final void translate(float dx, float dy) {
		position.x += dx;
		position.y += dy;
	}

	public final void setLayer(Effect layer) {
		this.layer = layer;
	}

	public final Effect getLayer() {
		return layer;
	}

	/**
	 * One listener called each frame after the layer; null clears it.
	 */
	public final void setListener(UpdateListener listener) {
		this.listener = listener;
	}

	/**
	 * Package-private; ActorList.updateAll calls it once for each actor in the list.
	 */
	final void update(float secondsElapsed) {
		if (layer != null) {
			layer.apply(this, secondsElapsed);
		}
		if (listener != null) {
			listener.onUpdate(this, secondsElapsed);
		}
	}

	public abstract void draw(GL10 gl);

	public final void addShadow(Shadow shadow) {
		shadows.add(shadow);
	}

	@Override
	public final void addTo(Scene container) {
		container.add(this);
	}

}
