/*
 * Draws a straight line as a rotated, scaled quad between two points, drawing any type 0 shadows
 * before the line itself.
 */
package com.lorlarex.libs.artenus.render;

import java.util.Iterator;

import javax.microedition.khronos.opengles.GL10;

import com.lorlarex.libs.artenus.data.Point2D;

public final class Line extends Actor {

	private Point2D start;
	private Point2D end;
	private float width;

	/**
	 * The points are kept, not copied, so setEnd writes into the caller's end point.
	 */
	public Line(Point2D start, Point2D end, float width) {
		this.start = start;
		this.end = end;
		this.width = width;
		updateGeometry();
	}

	/**
	 * Turns the endpoints into the Actor transform: centre at the midpoint, rotation along the
	 * segment, x scale as its length and y scale as the width. For start (0,0) and end (3,4) this
	 * gives position (1.5,2), rotation about 53.13 degrees and scale (5, width).
	 */
	private void updateGeometry() {
		float dx = end.x - start.x;
		float dy = end.y - start.y;
		this.position.x = (start.x + end.x) / 2f;
		this.position.y = (start.y + end.y) / 2f;
		setRotation((float) Math.toDegrees(Math.atan2(dy, dx)));
		setScale((float) Math.sqrt(dx * dx + dy * dy), width);
	}

	@Override
	public final void draw(GL10 gl) {
		gl.glDisable(GL10.GL_TEXTURE_2D);

		Iterator<Shadow> iterator = shadows.iterator();
		while (iterator.hasNext()) {
			Shadow shadow = iterator.next();
			if (shadow.type == 0) {
				gl.glColor4f(0, 0, 0, alpha * shadow.values[2]);
				gl.glPushMatrix();
				gl.glTranslatef(position.x + shadow.values[0], position.y + shadow.values[1], 0f);
				gl.glRotatef(rotation, 0f, 0f, 1f);
				gl.glScalef(scale.x, scale.y, 0f);
				gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
				gl.glPopMatrix();
			}
		}

		gl.glPushMatrix();
		gl.glTranslatef(position.x, position.y, 0);
		gl.glRotatef(rotation, 0f, 0f, 1f);
		gl.glScalef(scale.x, scale.y, 0);
		gl.glColor4f(
				color.r * alpha,
				color.g * alpha,
				color.b * alpha,
				alpha);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		gl.glPopMatrix();
	}

	public final void setEnd(float x, float y) {
		this.end.x = x;
		this.end.y = y;
		updateGeometry();
	}

}
