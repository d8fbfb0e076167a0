package be.evvaria.meridianbet.ui.appcenter

import android.os.HandlerThread
import android.os.Looper
import com.microsoft.appcenter.AppCenter
import com.microsoft.appcenter.distribute.Distribute
import org.robolectric.Shadows.shadowOf
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin
import releaseserver.ReleaseServer
import java.lang.reflect.Field
import javax.net.ssl.HttpsURLConnection

/**
 * Before each test's app starts, gives the update SDK a new process's state: the SDK keeps its
 * services and stored state in statics, which outlive an app in Robolectric. It also points the
 * SDK at the release server stand-in, over HTTPS that trusts that server.
 */
class ReleaseServerHost : TestEnvironmentLifecyclePlugin {
    override fun onSetupApplicationState() {
        // The test before's SDK stops its thread, and ends the work under way there, before the
        // state that the work reads goes.
        field("com.microsoft.appcenter.AppCenter", "sInstance").get(null)?.let {
            (field("com.microsoft.appcenter.AppCenter", "mHandlerThread").get(it) as HandlerThread?)?.run {
                quit()
                join(10_000)
            }
        }
        forget("com.microsoft.appcenter.AppCenter", "sInstance")
        forget("com.microsoft.appcenter.distribute.Distribute", "sInstance")
        forget("com.microsoft.appcenter.utils.context.SessionContext", "sInstance")
        forget("com.microsoft.appcenter.utils.context.UserIdContext", "sInstance")
        forget("com.microsoft.appcenter.utils.NetworkStateHelper", "sSharedInstance")
        forget("com.microsoft.appcenter.utils.crypto.CryptoUtils", "sInstance")
        forget("com.microsoft.appcenter.utils.storage.FileManager", "sContext")
        forget("com.microsoft.appcenter.utils.storage.SharedPreferencesManager", "sContext", "sSharedPreferences")
        Distribute.setApiUrl(server.url)
        AppCenter.setLogUrl(server.url)
    }

    private fun field(className: String, name: String): Field =
        Class.forName(className).getDeclaredField(name).apply { isAccessible = true }

    private fun forget(className: String, vararg fields: String) {
        for (name in fields) field(className, name).set(null, null)
    }

    companion object {
        init {
            // As a JVM prints an uncaught exception, and the SDK's own handler, which ends a
            // process that has no handler, passes it on here instead.
            Thread.setDefaultUncaughtExceptionHandler { thread, error ->
                System.err.println("Exception in thread \"${thread.name}\"")
                error.printStackTrace()
            }
        }

        val server: ReleaseServer by lazy {
            ReleaseServer.start().also { HttpsURLConnection.setDefaultSSLSocketFactory(it.socketFactory) }
        }

        /** Runs the main looper, as the SDK's work on other threads lands there, until [done] or the time is up. */
        fun awaitMainLooper(millis: Long = 10_000, done: () -> Boolean): Boolean {
            val end = System.currentTimeMillis() + millis
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle()
                if (done()) return true
                Thread.sleep(20)
            }
            return false
        }
    }
}
