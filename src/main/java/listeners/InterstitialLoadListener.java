/*
 * Writes the outcome of an interstitial load into the activity's interstitialAd field: the ad on
 * success, null on failure. Because failure writes null, a failed reload also drops any ad that
 * loaded earlier, so code that shows the ad must check for null first.
 */
package listeners;

import com.bridelin.mhtviewer.mrpc_activity.MRPC_FilesSelection;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

/** Keeps a loaded interstitial in the activity; none loaded leaves it null. */
public class InterstitialLoadListener extends InterstitialAdLoadCallback {
    public MRPC_FilesSelection activity;

    public InterstitialLoadListener(MRPC_FilesSelection activity) {
        this.activity = activity;
    }

    @Override
    public void onAdLoaded(InterstitialAd interstitialAd) {
        activity.interstitialAd = interstitialAd;
    }

    @Override
    public void onAdFailedToLoad(LoadAdError loadAdError) {
        activity.interstitialAd = null;
    }
}
