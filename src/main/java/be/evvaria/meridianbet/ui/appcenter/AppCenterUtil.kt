package be.evvaria.meridianbet.ui.appcenter

import android.app.Application
import be.evvaria.meridianbet.common.util.BuildConfigUtil
import be.evvaria.meridianbet.core.modelui.MeridianConfig
import com.microsoft.appcenter.distribute.Distribute
import config.AppConfigHolder
import future.DefaultFuture
import log.AppLogger
import sdk.EnableCoreTask
import sdk.EnableServiceTask
import sdk.FallbackTask
import sdk.SdkCore
import sdk.SdkService

object AppCenterUtil {
    fun initAppCenter(application: Application) {
        // The releaseHuawei build skips this setup entirely, including the config check.
        if (BuildConfigUtil.BUILD_TYPE != "releaseHuawei") {
            // Other builds need a loaded config; without one this throws to the caller.
            val config: MeridianConfig = AppConfigHolder.config ?: throw RuntimeException("Configuration fail!")
            startAppCenter(config.appCenter, application)
        }
    }

    private fun startAppCenter(id: String?, application: Application) {
        val services = arrayOf<Class<*>>(Distribute::class.java)
        val core = SdkCore.getInstance()
        // Each step below locks the same singleton instance that it changes.
        synchronized(core) {
            // A null or empty id only logs an error; the steps after this block still run.
            if (id != null && id.isNotEmpty()) {
                core.start(application, id, true, services)
            } else {
                AppLogger.error("AppCenter", "appSecret may not be null or empty.")
            }
        }

        val enabledCore = SdkCore.getInstance()
        synchronized(enabledCore) {
            val future = DefaultFuture<Void?>()
            if (enabledCore.checkReady()) {
                enabledCore.handler.post(EnableCoreTask(enabledCore, true, future))
            } else {
                future.complete(null)
            }
        }

        val listener = AppCenterDistributionListener()
        val distribute = Distribute.getInstance()
        synchronized(distribute) {
            distribute.C = listener
        }

        val service: SdkService = Distribute.getInstance()
        synchronized(service) {
            val future = DefaultFuture<Void?>()
            val fallbackTask = FallbackTask(service, future)
            val enableTask = EnableServiceTask(service, true, future)
            // the future is completed right away when the task cannot be posted
            if (!service.post(enableTask, fallbackTask, enableTask)) {
                future.complete(null)
            }
        }

        Distribute.F(true)
    }
}
