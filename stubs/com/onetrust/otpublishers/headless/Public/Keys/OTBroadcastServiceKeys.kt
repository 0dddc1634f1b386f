// Stand-in for the OneTrust SDK's broadcast keys, which no registry here serves.
package com.onetrust.otpublishers.headless.Public.Keys

object OTBroadcastServiceKeys {
    // Name of the int extra that carries a consent category's status.
    const val EVENT_STATUS = "EVENT_STATUS"
}
