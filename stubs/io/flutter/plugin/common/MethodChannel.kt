// Stand-in for the Flutter engine's MethodChannel. invokeMethod plays the Dart side: the call goes
// to the handler set for the same name on the messenger, and an exception thrown by that handler
// comes back as an error reply, as in Flutter.
package io.flutter.plugin.common

class MethodChannel(private val messenger: BinaryMessenger, private val name: String) {
    fun interface MethodCallHandler {
        fun onMethodCall(call: MethodCall, result: Result)
    }

    interface Result {
        fun success(result: Any?)

        fun error(errorCode: String, errorMessage: String?, errorDetails: Any?)

        fun notImplemented()
    }

    fun setMethodCallHandler(handler: MethodCallHandler?) {
        messenger.setMessageHandler(name, handler?.let {
            MethodCallHandler { call, result ->
                try {
                    it.onMethodCall(call, result)
                } catch (e: RuntimeException) {
                    result.error("error", e.message, e.stackTraceToString())
                }
            }
        })
    }

    fun invokeMethod(method: String, arguments: Any?, callback: Result) {
        // The reply can arrive before this returns; Flutter's arrives later.
        messenger.send(name, MethodCall(method, arguments), callback)
    }
}
