package com.sollario.feedapp.oneTrustUserConsent

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodChannel

/**
 * Attached by the Flutter engine: opens the channel to Dart and registers the consent receivers.
 */
class UserConsentPlugin : FlutterPlugin {
    companion object {
        var channel: MethodChannel? = null
    }

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel = MethodChannel(binding.binaryMessenger, "com.sollario.feedapp/user_consent")
        OneTrustUserConsentHelper.initialiseConsentBroadCastReceivers(binding.applicationContext)
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel = null
    }
}
