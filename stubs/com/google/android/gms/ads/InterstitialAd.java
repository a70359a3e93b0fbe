// Stand-in for the Google Mobile Ads SDK: serves no ads. An ad counts as loaded as soon as it is
// requested, and showing it uses it up and closes it at once.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

	private boolean carregado;
	private AdListener listener;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void loadAd(AdRequest request) {
		carregado = true;
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public boolean isLoaded() {
		return carregado;
	}

	/**
	 * The SDK calls onAdClosed only when the user dismisses the ad.
	 */
	public void show() {
		carregado = false;
		if (listener != null) {
			listener.onAdClosed();
		}
	}
}
