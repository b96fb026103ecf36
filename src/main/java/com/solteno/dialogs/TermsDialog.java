package com.solteno.dialogs;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.renderscript.RenderScript;
import android.view.View;
import android.view.ViewGroup;

import com.solteno.util.AppSettings;
import com.solteno.util.BlurProcessor;
import com.galdavex.netcab.R;

/**
 * Shows the terms of use as an overlay on the registration screen. Its accept button calls the
 * host activity's acceptTerm(View) through android:onClick, so only ActivityRegisterSecond can
 * host it.
 */
public class TermsDialog {

	private Activity activity;
	private View termsView;

	/**
	 * Only stores the activity, because it is built in a field initializer.
	 */
	public TermsDialog(Activity activity) {
		this.activity = activity;
	}

	/**
	 * The overlay is added once and shown again on later calls. In Ekstra mode the background
	 * view is shown blurred behind the terms, as HapticDialog does.
	 */
	public void showTermsDialog(View background) {
		if (termsView == null) {
			termsView = activity.getLayoutInflater().inflate(R.layout.dlg_terms, null);
			activity.addContentView(termsView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}

		if (background != null && AppSettings.getEnableEkstraMode()) {
			BlurProcessor blurProcessor = new BlurProcessor(RenderScript.create(activity.getApplicationContext()));
			termsView.setBackground(new BitmapDrawable(activity.getResources(),
					blurProcessor.blur(BlurProcessor.getLowMemoryBitmapFromView(background, activity).getBitmap(), 10, 1)));
		}
		termsView.setVisibility(View.VISIBLE);
		termsView.bringToFront();
	}

	/**
	 * Does nothing when the terms were never shown.
	 */
	public void hideTermsDialog() {
		if (termsView != null) {
			termsView.setVisibility(View.GONE);
		}
	}
}
