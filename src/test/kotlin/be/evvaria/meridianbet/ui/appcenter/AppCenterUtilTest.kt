package be.evvaria.meridianbet.ui.appcenter

import android.app.Application
import android.os.Looper
import be.evvaria.meridianbet.core.modelui.MeridianConfig
import com.microsoft.appcenter.AppCenter
import com.microsoft.appcenter.distribute.Distribute
import config.AppConfigHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class AppCenterUtilTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    @Test
    fun appStartStartsAndEnablesTheUpdateServiceWithTheConfigSecret() {
        shadowOf(Looper.getMainLooper()).idle()
        val core = AppCenter.getInstance()
        assertSame(app, core.application)
        assertEquals("00000000-0000-0000-0000-000000000000", core.appSecret)
        assertTrue(core.isEnabled)
        assertTrue(Distribute.getInstance().isEnabled)
        assertTrue(Distribute.getInstance().listener is AppCenterDistributionListener)
    }

    @Test
    fun emptySecretIsLoggedAndTheRestStillRuns() {
        val listenerBefore = Distribute.getInstance().listener
        AppConfigHolder.config = MeridianConfig(appCenter = "")
        AppCenterUtil.initAppCenter(Application())

        assertTrue(ShadowLog.getLogsForTag("AppCenter").any { it.msg == "appSecret may not be null or empty." })
        assertSame(app, AppCenter.getInstance().application)
        assertNotSame(listenerBefore, Distribute.getInstance().listener)
    }

    @Test
    fun missingConfigThrows() {
        AppConfigHolder.config = null
        val error = assertThrows(RuntimeException::class.java) { AppCenterUtil.initAppCenter(app) }
        assertEquals("Configuration fail!", error.message)
    }
}
