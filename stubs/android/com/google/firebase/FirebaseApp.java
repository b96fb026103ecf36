// Stand-in for Firebase's FirebaseApp (no served Firebase version has FirebaseInstanceIdService,
// so the Firebase classes the app uses are stood in together; no Firebase server is reached).
package com.google.firebase;

import android.content.Context;
import android.content.Intent;

public class FirebaseApp {

	private static FirebaseApp instance;

	/**
	 * The first call makes the app; later calls return it. Making it gives the process its
	 * instance-id token, which Firebase announces to the app's token service (INSTANCE_ID_EVENT).
	 */
	public static synchronized FirebaseApp initializeApp(Context context) {
		if (instance == null) {
			instance = new FirebaseApp();
			context.startService(new Intent("com.google.firebase.INSTANCE_ID_EVENT").setPackage(context.getPackageName()));
		}
		return instance;
	}
}
