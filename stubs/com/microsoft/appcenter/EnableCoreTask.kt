// Stand-in for the in-app update SDK's core switch (the SDK cannot be had here).
package com.microsoft.appcenter

import com.microsoft.appcenter.utils.async.DefaultAppCenterFuture

class EnableCoreTask(
    private val core: AppCenter,
    private val enabled: Boolean,
    private val future: DefaultAppCenterFuture<Void?>
) : Runnable {
    override fun run() {
        core.isEnabled = enabled
        future.complete(null)
    }
}
