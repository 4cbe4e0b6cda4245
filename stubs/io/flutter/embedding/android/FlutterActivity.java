/*
 * Stand-in for the Flutter engine's host activity (io.flutter.embedding.android.FlutterActivity). Not the
 * engine: its view is an empty frame. On create it takes the engine from provideFlutterEngine (a new one when
 * that gives none) and passes it to configureFlutterEngine, as the real activity does.
 */
package io.flutter.embedding.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

import io.flutter.embedding.engine.a;

public class FlutterActivity extends Activity {
    private a flutterEngine;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new FrameLayout(this));
        flutterEngine = provideFlutterEngine(this);
        if (flutterEngine == null) {
            flutterEngine = new a(this);
        }
        configureFlutterEngine(flutterEngine);
    }

    public a provideFlutterEngine(Context context) {
        return null;
    }

    public void configureFlutterEngine(a flutterEngine) {
    }
}
