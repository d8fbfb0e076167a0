// Stand-in for the in-app update SDK's service base (the SDK cannot be had here).
package com.microsoft.appcenter

import android.app.Application

abstract class AbstractAppCenterService {
    var core: AppCenter? = null
        private set

    @Volatile
    var isEnabled = false

    /** Called by [AppCenter.configureAndStartServices] for each service it starts. */
    open fun onStarted(core: AppCenter, application: Application) {
        this.core = core
    }

    /**
     * Runs [runnable] on the core's handler when both the core and this service are enabled,
     * [coreDisabledRunnable] when the core is not, [serviceDisabledRunnable] when this service
     * is not; false, with nothing run, when this service has not been started.
     */
    fun post(runnable: Runnable, coreDisabledRunnable: Runnable, serviceDisabledRunnable: Runnable): Boolean {
        val core = core ?: return false
        return core.handler.post {
            when {
                !core.isEnabled -> coreDisabledRunnable.run()
                !isEnabled -> serviceDisabledRunnable.run()
                else -> runnable.run()
            }
        }
    }
}
