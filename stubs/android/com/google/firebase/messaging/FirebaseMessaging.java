// Stand-in for Firebase's FirebaseMessaging (no served version fits the app; no pushes arrive
// here): a topic subscription succeeds at once.
package com.google.firebase.messaging;

import android.util.Log;

import com.google.android.gms.tasks.Task;

public class FirebaseMessaging {

	private static final FirebaseMessaging instance = new FirebaseMessaging();

	public static FirebaseMessaging getInstance() {
		return instance;
	}

	public Task<Void> subscribeToTopic(String topic) {
		Log.d("FirebaseMessaging", "subscribed to topic " + topic);
		return new Task<>(null);
	}
}
