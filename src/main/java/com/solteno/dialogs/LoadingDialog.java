package com.solteno.dialogs;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.renderscript.RenderScript;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solteno.util.AppSettings;
import com.solteno.util.BlurProcessor;
import com.galdavex.netcab.R;

/**
 * Shows a full-screen overlay with a spinner and a message on top of the host activity's content
 * while a request is running. The overlay takes every touch, so the screen below can't be used.
 */
public class LoadingDialog {

	private Activity activity;
	private View loadingView;

	/**
	 * Only stores the activity, because callers build this in field initializers, before the
	 * activity has a window.
	 */
	public LoadingDialog(Activity activity) {
		this.activity = activity;
	}

	/**
	 * The overlay is added once and reused, so a second call only changes the message. In Ekstra
	 * mode a given background view is shown blurred behind the spinner, as HapticDialog does.
	 */
	public void showLoading(String message, View backgroundView) {
		if (loadingView == null) {
			loadingView = activity.getLayoutInflater().inflate(R.layout.dlg_loading, null);
			activity.addContentView(loadingView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		((TextView) loadingView.findViewById(R.id.tvLoadingMessage)).setText(message);

		if (backgroundView != null && AppSettings.getEnableEkstraMode()) {
			BlurProcessor blurProcessor = new BlurProcessor(RenderScript.create(activity.getApplicationContext()));
			loadingView.setBackground(new BitmapDrawable(activity.getResources(),
					blurProcessor.blur(BlurProcessor.getLowMemoryBitmapFromView(backgroundView, activity).getBitmap(), 10, 1)));
		}
		loadingView.setVisibility(View.VISIBLE);
		loadingView.bringToFront();
	}

	/**
	 * Does nothing when the overlay was never shown.
	 */
	public void hideLoading() {
		if (loadingView != null) {
			loadingView.setVisibility(View.GONE);
		}
	}
}
