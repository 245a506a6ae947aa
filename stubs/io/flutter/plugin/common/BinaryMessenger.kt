// Stand-in for the Flutter engine's BinaryMessenger: calls travel as MethodCall objects, with no
// codec, between the channels of one name.
package io.flutter.plugin.common

interface BinaryMessenger {
    fun setMessageHandler(channel: String, handler: MethodChannel.MethodCallHandler?)

    fun send(channel: String, call: MethodCall, reply: MethodChannel.Result)
}
