package be.evvaria.meridianbet

import be.evvaria.meridianbet.ui.appcenter.ReleaseServerHost
import com.microsoft.appcenter.AppCenter
import com.microsoft.appcenter.distribute.Distribute
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog

/**
 * Starts the app in its host, Robolectric: the Application from the manifest, then the launcher
 * activity resumed, while the update SDK asks the release server stand-in; prints what started.
 * Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val server = ReleaseServerHost.server
        ReleaseServerHost.awaitMainLooper { ShadowDialog.getLatestDialog()?.isShowing == true }
        println("Application started: ${app.javaClass.name}")
        println("Update service: configured=${AppCenter.isConfigured()} enabled=${AppCenter.isEnabled().get() && Distribute.isEnabled().get()}")
        println("Release server ${server.url} was asked: ${server.requests}")
        println("Activity resumed: ${activity.javaClass.name}")
        println("Update dialog: ${if (ShadowDialog.getLatestDialog()?.isShowing == true) "shown" else "none"}")
    }
}
