/*
 * Stand-in for the Flutter engine's Dart executor (io.flutter.embedding.engine.dart.DartExecutor). Not the
 * engine: it runs no Dart; it keeps the channels opened on it, so the module's side (a test) can find one
 * by name.
 */
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.k;

import java.util.HashMap;
import java.util.Map;

public class DartExecutor {
    public static class DartEntrypoint {
        public static DartEntrypoint createDefault() {
            return new DartEntrypoint();
        }
    }

    private final Map<String, k> channels = new HashMap<>();

    public void executeDartEntrypoint(DartEntrypoint entrypoint) {
    }

    public void register(k channel) {
        channels.put(channel.getName(), channel);
    }

    public k getChannel(String name) {
        return channels.get(name);
    }
}
