// Stand-in for the in-app update SDK's service base (the SDK cannot be had here).
package sdk

import android.app.Application

abstract class SdkService {
    var core: SdkCore? = null
        private set

    @Volatile
    var isEnabled = false

    /** Called by [SdkCore.start] for each service it starts. */
    open fun onStarted(core: SdkCore, application: Application) {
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
