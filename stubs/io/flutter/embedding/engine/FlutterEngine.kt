// Stand-in for the Flutter engine: a messenger that routes each channel's calls to the handler set
// for that name, and the registry of the plugins attached to it.
package io.flutter.embedding.engine

import android.app.Activity
import android.content.Context
import android.content.Intent
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class FlutterEngine(context: Context) {
    val dartExecutor: BinaryMessenger = object : BinaryMessenger {
        private val handlers = mutableMapOf<String, MethodChannel.MethodCallHandler>()

        override fun setMessageHandler(channel: String, handler: MethodChannel.MethodCallHandler?) {
            if (handler == null) handlers.remove(channel) else handlers[channel] = handler
        }

        // A channel with no handler answers as Flutter does: not implemented.
        override fun send(channel: String, call: MethodCall, reply: MethodChannel.Result) {
            handlers[channel]?.onMethodCall(call, reply) ?: reply.notImplemented()
        }
    }

    val plugins = Plugins(FlutterPlugin.FlutterPluginBinding(context.applicationContext, dartExecutor))

    class Plugins(private val pluginBinding: FlutterPlugin.FlutterPluginBinding) {
        private val plugins = mutableListOf<FlutterPlugin>()
        private var activityBinding: ActivityPluginBinding? = null

        // A plugin class added twice is attached twice here; Flutter instead skips the repeat with
        // a warning.
        fun add(plugin: FlutterPlugin) {
            plugins.add(plugin)
            plugin.onAttachedToEngine(pluginBinding)
            activityBinding?.let { (plugin as? ActivityAware)?.onAttachedToActivity(it) }
        }

        fun attachToActivity(activity: Activity) {
            val binding = ActivityPluginBinding(activity)
            activityBinding = binding
            plugins.filterIsInstance<ActivityAware>().forEach { it.onAttachedToActivity(binding) }
        }

        // Listeners' Boolean answers are dropped here, unlike Flutter, which returns whether any
        // listener handled the result.
        fun onRequestPermissionsResult(code: Int, permissions: Array<String>, grants: IntArray) {
            activityBinding?.permissionListeners?.toList()
                ?.forEach { it.onRequestPermissionsResult(code, permissions, grants) }
        }

        fun onActivityResult(code: Int, resultCode: Int, data: Intent?) {
            activityBinding?.activityResultListeners?.toList()
                ?.forEach { it.onActivityResult(code, resultCode, data) }
        }
    }
}
