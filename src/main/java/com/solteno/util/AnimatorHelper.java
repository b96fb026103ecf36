package com.solteno.util;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;

/**
 * Builds the animations of the info panels.
 */
public class AnimatorHelper {

	/**
	 * Slides the view up by its own height. The animator is returned unstarted, so the caller can
	 * add listeners before starting it.
	 */
	public static ObjectAnimator createUpSlideAnimation(View target, Context context) {
		ObjectAnimator animator = ObjectAnimator.ofFloat(target, "translationY", 0f, -target.getHeight());
		animator.setDuration(context.getResources().getInteger(android.R.integer.config_mediumAnimTime));
		return animator;
	}
}
