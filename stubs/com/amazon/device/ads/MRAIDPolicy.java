/* Stand-in for the Amazon Publisher Services SDK (com.amazon.device.ads.MRAIDPolicy). Not the real SDK. */
package com.amazon.device.ads;

public enum MRAIDPolicy {
    CUSTOM
}
