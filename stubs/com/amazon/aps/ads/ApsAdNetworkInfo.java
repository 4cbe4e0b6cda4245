/* Stand-in for the Amazon Publisher Services SDK (com.amazon.aps.ads.ApsAdNetworkInfo): the mediation
   network a bid is made for. Not the real SDK. */
package com.amazon.aps.ads;

import com.amazon.aps.ads.model.ApsAdNetwork;

public class ApsAdNetworkInfo {
    public ApsAdNetworkInfo(ApsAdNetwork adNetwork) {
    }
}
