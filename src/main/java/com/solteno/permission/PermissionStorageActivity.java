/*
 * Screen that explains why storage access is needed, putting the app name into the "{0}"
 * placeholder of its message. After a 2000 ms delay it asks for WRITE_EXTERNAL_STORAGE through
 * Permission. The result callback finishes the activity whether or not access was granted.
 */
package com.solteno.permission;

import android.Manifest;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.TextView;

import com.solteno.activity.ActivityConnected;
import com.solteno.util.AppSettings;
import com.galdavex.netcab.R;

public class PermissionStorageActivity extends ActivityConnected {

	Permission p = new Permission(this);

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Closes on any outcome, including a denial or a cancelled dialog.
		finish();
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.permission_storage);

		String tvPermissionStorageMessage = getResources().getString(R.string.permission_storage_message).replace("{0}", AppSettings.getAppName());
		((TextView)findViewById(R.id.tvPermissionStorageMessage)).setText(tvPermissionStorageMessage);

		// The Handler is created on the UI thread in onCreate, so the delayed request also runs on
		// that thread.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				String[] permissions = new String[]{
						Manifest.permission.WRITE_EXTERNAL_STORAGE
				};

				// Request code 1341 differs from the phone screen's 1339, though nothing here
				// checks it.
				p.requestMultiplePermissions(permissions, 1341);
			}
		},2000);
	}
}
