/* Stand-in for the Google Mobile Ads Amazon adapter's AmazonBidLoadingAdapter
   (com.google.ads.mediation.amazon): only the log tag its sibling classes use. Not the real adapter. */
package com.google.ads.mediation.amazon;

public class AmazonBidLoadingAdapter {
    static final String TAG = AmazonBidLoadingAdapter.class.getSimpleName();
}
