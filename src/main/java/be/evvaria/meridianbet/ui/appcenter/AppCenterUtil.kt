package be.evvaria.meridianbet.ui.appcenter

import android.app.Application
import be.evvaria.meridianbet.common.util.BuildConfigUtil
import be.evvaria.meridianbet.core.modelui.MeridianConfig
import com.microsoft.appcenter.AppCenter
import com.microsoft.appcenter.EnableCoreTask
import com.microsoft.appcenter.EnableServiceTask
import com.microsoft.appcenter.FallbackTask
import com.microsoft.appcenter.distribute.Distribute
import com.microsoft.appcenter.utils.AppCenterLog
import com.microsoft.appcenter.utils.async.DefaultAppCenterFuture
import config.AppConfigHolder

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
        val core = AppCenter.getInstance()
        // Each step below locks the same singleton instance that it changes.
        synchronized(core) {
            // A null or empty id only logs an error; the steps after this block still run.
            if (id != null && id.isNotEmpty()) {
                core.configureAndStartServices(application, id, true, services)
            } else {
                AppCenterLog.error("AppCenter", "appSecret may not be null or empty.")
            }
        }

        synchronized(core) {
            val future = DefaultAppCenterFuture<Void?>()
            if (core.checkPrecondition()) {
                core.handler.post(EnableCoreTask(core, true, future))
            } else {
                future.complete(null)
            }
        }

        val distribute = Distribute.getInstance()
        synchronized(distribute) {
            distribute.listener = AppCenterDistributionListener()
        }

        synchronized(distribute) {
            val future = DefaultAppCenterFuture<Void?>()
            val fallbackTask = FallbackTask(distribute, future)
            val enableTask = EnableServiceTask(distribute, true, future)
            // the future is completed right away when the task cannot be posted
            if (!distribute.post(enableTask, fallbackTask, enableTask)) {
                future.complete(null)
            }
        }

        Distribute.setEnabledForDebuggableBuild(true)
    }
}
