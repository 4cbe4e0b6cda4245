/*
 * Stand-in for the Flutter engine's Dart executor (io.flutter.embedding.engine.dart.DartExecutor). Not the
 * engine: it runs no Dart; it notes that the entry point was started and keeps the channels opened on it,
 * so the module's side (a test) can find one by name.
 */
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.k;

import java.util.HashMap;
import java.util.Map;

public class DartExecutor {
    public static class DartEntrypoint {
        public final String dartEntrypointFunctionName;

        public DartEntrypoint(String dartEntrypointFunctionName) {
            this.dartEntrypointFunctionName = dartEntrypointFunctionName;
        }

        public static DartEntrypoint createDefault() {
            return new DartEntrypoint("main");
        }
    }

    private final Map<String, k> channels = new HashMap<>();
    private DartEntrypoint entrypoint;

    public void executeDartEntrypoint(DartEntrypoint entrypoint) {
        this.entrypoint = entrypoint;
    }

    public boolean isExecutingDart() {
        return entrypoint != null;
    }

    public void register(k channel) {
        channels.put(channel.getName(), channel);
    }

    public k getChannel(String name) {
        return channels.get(name);
    }
}
