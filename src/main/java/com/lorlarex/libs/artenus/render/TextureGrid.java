/*
 * Describes a sprite sheet as equal cells and builds a texture-coordinate buffer for each cell on
 * demand.
 */
package com.lorlarex.libs.artenus.render;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public final class TextureGrid {
	/**
	 * Cell size in texture pixels; Sprite also uses it as the drawn size before scaling.
	 */
	float cellWidth;
	float cellHeight;
	FloatBuffer[] uvBuffers;
	private int columns;
	private int rows;
	private int offsetX;
	private int offsetY;

	public TextureGrid(float width, float height, int columns) {
		this(width, height, columns, 1);
	}

	public TextureGrid(float width, float height, int columns, int rows) {
		this(width, height, columns, rows, 0, 0);
	}

	public TextureGrid(float width, float height, int columns, int rows, int offsetX, int offsetY) {
		this.cellWidth = width;
		this.cellHeight = height;
		this.columns = columns;
		this.rows = rows;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
	}

	/**
	 * Takes the texture size in pixels. For 32x32 cells in a 128x64 texture, cell c=1, r=0 gets u
	 * from 0.25 to 0.5 and v from 0 to 0.5. Corners go top-left, top-right, bottom-left,
	 * bottom-right to suit a triangle strip.
	 */
	void buildBuffers(int width, int height) {
		uvBuffers = new FloatBuffer[columns * rows];
		for (int r = 0; r < rows; r++) {
			for (int c = 0; c < columns; c++) {
				float left = (offsetX + cellWidth * c) / width;
				float right = (offsetX + cellWidth * (c + 1)) / width;
				float top = (offsetY + cellHeight * r) / height;
				float bottom = (offsetY + cellHeight * (r + 1)) / height;
				float uvs[] = new float[]{left, top, right, top, left, bottom, right, bottom};
				// Direct native-order buffers can be handed to GL, and the position is reset to 0
				// so reading starts at the first value.
				ByteBuffer byteBuffer = ByteBuffer.allocateDirect(uvs.length * 4);
				byteBuffer.order(ByteOrder.nativeOrder());
				FloatBuffer floatBuffer = byteBuffer.asFloatBuffer();
				floatBuffer.put(uvs);
				((Buffer) floatBuffer).position(0);
				uvBuffers[(r * columns) + c] = floatBuffer;
			}
		}
	}

	boolean isBuilt() {
		return uvBuffers != null;
	}

}
