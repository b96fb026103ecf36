// Stand-in for Firebase's FirebaseInstanceIdService (served firebase-iid versions no longer have
// it): the base of the app's token service. No token refresh comes from a Firebase server here.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

	/** Called when the instance-id token changed; subclasses send it on. */
	public void onTokenRefresh() {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
