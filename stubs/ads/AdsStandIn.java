package ads;

import android.app.Activity;

/**
 * Stand-in for the ad network, which can't be had here. It shows and hides nothing; it only
 * counts the interstitials that were asked for.
 */
public class AdsStandIn {
    private static int interstitialRequests = 0;

    public static void requestInterstitial(Activity activity) {
        interstitialRequests++;
    }

    public static void hideInterstitial(Activity activity) {
    }

    public static int getInterstitialRequests() {
        return interstitialRequests;
    }
}
