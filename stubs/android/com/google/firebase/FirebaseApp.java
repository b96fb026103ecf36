// Stand-in for Firebase's FirebaseApp (no served Firebase version has FirebaseInstanceIdService,
// so the Firebase classes the app uses are stood in together; no Firebase server is reached).
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {

	private static FirebaseApp instance;

	/** The first call makes the app; later calls return it. */
	public static synchronized FirebaseApp initializeApp(Context context) {
		if (instance == null) {
			instance = new FirebaseApp();
		}
		return instance;
	}
}
