package com.solteno;

import android.content.Context;
import android.os.PowerManager;

/**
 * Holds one process-wide wake lock that wakes the screen while a pushed message is handled.
 */
public abstract class WakeLocker {

	private static PowerManager.WakeLock wakeLock;

	/**
	 * Releases any lock still held before taking a new one.
	 */
	public static void acquire(Context context) {
		if (wakeLock != null)
			wakeLock.release();

		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP
				| PowerManager.ON_AFTER_RELEASE, "WakeLocker:WakeLock");
		wakeLock.acquire();
	}

	/**
	 * Safe to call when nothing is held.
	 */
	public static void release() {
		if (wakeLock != null)
			wakeLock.release();
		wakeLock = null;
	}
}
