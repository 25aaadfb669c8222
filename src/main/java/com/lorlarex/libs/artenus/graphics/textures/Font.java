package com.lorlarex.libs.artenus.graphics.textures;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * Draws text from one glyph texture holding the printable ASCII characters of a TTF font, each in
 * its own cell. Sizes are glyph heights in GL units.
 */
public final class Font {

	/**
	 * 95 glyphs, space through tilde.
	 */
	private static final char FIRST = 32, LAST = 126;
	// Glyphs are drawn at PIXELS px into cells PAD px wider than their advance on each side.
	private static final int PIXELS = 64, PAD = 4, CELL_HEIGHT = 80, BASELINE = 60, ATLAS_WIDTH = 512;

	/**
	 * Advances are per unit of size: a glyph 32 px wide at PIXELS 64 has advance 0.5.
	 */
	private final float[] advances = new float[LAST - FIRST + 1];
	private final float[] cellWidths = new float[advances.length];
	private final FloatBuffer[] uvs = new FloatBuffer[advances.length];
	private final Texture texture;

	/**
	 * Builds the glyph texture of the res/raw TTF file rawId (copied to the cache dir, as a
	 * Typeface needs a file).
	 */
	public Font(int rawId) {
		// Kept when copying the file throws an IOException.
		Typeface typeface = Typeface.DEFAULT;
		try {
			// One cache file per rawId, written again each time a Font is built.
			File file = new File(TextureManager.context.getCacheDir(), "font" + rawId + ".ttf");
			try (InputStream in = TextureManager.context.getResources().openRawResource(rawId);
					OutputStream out = new FileOutputStream(file)) {
				byte[] buffer = new byte[4096];
				// Stops at end of stream, when read returns -1.
				for (int n; (n = in.read(buffer)) > 0; ) {
					out.write(buffer, 0, n);
				}
			}
			typeface = Typeface.createFromFile(file);
		} catch (IOException e) {
		}
		Paint paint = new Paint();
		paint.setTypeface(typeface);
		paint.setTextSize(PIXELS);
		paint.setAntiAlias(true);
		paint.setColor(Color.WHITE);

		// Cells are laid out in rows across a power-of-two wide texture.
		int[] cellX = new int[advances.length], cellY = new int[advances.length];
		int x = 0, y = 0;
		for (int i = 0; i < advances.length; i++) {
			float advance = paint.measureText(String.valueOf((char) (FIRST + i)));
			advances[i] = advance / PIXELS;
			// Whole pixels plus padding on both sides: an advance of 35.2 px gives a 44 px cell.
			cellWidths[i] = (int) Math.ceil(advance) + 2 * PAD;
			// A cell that would cross the right edge starts a new row.
			if (x + cellWidths[i] > ATLAS_WIDTH) {
				x = 0;
				y += CELL_HEIGHT;
			}
			cellX[i] = x;
			cellY[i] = y;
			x += cellWidths[i];
		}
		// A power of two at least as tall as the rows: two rows (y = 80) give 159, then 128, then
		// 256.
		int height = Integer.highestOneBit(y + CELL_HEIGHT - 1) * 2;

		Bitmap bitmap = Bitmap.createBitmap(ATLAS_WIDTH, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		for (int i = 0; i < advances.length; i++) {
			// Drawn PAD px in from the cell's left, with the baseline BASELINE px down.
			canvas.drawText(String.valueOf((char) (FIRST + i)), cellX[i] + PAD, cellY[i] + BASELINE, paint);
			float left = (float) cellX[i] / ATLAS_WIDTH;
			float right = (cellX[i] + cellWidths[i]) / ATLAS_WIDTH;
			float top = (float) cellY[i] / height;
			float bottom = (float) (cellY[i] + CELL_HEIGHT) / height;
			// Corners in the order of Stage's quad: left-top, right-top, left-bottom,
			// right-bottom.
			float[] coords = new float[]{left, top, right, top, left, bottom, right, bottom};
			// Direct and in native order, as glTexCoordPointer reads the memory itself.
			ByteBuffer byteBuffer = ByteBuffer.allocateDirect(coords.length * 4);
			byteBuffer.order(ByteOrder.nativeOrder());
			uvs[i] = byteBuffer.asFloatBuffer();
			uvs[i].put(coords);
			((Buffer) uvs[i]).position(0);
		}
		texture = new Texture(bitmap);
	}

	/**
	 * What the font can draw: printable ASCII, every other character becoming a space.
	 */
	public static String prepare(String text) {
		char[] chars = text.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			if (chars[i] < FIRST || chars[i] > LAST) {
				chars[i] = ' ';
			}
		}
		return new String(chars);
	}

	private static int glyph(char c) {
		// Anything outside the range draws as index 0, the space, as prepare would turn it.
		return c < FIRST || c > LAST ? 0 : c - FIRST;
	}

	public float getWidth(char[] chars, float size) {
		float width = 0;
		for (char c : chars) {
			// Width grows with size: ten glyphs of advance 0.5 at size 40 are 200 wide.
			width += advances[glyph(c)] * size;
		}
		return width;
	}

	/**
	 * x, y is where the text starts, on the middle of its line, or its centre when centered.
	 */
	public void draw(GL10 gl, char[] chars, float x, float y, float size, float rotation, boolean centered) {
		// Centred text starts half its width to the left of x.
		float pen = centered ? -getWidth(chars, size) / 2 : 0;
		// Atlas pixels to GL units: size 32 makes one atlas pixel 0.5.
		float scale = size / PIXELS;
		gl.glPushMatrix();
		gl.glTranslatef(x, y, 0);
		gl.glRotatef(rotation, 0f, 0f, 1f);
		for (char c : chars) {
			int i = glyph(c);
			// Binding per glyph sets that glyph's texture coordinates; the texture uploads here
			// first if the surface lacks it.
			texture.bind(gl, uvs[i], GL10.GL_CLAMP_TO_EDGE);
			// The quad is centred, so its middle goes half a cell right of the pen, less the PAD
			// px the glyph starts in from the cell's left.
			texture.draw(gl, pen + cellWidths[i] * scale / 2 - PAD * scale, 0, cellWidths[i] * scale, CELL_HEIGHT * scale, 0);
			pen += advances[i] * size;
		}
		gl.glPopMatrix();
	}

}
