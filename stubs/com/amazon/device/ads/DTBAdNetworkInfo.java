/* Stand-in for the Amazon Publisher Services SDK (com.amazon.device.ads.DTBAdNetworkInfo): the
   mediation network bids are made for. Not the real SDK. */
package com.amazon.device.ads;

public class DTBAdNetworkInfo {
    public DTBAdNetworkInfo(DTBAdNetwork adNetwork) {
    }
}
