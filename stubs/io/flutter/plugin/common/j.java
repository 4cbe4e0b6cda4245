/*
 * Stand-in for the Flutter engine's method call (io.flutter.plugin.common.MethodCall), under the renamed name j
 * the code uses: field a is the method name, field b the arguments, a(key) an argument, c(key) whether it is
 * there. Not the engine.
 */
package io.flutter.plugin.common;

import java.util.Map;

import org.json.JSONObject;

public class j extends ua.MethodCall {
    public final String a;
    public final Object b;

    public j(String method, Object arguments) {
        super(arguments);
        this.a = method;
        this.b = arguments;
    }

    public <T> T a(String key) {
        return argument(key);
    }

    public boolean c(String key) {
        if (b instanceof Map) {
            return ((Map<?, ?>) b).containsKey(key);
        } else if (b instanceof JSONObject) {
            return ((JSONObject) b).has(key);
        }
        return false;
    }
}
