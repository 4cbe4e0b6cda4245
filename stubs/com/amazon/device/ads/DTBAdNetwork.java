/* Stand-in for the Amazon Publisher Services SDK (com.amazon.device.ads.DTBAdNetwork). Not the real SDK. */
package com.amazon.device.ads;

public enum DTBAdNetwork {
    MAX
}
