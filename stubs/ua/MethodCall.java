/*
 * Stand-in for the Flutter engine's method call (io.flutter.plugin.common.MethodCall) under the renamed name
 * ua.MethodCall that DailyCelebration uses. Not the engine. io.flutter.plugin.common.j extends it, so one call
 * object serves both names.
 */
package ua;

import java.util.Map;

import org.json.JSONObject;

public class MethodCall {
    private final Object arguments;

    public MethodCall(Object arguments) {
        this.arguments = arguments;
    }

    /** The named argument when the arguments are a Map or a JSONObject; null when absent or when there are none. */
    @SuppressWarnings("unchecked")
    public <T> T argument(String key) {
        if (arguments == null) {
            return null;
        } else if (arguments instanceof Map) {
            return (T) ((Map<?, ?>) arguments).get(key);
        } else if (arguments instanceof JSONObject) {
            Object value = ((JSONObject) arguments).opt(key);
            return value == JSONObject.NULL ? null : (T) value;
        }
        throw new ClassCastException("arguments are not a map: " + arguments.getClass().getName());
    }
}
