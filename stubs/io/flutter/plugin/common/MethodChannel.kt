// Stand-in for the Flutter embedding's method channel, which no registry here serves.
package io.flutter.plugin.common

class MethodChannel(private val messenger: BinaryMessenger, private val name: String) {
    fun invokeMethod(method: String, arguments: Any?) {
        messenger.send(name, method, arguments)
    }
}
