/*
 * Checks the consent path under Robolectric. Before each test a fresh plugin is attached to a
 * messenger that records as text each call Dart would get, then the test sends broadcasts like
 * OneTrust's and compares the recorded list.
 */
package com.sollario.feedapp.oneTrustUserConsent

import android.content.Intent
import android.os.Build
import android.os.Looper
import com.onetrust.otpublishers.headless.Public.Keys.OTBroadcastServiceKeys
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.BinaryMessenger
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class UserConsentPluginTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Each call is stored as "channel method arguments", so a map argument shows as, for example,
     * {C0002=1}.
     */
    private val dart = mutableListOf<String>()
    private val binding = FlutterPlugin.FlutterPluginBinding(app, object : BinaryMessenger {
        override fun send(channel: String, method: String, arguments: Any?) {
            dart += "$channel $method $arguments"
        }
    })
    private val plugin = UserConsentPlugin()

    @Before
    fun attach() = plugin.onAttachedToEngine(binding)

    private fun broadcast(category: String, status: Int?) {
        val intent = Intent(category)
        if (status != null) intent.putExtra(OTBroadcastServiceKeys.EVENT_STATUS, status)
        app.sendBroadcast(intent)
        // Delivers the broadcast to its receivers on the main looper before the test asserts.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun statusBroadcastByOneTrustReachesDart() {
        broadcast("C0002", 1)
        assertEquals(listOf("com.sollario.feedapp/user_consent initialiseAndShow {C0002=1}"), dart)
    }

    @Test
    fun eachCategoryReachesDartAloneInItsOwnMap() {
        // Statuses alternate 1,0,1,0,1, and the test expects five calls, each carrying its own
        // single-entry map, e.g. {C0002=0}.
        for (i in 1..5) broadcast("C000$i", i % 2)
        assertEquals((1..5).map { "com.sollario.feedapp/user_consent initialiseAndShow {C000$it=${it % 2}}" }, dart)
    }

    @Test
    fun missingStatusOrIntentArrivesAsMinusOne() {
        broadcast("C0004", null)
        // sendBroadcast cannot send a null intent, so the C0001 receiver is called directly.
        shadowOf(app).registeredReceivers.first { it.intentFilter.hasAction("C0001") }.broadcastReceiver.onReceive(app, null)
        assertEquals(listOf("initialiseAndShow {C0004=-1}", "initialiseAndShow {C0001=-1}"), dart.map { it.substringAfter(' ') })
    }

    @Test
    fun statusIsDroppedOnceDetached() {
        // Detaching clears the shared channel, so the test expects nothing to be recorded.
        plugin.onDetachedFromEngine(binding)
        broadcast("C0003", 1)
        assertEquals(emptyList<String>(), dart)
    }

    @Test
    fun belowAndroid13OnlyTheAppCanSendToTheReceivers() {
        // Forces API level 32 so that the second registration takes the pre-13 path.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 32)
        OneTrustUserConsentHelper.initialiseConsentBroadCastReceivers(app)
        // drop(5) skips the five receivers registered in @Before. Each of the five added here must
        // require this permission.
        assertEquals(List(5) { "com.sollario.feedapp.CONSENT_BROADCAST" }, shadowOf(app).registeredReceivers.drop(5).map { it.broadcastPermission })
    }
}
