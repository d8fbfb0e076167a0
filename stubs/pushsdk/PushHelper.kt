// Stand-in for a push SDK's push entry (no registry here serves that SDK). Its pushes carry the
// marker "pushsdk" in their data, "true" or "false"; any other value is an error.
package pushsdk

import com.google.firebase.messaging.RemoteMessage

object PushHelper {
    /** The pushes that the SDK took as its own, in order. */
    val handledPushes = mutableListOf<RemoteMessage>()

    /** Throws IllegalArgumentException where the marker is neither "true" nor "false". */
    @JvmStatic
    fun isPush(message: RemoteMessage): Boolean = message.data[MARKER]?.toBooleanStrict() ?: false

    /** Takes one of the SDK's pushes as its own. */
    @JvmStatic
    fun handlePush(message: RemoteMessage) {
        handledPushes += message
    }

    const val MARKER = "pushsdk"
}
