// Stand-in for Google Mobile Ads' AdListener (ads are a service not rebuilt here): no ad server calls it.
package com.google.android.gms.ads;

public abstract class AdListener {
    /**
     * Nothing here ever calls this; the real SDK calls it when an ad closes.
     */
    public void onAdClosed() {
    }
}
