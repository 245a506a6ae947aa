// Stand-in for the Flutter engine's ActivityPluginBinding: the activity and the result listeners
// that plugins add to it.
package io.flutter.embedding.engine.plugins.activity

import android.app.Activity
import io.flutter.plugin.common.PluginRegistry

/**
 * Listeners cannot be removed here, unlike in Flutter.
 */
class ActivityPluginBinding(val activity: Activity) {
    internal val permissionListeners = mutableListOf<PluginRegistry.RequestPermissionsResultListener>()
    internal val activityResultListeners = mutableListOf<PluginRegistry.ActivityResultListener>()

    fun addRequestPermissionsResultListener(listener: PluginRegistry.RequestPermissionsResultListener) {
        permissionListeners.add(listener)
    }

    fun addActivityResultListener(listener: PluginRegistry.ActivityResultListener) {
        activityResultListeners.add(listener)
    }
}
