/*
 * Screen that explains why phone-state access is needed, filling the app name into its message.
 * Two seconds later it asks for READ_PHONE_STATE through Permission. The result callback closes
 * the screen whatever the answer, so callers must check the permission afterwards to learn the
 * outcome.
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

public class PermissionPhoneActivity extends ActivityConnected {

	/**
	 * Built during field initialization with this activity, before onCreate runs.
	 */
	Permission p = new Permission(this);

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		finish();
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.permission_phone);

		String tvPermissionPhoneMessage = getResources().getString(R.string.permission_phone_message).replace("{0}", AppSettings.getAppName());
		((TextView)findViewById(R.id.tvPermissionPhoneMessage)).setText(tvPermissionPhoneMessage);

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				String[] permissions = new String[]{
						Manifest.permission.READ_PHONE_STATE
				};

				// 1339 is this screen's request code; the result handler reads neither the code
				// nor the grant results.
				p.requestMultiplePermissions(permissions, 1339);
			}
		},2000);
	}
}
