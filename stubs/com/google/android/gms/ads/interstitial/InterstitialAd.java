// Stand-in for Google's ads SDK, which is not served here: no ad network is reached, so no ad ever loads.
package com.google.android.gms.ads.interstitial;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;

public abstract class InterstitialAd {

    /**
     * Here it always fails at once, on the caller's thread. The real load requests an ad over the
     * network and calls back later with the ad or an error.
     */
    public static void load(Context context, String adUnitId, AdRequest adRequest, InterstitialAdLoadCallback callback) {
        callback.onAdFailedToLoad(new LoadAdError());
    }
}
