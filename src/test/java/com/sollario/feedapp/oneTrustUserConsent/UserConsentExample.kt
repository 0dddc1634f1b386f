/*
 * Plays the engine and OneTrust by hand. It attaches the plugin to a messenger that prints each
 * call Dart would get, then broadcasts each item of the consent system property in turn.
 */
package com.sollario.feedapp.oneTrustUserConsent

import android.content.Intent
import android.os.Looper
import com.onetrust.otpublishers.headless.Public.Keys.OTBroadcastServiceKeys
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.BinaryMessenger
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The start (see README): does the Flutter engine's part and OneTrust's, and prints what Dart gets. */
@RunWith(RobolectricTestRunner::class)
class UserConsentExample {
    @Test
    fun run() {
        val app = RuntimeEnvironment.getApplication()
        val dart = object : BinaryMessenger {
            override fun send(channel: String, method: String, arguments: Any?) {
                println("Dart got on $channel: $method $arguments")
            }
        }
        UserConsentPlugin().onAttachedToEngine(FlutterPlugin.FlutterPluginBinding(app, dart))
        // Items are comma-separated, such as C0002:1,C0004. Blank items are skipped, so an unset
        // property sends nothing, and an item without a colon is sent with no status extra.
        for (item in System.getProperty("consent", "").split(',').filter { it.isNotBlank() }) {
            val parts = item.trim().split(':')
            val intent = Intent(parts[0])
            if (parts.size > 1) intent.putExtra(OTBroadcastServiceKeys.EVENT_STATUS, parts[1].toInt())
            app.sendBroadcast(intent)
            // Runs the queued receivers now, so each item's output prints before the next item is
            // sent.
            shadowOf(Looper.getMainLooper()).idle()
        }
    }
}
