package com.solteno.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Checks and requests the runtime permissions. Request codes: 1339 phone state, 1340 location,
 * 1341 storage, 1343 phone call. Requests need an Activity; with any other context they start
 * nothing that reports back.
 */
public class Permission {

	private Context context;

	/**
	 * Only stores the context, because activities build this in field initializers.
	 */
	public Permission(Context context) {
		this.context = context;
	}

	public boolean checkFineLocationPermission() {
		return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
	}

	public boolean checkReadPhoneStatePermission() {
		return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Opens PermissionPhoneActivity, which explains and requests the permission. An activity gets
	 * result 1339 when it closes; from a service it is opened in a new task.
	 */
	public void requestPermissionReadPhoneState() {
		Intent intent = new Intent(context, PermissionPhoneActivity.class);
		if (context instanceof Activity) {
			((Activity) context).startActivityForResult(intent, 1339);
		} else {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	/**
	 * Opens the storage permission screen; its answer comes back to the activity as result 1341.
	 */
	public void requestPermissionStorage() {
		((Activity) context).startActivityForResult(new Intent(context, PermissionStorageActivity.class), 1341);
	}

	/**
	 * Returns true when at least one of the permissions is still missing, so callers request them
	 * when this is true.
	 */
	public boolean lacksPermissions(String[] permissions) {
		for (String permission : permissions) {
			if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The answer arrives in the activity's onRequestPermissionsResult with requestCode.
	 */
	public void requestMultiplePermissions(String[] permissions, int requestCode) {
		if (context instanceof Activity) {
			ActivityCompat.requestPermissions((Activity) context, permissions, requestCode);
		}
	}
}
