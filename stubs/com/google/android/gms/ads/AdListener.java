// Stand-in for Google Mobile Ads (an ad service, not served here): with no ad network, every load fails.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
