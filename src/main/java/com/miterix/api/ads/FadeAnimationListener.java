/*
 * Ties the ad view's visibility to its two fade animations, matched by reference. Fade-in makes
 * the view VISIBLE at start so it shows while fading, and fade-out makes it GONE at the end so it
 * frees its layout space. Other animations change nothing.
 */
package com.miterix.api.ads;

import android.view.View;
import android.view.animation.Animation;

final class FadeAnimationListener implements
		Animation.AnimationListener {
	final AdWebView adView;

	FadeAnimationListener(AdWebView adView) {
		this.adView = adView;
	}

	public final void onAnimationEnd(Animation animation) {
		if (animation == this.adView.fadeOutAnimation)
			adView.setVisibility(View.GONE);
		else if (animation == this.adView.fadeInAnimation)
			adView.setVisibility(View.VISIBLE);
	}
	public final void onAnimationRepeat(Animation animation) {
	}

	public final void onAnimationStart(Animation animation) {
		if (animation == this.adView.fadeInAnimation)
			this.adView.setVisibility(View.VISIBLE);
	}
}
