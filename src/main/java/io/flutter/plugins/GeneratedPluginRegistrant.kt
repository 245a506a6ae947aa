package io.flutter.plugins

import app.background.location.BackgroundLocationPlugin
import health.plugin.HealthPlugin
import io.flutter.embedding.engine.FlutterEngine

/**
 * The app's plugin registrant, as Flutter's tool writes it: FlutterActivity finds it by reflection
 * and hands it the engine.
 */
object GeneratedPluginRegistrant {
    @JvmStatic
    fun registerWith(flutterEngine: FlutterEngine) {
        flutterEngine.plugins.add(HealthPlugin())
        flutterEngine.plugins.add(BackgroundLocationPlugin())
    }
}
