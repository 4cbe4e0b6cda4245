/*
 * Stand-in for the Flutter engine's method channel (io.flutter.plugin.common.MethodChannel), under the renamed
 * name k the code uses; k.c is its call handler, k.d its result (a = success, c = not implemented).
 * Not the engine: there is no Dart side. What Java sends (invokeMethod) is kept in `sent` and logged, and
 * deliver() hands a call to the registered handler as the module would, returning the answer it got.
 */
package io.flutter.plugin.common;

import android.util.Log;

import io.flutter.embedding.engine.dart.DartExecutor;

import java.util.ArrayList;
import java.util.List;

public class k {
    public interface c {
        void onMethodCall(j call, d result);
    }

    public interface d {
        void a(Object result);

        void c();
    }

    /** The answer a handler gave to one delivered call. */
    public static class Reply implements d {
        public boolean answered;
        public Object value;
        public boolean notImplemented;

        public void a(Object result) {
            answered = true;
            value = result;
        }

        public void c() {
            answered = true;
            notImplemented = true;
        }
    }

    public final List<j> sent = new ArrayList<>();
    private final String name;
    private c handler;

    public k(DartExecutor messenger, String name) {
        this.name = name;
        messenger.register(this);
    }

    public String getName() {
        return name;
    }

    public void setMethodCallHandler(c handler) {
        this.handler = handler;
    }

    public void invokeMethod(String method, Object arguments) {
        sent.add(new j(method, arguments));
        Log.i("FlutterChannel", name + " -> module: " + method + " " + arguments);
    }

    /** A call from the module's side to the handler Java registered. */
    public Reply deliver(String method, Object arguments) {
        Reply reply = new Reply();
        if (handler == null) {
            reply.c();
        } else {
            handler.onMethodCall(new j(method, arguments), reply);
        }
        return reply;
    }
}
