// Stand-in for the Marketing Cloud SDK's push manager (no registry here serves that SDK).
// A Marketing Cloud push carries the marker _sid=SFMC in its data.
package com.salesforce.marketingcloud.messages.push

import com.google.firebase.messaging.RemoteMessage

class PushMessageManager {
    /** The pushes that the SDK took as its own, in order. */
    val handledMessages = mutableListOf<RemoteMessage>()

    /** Takes a Marketing Cloud push as the SDK's own; false for any other push. */
    fun handleMessage(message: RemoteMessage): Boolean {
        if (!isMarketingCloudPush(message)) return false
        handledMessages += message
        return true
    }

    companion object {
        @JvmStatic
        fun isMarketingCloudPush(message: RemoteMessage): Boolean = message.data["_sid"] == "SFMC"
    }
}
