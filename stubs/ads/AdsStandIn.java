package ads;

import android.app.Activity;

/**
 * Stand-in for the ad network, which can't be had here. It shows and hides nothing.
 */
public class AdsStandIn {

    public static void requestInterstitial(Activity activity) {
    }

    public static void hideInterstitial(Activity activity) {
    }
}
