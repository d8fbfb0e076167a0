// Stand-in for the Huawei push client's service (no registry here serves that SDK): the service
// that the push host creates and calls with each push and each new token.
package com.huawei.hms.push

import android.app.Service
import android.content.Intent
import android.os.Bundle
import android.os.IBinder

abstract class HmsMessageService : Service() {
    open fun onMessageReceived(message: RemoteMessage?) {}

    open fun onNewToken(token: String, bundle: Bundle) {}

    override fun onBind(intent: Intent?): IBinder? = null
}
