/*
 * Stand-in for a shrunk library map helper under the renamed name
 * com.mbridge.msdk.config.component.common.express.f_2 that FeatureFlags calls (a mapOf of entries). Not the
 * real library.
 */
package com.mbridge.msdk.config.component.common.express;

import java.util.HashMap;
import java.util.Map;

public class f_2 {
    /** A map of the entries given; a later entry with the same key wins. */
    public static <K, V> Map<K, V> a(Map.Entry<K, V>[] entries) {
        Map<K, V> map = new HashMap<>();
        for (Map.Entry<K, V> entry : entries) {
            map.put(entry.getKey(), entry.getValue());
        }
        return map;
    }
}
