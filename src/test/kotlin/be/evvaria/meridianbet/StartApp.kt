package be.evvaria.meridianbet

import android.os.Looper
import com.microsoft.appcenter.AppCenter
import com.microsoft.appcenter.distribute.Distribute
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * Starts the app in its host, Robolectric: the Application from the manifest, then the launcher
 * activity resumed; prints what started. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val core = AppCenter.getInstance()
        val distribute = Distribute.getInstance()
        println("Application started: ${app.javaClass.name}")
        println("Update service: started=${core.checkPrecondition()} secret=${core.appSecret} enabled=${core.isEnabled && distribute.isEnabled} listener=${distribute.listener?.javaClass?.simpleName}")
        println("Activity resumed: ${activity.javaClass.name}")
        println("Update dialog: ${if (ShadowDialog.getLatestDialog()?.isShowing == true) "shown" else "none"}")
    }
}
