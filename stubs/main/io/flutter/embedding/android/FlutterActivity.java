// Stand-in for Flutter's embedding (not served): FlutterActivity, which creates an engine in onCreate and hands it to configureFlutterEngine.
package io.flutter.embedding.android;

import android.app.Activity;
import android.os.Bundle;

import io.flutter.embedding.engine.FlutterEngine;

public class FlutterActivity extends Activity {
    private FlutterEngine flutterEngine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        flutterEngine = new FlutterEngine(this);
        configureFlutterEngine(flutterEngine);
    }

    /** Subclasses set up their channels on the engine here. */
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
    }

    /** Public here (protected in Flutter) so a test playing the Dart side can reach the messenger. */
    public FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }
}
