// Stand-in for the in-app update SDK's fallback (the SDK cannot be had here): run where the
// service cannot be switched, it only completes the future.
package com.microsoft.appcenter

import com.microsoft.appcenter.utils.async.DefaultAppCenterFuture

class FallbackTask(
    private val service: AbstractAppCenterService,
    private val future: DefaultAppCenterFuture<Void?>
) : Runnable {
    override fun run() {
        future.complete(null)
    }
}
