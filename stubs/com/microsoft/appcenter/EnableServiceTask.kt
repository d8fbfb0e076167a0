// Stand-in for the in-app update SDK's service switch (the SDK cannot be had here).
package com.microsoft.appcenter

import com.microsoft.appcenter.utils.async.DefaultAppCenterFuture

class EnableServiceTask(
    private val service: AbstractAppCenterService,
    private val enabled: Boolean,
    private val future: DefaultAppCenterFuture<Void?>
) : Runnable {
    override fun run() {
        service.isEnabled = enabled
        future.complete(null)
    }
}
