/*
 * Builds a colour filter that rotates the hue of drawn colours by a given angle in degrees and
 * leaves alpha untouched.
 */
package com.solteno;

import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;

/**
 * Colour filters for tinting drawables.
 */
public class ColorFilterGenerator {

	/**
	 * Rotates the hue by value degrees, clamped to -180..180, keeping luminance.
	 */
	public static ColorFilter adjustHue(float value) {
		// Clamps to -180..180, then turns degrees into radians: 90 gives π/2, and 270 is clamped
		// to 180, giving π.
		float angle = Math.max(-180f, Math.min(180f, value)) / 180f * (float) Math.PI;
		float cos = (float) Math.cos(angle);
		float sin = (float) Math.sin(angle);
		float lumR = 0.213f;
		float lumG = 0.715f;
		float lumB = 0.072f;
		// At angle 0 (cos 1, sin 0) the RGB rows reduce to the identity; for example, the first
		// row becomes lumR + (1 - lumR) = 1, lumG - lumG = 0 and lumB - lumB = 0.
		ColorMatrix cm = new ColorMatrix(new float[] {
				lumR + cos * (1 - lumR) + sin * (-lumR), lumG + cos * (-lumG) + sin * (-lumG), lumB + cos * (-lumB) + sin * (1 - lumB), 0, 0,
				lumR + cos * (-lumR) + sin * (0.143f), lumG + cos * (1 - lumG) + sin * (0.140f), lumB + cos * (-lumB) + sin * (-0.283f), 0, 0,
				lumR + cos * (-lumR) + sin * (-(1 - lumR)), lumG + cos * (-lumG) + sin * (lumG), lumB + cos * (1 - lumB) + sin * (lumB), 0, 0,
				0, 0, 0, 1, 0 });
		return new ColorMatrixColorFilter(cm);
	}
}
