// Stand-in for Google Mobile Ads' AdRequest (ads are not rebuilt): built and handed to AdView.loadAd, which ignores it.
package com.google.android.gms.ads;

public class AdRequest {

	public static final String DEVICE_ID_EMULATOR = "EMULATOR";

	public static class Builder {

		public Builder addTestDevice(String deviceId) {
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
