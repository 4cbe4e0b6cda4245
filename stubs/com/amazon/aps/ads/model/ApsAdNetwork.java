/* Stand-in for the Amazon Publisher Services SDK (com.amazon.aps.ads.model.ApsAdNetwork). Not the real SDK. */
package com.amazon.aps.ads.model;

public enum ApsAdNetwork {
    ADMOB
}
