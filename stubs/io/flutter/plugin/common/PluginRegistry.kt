// Stand-in for the Flutter engine's PluginRegistry listener interfaces.
package io.flutter.plugin.common

import android.content.Intent

interface PluginRegistry {
    fun interface RequestPermissionsResultListener {
        fun onRequestPermissionsResult(
            requestCode: Int,
            permissions: Array<String>,
            grantResults: IntArray
        ): Boolean
    }

    fun interface ActivityResultListener {
        fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean
    }
}
