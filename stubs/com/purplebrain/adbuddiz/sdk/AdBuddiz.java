// Stand-in for the AdBuddiz SDK's entry point: no ad server here, so no ad is ever cached
// and showAd reports the failure to the delegate.
package com.purplebrain.adbuddiz.sdk;

import android.app.Activity;

public final class AdBuddiz {

    private static String publisherKey;
    private static AdBuddizDelegate delegate;

    private AdBuddiz() {
    }

    public static void setPublisherKey(String key) {
        publisherKey = key;
    }

    public static void setDelegate(AdBuddizDelegate newDelegate) {
        delegate = newDelegate;
    }

    // Nothing to fetch: no ad gets cached.
    public static void cacheAds(Activity activity) {
    }

    public static void showAd(Activity activity) {
        if (delegate != null) {
            delegate.didFailToShowAd(AdBuddizError.NO_AD_AVAILABLE);
        }
    }
}
