// Stand-in for Google Mobile Ads' InterstitialAd (ads are a service not rebuilt here): with no ad server it never loads, so it is never shown.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private String adUnitId;
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
    }

    public boolean isLoaded() {
        // Always false here, so callers never reach show(); the real one turns true once an ad has
        // loaded.
        return false;
    }

    public void show() {
    }
}
