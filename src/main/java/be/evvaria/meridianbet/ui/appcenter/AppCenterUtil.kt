/*
 * Starts App Center with the Distribute module and registers the custom update listener, unless
 * the build type is releaseHuawei. The app id comes from the loaded app config, so that config
 * must be set before initAppCenter runs, or a RuntimeException is thrown.
 */
package be.evvaria.meridianbet.ui.appcenter

import android.app.Application
import be.evvaria.meridianbet.common.util.BuildConfigUtil
import be.evvaria.meridianbet.core.modelui.MeridianConfig
import com.microsoft.appcenter.AppCenter
import com.microsoft.appcenter.distribute.Distribute
import config.AppConfigHolder

object AppCenterUtil {
    fun initAppCenter(application: Application) {
        if (BuildConfigUtil.BUILD_TYPE != "releaseHuawei") {
            val config: MeridianConfig = AppConfigHolder.config ?: throw RuntimeException("Configuration fail!")
            startAppCenter(config.appCenter, application)
        }
    }

    private fun startAppCenter(id: String?, application: Application) {
        // A null or empty id only logs an error; the steps after this one still run.
        AppCenter.start(application, id, Distribute::class.java)
        AppCenter.setEnabled(true)
        Distribute.setListener(AppCenterDistributionListener())
        Distribute.setEnabled(true)
        // Update checks also run on debuggable builds, which Distribute otherwise skips.
        Distribute.setEnabledForDebuggableBuild(true)
    }
}
