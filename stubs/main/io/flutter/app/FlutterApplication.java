// Stand-in for Flutter's embedding (not served): io.flutter.app.FlutterApplication, an Application with no Flutter loader.
package io.flutter.app;

import android.app.Application;

public class FlutterApplication extends Application {
}
