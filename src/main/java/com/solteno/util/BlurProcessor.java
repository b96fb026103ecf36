package com.solteno.util;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.Log;
import android.view.View;

/**
 * Makes the blurred backgrounds of dialogs and menus: a snapshot of a view, blurred with
 * RenderScript.
 */
public class BlurProcessor {

	/**
	 * Snapshots are scaled down by this factor when memory is short.
	 */
	private static final int LOW_MEMORY_SCALE = 4;

	private RenderScript rs;

	public BlurProcessor(RenderScript rs) {
		this.rs = rs;
	}

	/**
	 * Blurs src with the RenderScript intrinsic at renderScriptRadius (1 to 25 pixels), radius
	 * times over. src itself is left as it is. Where RenderScript cannot run, src is returned
	 * unblurred, so the dialog still opens.
	 */
	public Bitmap blur(Bitmap src, int renderScriptRadius, int radius) {
		try {
			Bitmap result = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
			Allocation input = Allocation.createFromBitmap(rs, src);
			Allocation output = Allocation.createTyped(rs, input.getType());
			ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
			script.setRadius(Math.max(1, Math.min(25, renderScriptRadius)));
			for (int i = 0; i < Math.max(1, radius); i++) {
				script.setInput(input);
				script.forEach(output);
				Allocation blurred = output;
				output = input;
				input = blurred;
			}
			input.copyTo(result);
			input.destroy();
			output.destroy();
			script.destroy();
			return result;
		} catch (RuntimeException e) {
			Log.d("BlurProcessor", "blur", e);
			return src;
		}
	}

	/**
	 * Draws the view into a new bitmap. When the system reports low memory, or the heap has no
	 * room for two full-size copies, the bitmap is scaled down and isLowMemory is true. A view not
	 * laid out yet gives a 1x1 bitmap.
	 */
	public static LowMemoryBitmap getLowMemoryBitmapFromView(View view, Context context) {
		int width = Math.max(1, view.getWidth());
		int height = Math.max(1, view.getHeight());

		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memoryInfo);
		Runtime runtime = Runtime.getRuntime();
		long freeHeap = runtime.maxMemory() - (runtime.totalMemory() - runtime.freeMemory());
		boolean lowMemory = memoryInfo.lowMemory || 2L * 4 * width * height > freeHeap;

		int scale = lowMemory ? LOW_MEMORY_SCALE : 1;
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, width / scale), Math.max(1, height / scale), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.scale(1f / scale, 1f / scale);
		view.draw(canvas);
		return new LowMemoryBitmap(bitmap, lowMemory);
	}
}
