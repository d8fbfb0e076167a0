// Stand-in for the Firebase messaging client's service (see RemoteMessage): the service that the
// push host creates and calls with each push and each new token.
package messaging

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.google.firebase.messaging.RemoteMessage

abstract class MessagingServiceBase : Service() {
    open fun onMessageReceived(remoteMessage: RemoteMessage) {}

    open fun onNewToken(token: String) {}

    override fun onBind(intent: Intent?): IBinder? = null
}
