/*
 * Application that, on creation, sets up translations, loads res/raw/app_config into
 * AppConfigHolder and then starts App Center. initAppCenter reads that holder, so the config must
 * be set before it.
 */
package be.evvaria.meridianbet

import android.app.Application
import be.evvaria.meridianbet.core.modelui.MeridianConfig
import be.evvaria.meridianbet.ui.appcenter.AppCenterUtil
import config.AppConfigHolder
import dagger.hilt.android.HiltAndroidApp
import translation.Translations
import java.util.Properties

@HiltAndroidApp(Application::class)
class MeridianApp : Hilt_MeridianApp() {

    override fun onCreate() {
        super.onCreate()
        Translations.init(this)
        val settings = Properties()
        resources.openRawResource(R.raw.app_config).use { settings.load(it) }
        // getProperty returns null when the file has no appCenter key.
        AppConfigHolder.config = MeridianConfig(appCenter = settings.getProperty("appCenter"))
        AppCenterUtil.initAppCenter(this)
    }
}
