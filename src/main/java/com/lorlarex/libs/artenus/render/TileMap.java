/*
 * Draws a grid of tiles from one texture, each tile picking a horizontal slice by index and tinted
 * by its own brightness. Only the cells around the camera offset and within the view size are
 * drawn. Texture slices are built on the first draw, so the texture's size must be known by then.
 */
package com.lorlarex.libs.artenus.render;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

import com.lorlarex.libs.artenus.data.Point2D;
import com.lorlarex.libs.artenus.graphics.textures.Texture;
import com.lorlarex.libs.artenus.graphics.textures.TextureManager;
import com.lorlarex.libs.artenus.ui.Scene;

public final class TileMap extends Actor {

	private float tileWidth, tileHeight;
	private Texture texture;
	private FloatBuffer[] quads = null;
	/**
	 * Indexed [column][row]; each value picks one of the texture slices built in draw.
	 */
	private int[][] tiles;
	/**
	 * New float arrays start at 0, so each tile draws black and transparent until its brightness
	 * is set.
	 */
	private float[][] brightness;
	private Scene camera;
	private float viewWidth, viewHeight, margin;

	public TileMap(Scene camera, int textureSource, float tileWidth, float tileHeight, float margin, int columns, int rows) {
		this.tileWidth = tileWidth;
		this.tileHeight = tileHeight;
		this.texture = TextureManager.get(textureSource);
		this.tiles = new int[columns][rows];
		this.brightness = new float[columns][rows];
		this.camera = camera;
		// Default view of 200 by 200 until setViewSize is called.
		this.viewWidth = 200;
		this.viewHeight = 200;
		this.margin = margin;
	}

	// converts an x coordinate to the index of the nearest tile column
	private int columnAt(float x) {
		// Tiles stand the width less both margins apart. Rounds to the nearest column: with a
		// spacing of 32, x 40 gives (40 - 16) / 32 + 0.5 = 1.25, so column 1. The int cast
		// truncates toward zero, so negative results also land on 0.
		float spacing = tileWidth - margin * 2f;
		return (int) ((x - spacing / 2) / spacing + 0.5f);
	}

	// converts a y coordinate to the index of the nearest tile row
	private int rowAt(float y) {
		// Same rounding as columnAt, using the tile height less both margins.
		float spacing = tileHeight - margin * 2f;
		return (int) ((y - spacing / 2) / spacing + 0.5f);
	}

	public float getBrightness(int column, int row) {
		// Out-of-range cells read as 1.0 instead of throwing.
		float result = 1.0f;
		try {
			result = brightness[column][row];
		} catch (Exception e) {
		}
		return result;
	}

	public void setBrightness(int column, int row, float value) {
		// Writes to out-of-range cells are ignored.
		try {
			brightness[column][row] = value;
		} catch (Exception e) {
		}
	}

	public void setTile(int column, int row, int value) {
		tiles[column][row] = value;
	}

	@Override
	public void draw(GL10 gl) {
		if (quads == null) {
			// One slice per whole tile width in the texture, so a 256-pixel texture with 32-pixel
			// tiles gives 8. Each slice spans only the top tileHeight pixels, and its right edge
			// stops one pixel short, so slice 2 runs from u 0.25 to 95/256.
			quads = new FloatBuffer[(int) (texture.getWidth() / tileWidth)];

			for (int i = 0; i < quads.length; i++) {
				float uLeft = tileWidth * i / texture.getWidth();
				float uRight = (tileWidth * (i + 1) - 1) / texture.getWidth();
				float vBottom = tileHeight / texture.getHeight();
				float uvs[] = new float[]{uLeft, 0, uRight, 0, uLeft, vBottom, uRight, vBottom};
				ByteBuffer byteBuffer = ByteBuffer.allocateDirect(uvs.length * 4);
				byteBuffer.order(ByteOrder.nativeOrder());
				quads[i] = byteBuffer.asFloatBuffer();
				quads[i].put(uvs);
				((Buffer) quads[i]).position(0);
			}
		}

		Point2D camPos = camera.getCameraOffset();

		// The negated camera offset marks the view's left and top edges, clamped to the grid.
		int columnLeft = Math.max(0, Math.min(columnAt(-camPos.x), tiles.length));
		int rowTop = Math.max(0, Math.min(rowAt(-camPos.y), tiles[0].length));
		float tileW = tileWidth - margin * 2f;
		float tileH = tileHeight - margin * 2f;
		// Two extra columns cover partial tiles at both edges: a 200-wide view with 32-unit
		// spacing draws 6 + 2 columns from columnLeft, capped at the grid width.
		int columnRight = Math.min(tiles.length, ((int) (viewWidth / tileW)) + columnLeft + 2);
		int rowBottom = Math.min(tiles[0].length, ((int) (viewHeight / tileH)) + rowTop + 2);

		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, texture.getId());
		gl.glPushMatrix();
		gl.glRotatef(rotation, 0f, 0f, 1f);
		for (int col = columnLeft; col < columnRight; col++) {
			for (int row = rowTop; row < rowBottom; row++) {
				float b = alpha * brightness[col][row];
				gl.glColor4f(b, b, b, b);
				gl.glPushMatrix();
				// Tiles are placed tileW apart and centred in their cells, while the quad is
				// scaled by the full tileWidth and tileHeight.
				gl.glTranslatef((col + 0.5f) * tileW, (row + 0.5f) * tileH, 0);
				gl.glScalef(tileWidth, tileHeight, 0);
				// Each tile value must be below the number of slices built above.
				gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, quads[tiles[col][row]]);
				gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
				gl.glPopMatrix();
			}
		}
		gl.glPopMatrix();
	}

	public int getTile(int column, int row) {
		return tiles[column][row];
	}

	public void setViewSize(float width, float height) {
		this.viewWidth = width;
		this.viewHeight = height;
	}

	public int getColumns() {
		return this.tiles.length;
	}

	public int getRows() {
		return this.tiles[0].length;
	}

	public float getWidth() {
		return this.tiles.length * tileWidth;
	}

	public float getHeight() {
		return this.tiles[0].length * tileHeight;
	}

}
