package com.solteno.util;

import android.graphics.Bitmap;

/**
 * A snapshot of a view, and whether memory was short when it was taken (it is then scaled down).
 */
public class LowMemoryBitmap {
	private Bitmap bitmap;
	private boolean lowMemory;

	public LowMemoryBitmap(Bitmap bitmap, boolean lowMemory) {
		this.bitmap = bitmap;
		this.lowMemory = lowMemory;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public boolean isLowMemory() {
		return lowMemory;
	}
}
