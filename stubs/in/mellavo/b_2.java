/*
 * Stand-in for a shrunk library map helper under the renamed name in.mellavo.b_2 that FeatureFlags calls
 * (a mapOf of key/value pairs). Not the real library.
 */
package in.mellavo;

import java.util.HashMap;
import java.util.Map;

public class b_2 {
    /** A map of the three pairs given. */
    public static <K, V> Map<K, V> a(K k1, V v1, K k2, V v2, K k3, V v3) {
        Map<K, V> map = new HashMap<>();
        map.put(k1, v1);
        map.put(k2, v2);
        map.put(k3, v3);
        return map;
    }
}
