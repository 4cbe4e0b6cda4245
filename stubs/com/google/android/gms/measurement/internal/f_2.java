/* Stand-in for a shrunk Play services measurement helper (com.google.android.gms.measurement.internal.f_2): only the member this project calls. Not the real library. */
package com.google.android.gms.measurement.internal;

import java.util.AbstractMap;
import java.util.Map;

public class f_2 {
    /** A map entry of key and value. */
    public static <K, V> Map.Entry<K, V> a(K key, V value) {
        return new AbstractMap.SimpleImmutableEntry<>(key, value);
    }
}
