// Stand-in for Splunk MINT's MintLogLevel (the MINT SDK is not served by Maven Central): the
// levels the app logs at, each with its android.util.Log priority.
package com.splunk.mint;

import android.util.Log;

public enum MintLogLevel {
	Info(Log.INFO);

	final int priority;

	MintLogLevel(int priority) {
		this.priority = priority;
	}
}
