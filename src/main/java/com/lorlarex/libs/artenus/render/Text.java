/*
 * Draws a string with a font at the actor's position and rotation, drawing any type 0 shadows
 * before the text itself.
 */
package com.lorlarex.libs.artenus.render;

import java.util.Iterator;

import javax.microedition.khronos.opengles.GL10;

import com.lorlarex.libs.artenus.graphics.textures.Font;

public final class Text extends Actor {

	private char[] chars;
	private Font font;
	private boolean centered;

	public Text(Font font, int size) {
		this(font, size, "");
	}

	public Text(Font font, int size, String text) {
		this.centered = false;
		this.font = font;
		setText(text);
		// Both scale axes hold the size, but draw passes only scale.x to the font.
		setScale(size, size);
	}

	public final void setText(String text) {
		// Null becomes an empty array; other text goes through Font.prepare first.
		if (text != null) {
			this.chars = Font.prepare(text).toCharArray();
		} else {
			this.chars = new char[0];
		}
	}

	@Override
	public final void draw(GL10 gl) {
		if (alpha != 0f) {
			Iterator<Shadow> iterator = shadows.iterator();
			while (iterator.hasNext()) {
				Shadow shadow = iterator.next();
				if (shadow.type == 0) {
					gl.glColor4f(0, 0, 0, shadow.values[2] * alpha);
					font.draw(
							gl,
							chars,
							position.x + shadow.values[0],
							position.y + shadow.values[1],
							scale.x,
							rotation,
							centered);
				}
			}
			gl.glColor4f(
					alpha * color.r,
					alpha * color.g,
					alpha * color.b,
					alpha);
			font.draw(gl, chars, position.x, position.y, scale.x, rotation, centered);
		}
	}

	/**
	 * Uses the current text, scale and rotation, so call it after those are set. Shifts by half
	 * the text width along the rotation: width 100 at rotation 0, not centered, gives x = anchorX
	 * - 50; centered shifts forward instead.
	 */
	public void setAnchor(float textAnchorX, float textAnchorY) {
		float anchorOffset = font.getWidth(chars, scale.x) / (centered ? -2 : 2);
		double angle = Math.toRadians(rotation);
		setPosition(
				textAnchorX - (float) Math.cos(angle) * anchorOffset,
				textAnchorY - (float) Math.sin(angle) * anchorOffset);
	}

}
