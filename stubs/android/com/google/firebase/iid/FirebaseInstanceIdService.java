// Stand-in for Firebase's FirebaseInstanceIdService (served firebase-iid versions no longer have
// it): the base of the app's token service, started by the INSTANCE_ID_EVENT that FirebaseApp sends
// when the process gets its token. No token refresh comes from a Firebase server here.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

	/** Called when the instance-id token changed; subclasses send it on. */
	public void onTokenRefresh() {
	}

	/** Each INSTANCE_ID_EVENT is a token refresh. */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		onTokenRefresh();
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
