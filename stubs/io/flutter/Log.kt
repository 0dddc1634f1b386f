// Stand-in for the Flutter embedding's logger, which no registry here serves; it hands on to android.util.Log.
package io.flutter

object Log {
    @JvmStatic
    fun i(tag: String, message: String) {
        android.util.Log.i(tag, message)
    }
}
