// Stand-in for the Flutter engine's messenger, which no registry here serves: it stands for the Dart side
// and gets each method call with its channel's name, without a codec.
package io.flutter.plugin.common

interface BinaryMessenger {
    fun send(channel: String, method: String, arguments: Any?)
}
