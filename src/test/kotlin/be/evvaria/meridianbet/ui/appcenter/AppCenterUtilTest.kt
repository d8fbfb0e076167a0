/*
 * Tests how AppCenterUtil.initAppCenter starts App Center. The app's own start leaves AppCenter
 * and Distribute configured and enabled, and a release check then reaches the local server. An
 * empty secret is logged rather than thrown, while a missing config throws.
 */
package be.evvaria.meridianbet.ui.appcenter

import android.app.Application
import android.util.Log
import be.evvaria.meridianbet.MainActivity
import be.evvaria.meridianbet.core.modelui.MeridianConfig
import be.evvaria.meridianbet.ui.appcenter.ReleaseServerHost.Companion.awaitMainLooper
import com.microsoft.appcenter.AppCenter
import com.microsoft.appcenter.distribute.Distribute
import config.AppConfigHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class AppCenterUtilTest {
    /**
     * This is the manifest's Application, whose onCreate has already called initAppCenter before
     * each test, as the first test's asserts rely on.
     */
    private val app: Application = RuntimeEnvironment.getApplication()

    @Test
    fun appStartStartsAndEnablesTheUpdateServiceWithTheConfigSecret() {
        assertTrue(AppCenter.isConfigured())
        assertTrue(AppCenter.isEnabled().get())
        assertTrue(Distribute.isEnabled().get())

        // Launching MainActivity gives the SDK an activity; the test then waits for a
        // release-check request to reach the server.
        Robolectric.buildActivity(MainActivity::class.java).setup()
        val server = ReleaseServerHost.server
        val releaseCheck = "/public/sdk/apps/00000000-0000-0000-0000-000000000000/releases/latest"
        assertTrue(awaitMainLooper { server.requests.any { it.startsWith(releaseCheck) } })
    }

    @Test
    fun emptySecretIsLoggedAndTheRestStillRuns() {
        // The SDK's log level is set so its error reaches ShadowLog, where the test reads it.
        AppCenter.setLogLevel(Log.ERROR)
        AppConfigHolder.config = MeridianConfig(appCenter = "")
        // The call must return without throwing; only the SDK's error log shows that the secret
        // was rejected.
        AppCenterUtil.initAppCenter(Application())

        assertTrue(ShadowLog.getLogsForTag("AppCenter").any { it.msg == "appSecret may not be null or empty." })
    }

    @Test
    fun missingConfigThrows() {
        // With no config loaded, initAppCenter throws RuntimeException with this message.
        AppConfigHolder.config = null
        val error = assertThrows(RuntimeException::class.java) { AppCenterUtil.initAppCenter(app) }
        assertEquals("Configuration fail!", error.message)
    }
}
