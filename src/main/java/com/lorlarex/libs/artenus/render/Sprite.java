/*
 * Draws one cell of a texture grid as a textured quad, resolving its texture lazily on the first
 * draw call.
 */
package com.lorlarex.libs.artenus.render;

import java.util.Iterator;

import javax.microedition.khronos.opengles.GL10;

import com.lorlarex.libs.artenus.graphics.textures.Texture;
import com.lorlarex.libs.artenus.graphics.textures.TextureManager;

public final class Sprite extends Actor {

	private int textureId = -1, frame;
	private Texture texture = null;
	private TextureGrid grid = null;

	public Sprite(int texture, TextureGrid grid) {
		this.grid = grid;
		this.frame = 0;
		this.textureId = texture;
	}

	public void setFrame(int index) {
		frame = index;
	}

	@Override
	public void draw(GL10 gl) {
		// The first call only resolves the texture and draws nothing; drawing starts on the next
		// call. Without a grid, the default texture is used with a single full-size cell and
		// textureId is ignored.
		if (texture == null) {
			if (grid == null) {
				texture = TextureManager.getDefault();
				grid = new TextureGrid(TextureManager.getDefaultWidth(), TextureManager.getDefaultHeight(), 1);
				if (!texture.isLoaded()) {
					texture.load();
				}
			} else {
				texture = TextureManager.get(textureId);
			}
		} else {
			if (alpha != 0f) {
				// UV buffers are built once, from the size of the first texture seen.
				if (!grid.isBuilt()) {
					grid.buildBuffers(texture.getWidth(), texture.getHeight());
				}

				float sw = scale.x * grid.cellWidth;
				float sh = scale.y * grid.cellHeight;

				// frame indexes the row-major cell buffers, so it must be below columns times
				// rows.
				texture.bind(gl, grid.uvBuffers[frame], GL10.GL_CLAMP_TO_EDGE);

				Iterator<Shadow> iterator = shadows.iterator();
				while (iterator.hasNext()) {
					Shadow shadow = iterator.next();
					if (shadow.type == 0) {
						gl.glColor4f(0, 0, 0, alpha * shadow.values[2]);
						texture.draw(gl, position.x + shadow.values[0], position.y + shadow.values[1], sw, sh, rotation);
					}
				}

				gl.glColor4f(
						alpha * color.r,
						alpha * color.g,
						alpha * color.b,
						alpha);

				texture.draw(gl, position.x, position.y, sw, sh, rotation);
			}
		}
	}

	public int getFrame() {
		return frame;
	}

}
