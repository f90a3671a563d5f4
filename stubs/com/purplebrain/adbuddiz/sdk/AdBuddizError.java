// Stand-in for the AdBuddiz SDK's error type: the one reason given here, no ad to show.
package com.purplebrain.adbuddiz.sdk;

public enum AdBuddizError {
    NO_AD_AVAILABLE
}
