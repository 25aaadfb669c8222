package com.lorlarex.libs.artenus.data;

/**
 * A colour with components from 0 to 1.
 */
public final class RGB {

	public float r, g, b;

	public RGB(float r, float g, float b) {
		this.r = r;
		this.g = g;
		this.b = b;
	}

	/**
	 * From six hex digits, such as "b1cc3a".
	 */
	public RGB(String hex) {
		// Only the low 24 bits are read: "b1cc3a" gives r = 177 / 255, about 0.694.
		int value = Integer.parseInt(hex, 16);
		this.r = ((value >> 16) & 0xff) / 255f;
		this.g = ((value >> 8) & 0xff) / 255f;
		this.b = (value & 0xff) / 255f;
	}

}
