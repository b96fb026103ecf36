// Stand-in for Google Play services' OnSuccessListener (the Play services app that the served
// library talks to is not on these machines).
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {

	void onSuccess(TResult result);
}
