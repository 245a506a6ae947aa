// Stand-in for the Flutter engine's FlutterMain: there is no native engine or Dart code to load
// here, so initialization has nothing to do.
package io.flutter.view

import android.content.Context

object FlutterMain {
    @JvmStatic
    fun startInitialization(applicationContext: Context) {
    }
}
