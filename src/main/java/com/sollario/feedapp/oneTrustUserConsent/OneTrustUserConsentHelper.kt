/*
 * Forwards consent changes from the OneTrust SDK to the Flutter side of the app.
 * initialiseConsentBroadCastReceivers stores a Context in companion state and then registers five
 * receivers, each listening for an intent action named by a category ID from "C0001" to "C0005".
 * When a broadcast arrives, the receiver reads its status extra and passes it to
 * callbackToFlutter, which sends a one-entry map over UserConsentPlugin.channel. All state is
 * shared through the companion object.
 */
package com.sollario.feedapp.oneTrustUserConsent

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import com.onetrust.otpublishers.headless.Public.Keys.OTBroadcastServiceKeys
import io.flutter.Log

class OneTrustUserConsentHelper {
    companion object {
        private var necessaryCookiesBroadcastReceiver: BroadcastReceiver? = null
        private var performanceCookiesBroadcastReceiver: BroadcastReceiver? = null
        private var functionalCookiesBroadcastReceiver: BroadcastReceiver? = null
        private var targetingCookiesBroadcastReceiver: BroadcastReceiver? = null
        private var socialMediaCookiesBroadcastReceiver: BroadcastReceiver? = null
        /**
         * Read by registerSDKEventBroadCast. While it is null, the safe calls skip registration
         * without any error.
         */
        private var context: Context? = null

        /**
         * Reused for every callback and holds only the latest category. For example, status 1 for
         * "C0002" becomes {"C0002": "1"}.
         */
        var consentGroups: HashMap<String,String> = HashMap()
        fun initialiseConsentBroadCastReceivers(context: Context){
            // Must be assigned before the init calls below, because each of them registers through
            // this context.
            OneTrustUserConsentHelper.context = context
            initNecessaryCookiesBroadcastReceiver()
            initPerformanceCookiesBroadcastReceiver()
            initFunctionalCookiesBroadcastReceiver()
            initTargetingCookiesBroadcastReceiver()
            initSocialMediaCookiesBroadcastReceiver()
        }
        // Each receiver listens for the OneTrust broadcast of one consent category and forwards its status
        private fun initNecessaryCookiesBroadcastReceiver(){
            necessaryCookiesBroadcastReceiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context?, intent: Intent?) {
                    // A missing intent or a missing status extra both become -1, so Flutter always
                    // gets a number.
                    val consentStatus = intent?.getIntExtra(OTBroadcastServiceKeys.EVENT_STATUS, -1) ?: -1
                    callbackToFlutter("C0001", consentStatus)
                }
            }
            // The field was assigned just above, so the non-null assertion holds at this point.
            registerSDKEventBroadCast("C0001",necessaryCookiesBroadcastReceiver!!)
        }
        private fun initPerformanceCookiesBroadcastReceiver(){
            performanceCookiesBroadcastReceiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context?, intent: Intent?) {
                    val consentStatus = intent?.getIntExtra(OTBroadcastServiceKeys.EVENT_STATUS, -1) ?: -1
                    callbackToFlutter("C0002", consentStatus)
                }
            }
            registerSDKEventBroadCast("C0002",performanceCookiesBroadcastReceiver!!)
        }
        private fun initFunctionalCookiesBroadcastReceiver(){
            functionalCookiesBroadcastReceiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context?, intent: Intent?) {
                    val consentStatus = intent?.getIntExtra(OTBroadcastServiceKeys.EVENT_STATUS, -1) ?: -1
                    callbackToFlutter("C0003", consentStatus)
                }
            }
            registerSDKEventBroadCast("C0003",functionalCookiesBroadcastReceiver!!)
        }
        private fun initTargetingCookiesBroadcastReceiver(){
            targetingCookiesBroadcastReceiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context?, intent: Intent?) {
                    val consentStatus = intent?.getIntExtra(OTBroadcastServiceKeys.EVENT_STATUS, -1) ?: -1
                    callbackToFlutter("C0004", consentStatus)
                }
            }
            registerSDKEventBroadCast("C0004",targetingCookiesBroadcastReceiver!!)
        }
        private fun initSocialMediaCookiesBroadcastReceiver(){
            socialMediaCookiesBroadcastReceiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context?, intent: Intent?) {
                    val consentStatus = intent?.getIntExtra(OTBroadcastServiceKeys.EVENT_STATUS, -1) ?: -1
                    callbackToFlutter("C0005", consentStatus)
                }
            }
            registerSDKEventBroadCast("C0005",socialMediaCookiesBroadcastReceiver!!)
        }
        internal fun callbackToFlutter(cookiesID: String,consentStatus: Int) {
            // Clearing first means each call sends only the category that changed, never an
            // accumulated set.
            consentGroups.clear()
            consentGroups[cookiesID] = consentStatus.toString()
            // If the channel is null, nothing is sent. The Flutter side must handle the
            // "initialiseAndShow" method name.
            UserConsentPlugin.channel?.invokeMethod("initialiseAndShow", consentGroups)
        }

        private fun registerSDKEventBroadCast(eventName: String, broadcastReceiver: BroadcastReceiver){
            val intentFilter = IntentFilter(eventName)
            // From API 33 the flag overload is used, and RECEIVER_NOT_EXPORTED limits delivery to
            // broadcasts from this app.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context?.registerReceiver(broadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED)
            } else {
                // On older versions, only senders holding this permission string can reach the
                // receiver. The null handler runs onReceive on the main thread.
                context?.registerReceiver(broadcastReceiver,intentFilter, "com.sollario.feedapp.CONSENT_BROADCAST", null)
            }
            // The log line joins the event name and the receiver's toString with no separator.
            Log.i("Broadcast receiver register", "name :$eventName$broadcastReceiver")
        }

    }
}
