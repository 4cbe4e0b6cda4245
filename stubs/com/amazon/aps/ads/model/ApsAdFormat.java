/* Stand-in for the Amazon Publisher Services SDK (com.amazon.aps.ads.model.ApsAdFormat). Not the real SDK. */
package com.amazon.aps.ads.model;

public enum ApsAdFormat {
    BANNER,
    MREC,
    LEADERBOARD,
    INTERSTITIAL,
    REWARDED_VIDEO
}
