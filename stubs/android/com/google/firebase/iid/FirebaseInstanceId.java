// Stand-in for Firebase's FirebaseInstanceId (not served in a version that fits the app): the
// instance-id token is a random UUID, made once per process and kept for it.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {

	private static final FirebaseInstanceId instance = new FirebaseInstanceId();

	private String token;

	public static FirebaseInstanceId getInstance() {
		return instance;
	}

	public synchronized String getToken() {
		if (token == null) {
			token = UUID.randomUUID().toString();
		}
		return token;
	}
}
