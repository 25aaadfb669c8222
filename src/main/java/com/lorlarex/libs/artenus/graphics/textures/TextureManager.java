package com.lorlarex.libs.artenus.graphics.textures;

import java.util.HashMap;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Keeps one Texture per image resource, loaded on first use. A new GL surface makes every
 * texture count as not loaded, so each uploads again the next time it is used.
 */
public final class TextureManager {

	/**
	 * Set by init; Texture and Font reach resources and the cache dir through it.
	 */
	static Context context;
	/**
	 * null until the first surface, then set by setGL.
	 */
	static GL10 gl;
	// Bumped by each new surface; a texture is loaded only if it was uploaded in the current one.
	static int generation;

	private static final Map<Integer, Texture> textures = new HashMap<Integer, Texture>();
	/**
	 * Made from a bitmap, so it can upload again from it on each new surface.
	 */
	private static final Texture defaultTexture =
			new Texture(Bitmap.createBitmap(new int[]{0xffffffff}, 1, 1, Bitmap.Config.ARGB_8888));

	private TextureManager() {
	}

	public static void init(Context context) {
		TextureManager.context = context;
	}

	public static void setGL(GL10 gl) {
		TextureManager.gl = gl;
		// Every texture, the default one too, now counts as not loaded.
		generation++;
	}

	public static Texture get(int id) {
		Texture texture = textures.get(id);
		if (texture == null) {
			texture = new Texture(id);
			textures.put(id, texture);
		}
		if (!texture.isLoaded()) {
			texture.load();
		}
		return texture;
	}

	/**
	 * A plain white texture, not loaded until its first load() or use.
	 */
	public static Texture getDefault() {
		return defaultTexture;
	}

	public static int getDefaultWidth() {
		return defaultTexture.getWidth();
	}

	public static int getDefaultHeight() {
		return defaultTexture.getHeight();
	}

	/**
	 * Frees the GL textures of the given resources; a later get or draw loads them again.
	 */
	public static void unloadTextures(int... ids) {
		for (int id : ids) {
			Texture texture = textures.get(id);
			if (texture != null && texture.isLoaded()) {
				// Only textures in the map, never the default one. getId cannot reload here, as
				// isLoaded is true.
				gl.glDeleteTextures(1, new int[]{texture.getId()}, 0);
				// The next get or bind uploads it again.
				texture.generation = -1;
			}
		}
	}

}
