// Stand-in for Google Mobile Ads' AdListener (ads are not rebuilt): onAdLoaded is never called.
package com.google.android.gms.ads;

public abstract class AdListener {

	public void onAdLoaded() {
	}
}
