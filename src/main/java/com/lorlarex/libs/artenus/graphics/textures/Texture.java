package com.lorlarex.libs.artenus.graphics.textures;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * An image in GL, from a resource or from a bitmap the engine drew. It is drawn as the shared
 * unit quad centred on the origin (the vertex pointer Stage sets), moved, turned and scaled.
 */
public final class Texture {

	private final int resourceId;
	private final Bitmap source;
	private int id, width, height;
	/**
	 * -1 matches no surface generation, so a new texture counts as not loaded.
	 */
	int generation = -1;

	/**
	 * Width and height stay 0 until the first load decodes the resource.
	 */
	Texture(int resourceId) {
		this.resourceId = resourceId;
		this.source = null;
	}

	/**
	 * The bitmap is kept and never recycled here, so it can be uploaded again on a new surface.
	 */
	Texture(Bitmap source) {
		this.resourceId = 0;
		this.source = source;
		this.width = source.getWidth();
		this.height = source.getHeight();
	}

	/**
	 * The GL texture name; the texture is uploaded first if the current surface lacks it.
	 */
	public int getId() {
		if (!isLoaded()) {
			load();
		}
		return id;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public boolean isLoaded() {
		return generation == TextureManager.generation;
	}

	/**
	 * Decodes the image at its own size and uploads it as RGBA; without a GL surface yet only
	 * the size is read.
	 */
	public void load() {
		Bitmap bitmap = source;
		if (bitmap == null) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// inScaled false keeps the file's pixel size rather than scaling it to the screen
			// density.
			options.inScaled = false;
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			bitmap = BitmapFactory.decodeResource(TextureManager.context.getResources(), resourceId, options);
			width = bitmap.getWidth();
			height = bitmap.getHeight();
		}
		GL10 gl = TextureManager.gl;
		// Without GL the generation is left as it was, so the next use tries the upload again.
		if (gl != null) {
			int[] names = new int[1];
			gl.glGenTextures(1, names, 0);
			id = names[0];
			gl.glBindTexture(GL10.GL_TEXTURE_2D, id);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
			// Copied by hand rather than through GLUtils, whose natives Robolectric lacks.
			ByteBuffer pixels = ByteBuffer.allocateDirect(bitmap.getRowBytes() * height);
			pixels.order(ByteOrder.nativeOrder());
			bitmap.copyPixelsToBuffer(pixels);
			((Buffer) pixels).position(0);
			gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGBA, width, height, 0,
					GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, pixels);
			generation = TextureManager.generation;
		}
		// Only a decoded resource bitmap is freed; each later load decodes it again.
		if (bitmap != source) {
			bitmap.recycle();
		}
	}

	/**
	 * Loads the texture first if needed, through getId; wrap applies to both axes.
	 */
	public void bind(GL10 gl, FloatBuffer uv, int wrap) {
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, getId());
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, wrap);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, wrap);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, uv);
	}

	/**
	 * x, y is the centre, as the unit quad is centred on the origin; rotation is in degrees about
	 * that centre.
	 */
	public void draw(GL10 gl, float x, float y, float w, float h, float rotation) {
		gl.glPushMatrix();
		gl.glTranslatef(x, y, 0);
		gl.glRotatef(rotation, 0f, 0f, 1f);
		// z is scaled to 0, everything being flat.
		gl.glScalef(w, h, 0);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		gl.glPopMatrix();
	}

}
