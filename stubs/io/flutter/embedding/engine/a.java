/*
 * Stand-in for the Flutter engine (io.flutter.embedding.engine.FlutterEngine), under the renamed name a the code
 * uses. Not the engine: it renders nothing and runs no Dart; it holds the Dart executor its channels are opened on.
 */
package io.flutter.embedding.engine;

import android.content.Context;

import io.flutter.embedding.engine.dart.DartExecutor;

public class a {
    private final DartExecutor dartExecutor = new DartExecutor();

    public a(Context context) {
    }

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }
}
