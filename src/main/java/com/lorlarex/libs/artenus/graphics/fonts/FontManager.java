package com.lorlarex.libs.artenus.graphics.fonts;

import java.util.HashMap;
import java.util.Map;

import com.lorlarex.libs.artenus.graphics.textures.Font;

/**
 * One Font per res/raw font file, made on first request.
 */
public final class FontManager {

	private static final Map<Integer, Font> fonts = new HashMap<Integer, Font>();

	private FontManager() {
	}

	/**
	 * The same rawId gets the same Font each time, built only on the first request.
	 */
	public static Font getFont(int rawId) {
		Font font = fonts.get(rawId);
		if (font == null) {
			// Building copies the font file and draws the whole atlas, which is why it is kept.
			font = new Font(rawId);
			fonts.put(rawId, font);
		}
		return font;
	}

}
