// Stand-in for the in-app update SDK's update service (the SDK and its server cannot be had
// here). Its "server" is a release feed: the properties file that the system property
// appcenter.releaseFeed names, with shortVersion, releaseNotes and mandatoryUpdate; no file,
// or no shortVersion in it, means no release.
package com.microsoft.appcenter.distribute

import android.app.Activity
import android.app.Application
import android.os.Bundle
import release.ReleaseListener
import sdk.SdkCore
import sdk.SdkService
import java.io.File
import java.util.Properties

class Distribute private constructor() : SdkService() {

    /** The listener told of releases. */
    @Volatile
    var C: ReleaseListener? = null

    /** The user's last choice on a release: -1 update, -2 postpone; null before any. */
    var userAction: Int? = null
        private set

    @Volatile
    private var updateChecksEnabled = false
    private var checked = false

    override fun onStarted(core: SdkCore, application: Application) {
        super.onStarted(core, application)
        checked = false
        application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityResumed(activity: Activity) {
                // Queued behind the enable tasks, so the check sees the enabled state they set.
                core.handler.post { checkForRelease(core, activity) }
            }

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
    }

    /** One check a start, once the core, this service and update checks are all enabled. */
    private fun checkForRelease(core: SdkCore, activity: Activity) {
        val listener = C
        if (checked || listener == null || !core.isEnabled || !isEnabled || !updateChecksEnabled) return
        checked = true
        val release = readFeed()
        if (release != null) listener.onReleaseAvailable(activity, release) else listener.onNoReleaseAvailable(activity)
    }

    private fun readFeed(): ReleaseDetails? {
        val file = System.getProperty(FEED_PROPERTY)?.let(::File)?.takeIf { it.isFile } ?: return null
        val feed = Properties()
        file.inputStream().use { feed.load(it) }
        val shortVersion = feed.getProperty("shortVersion") ?: return null
        return ReleaseDetails(
            shortVersion,
            feed.getProperty("releaseNotes"),
            feed.getProperty("mandatoryUpdate").toBoolean()
        )
    }

    companion object {
        const val FEED_PROPERTY = "appcenter.releaseFeed"

        private val instance = Distribute()

        @JvmStatic
        fun getInstance(): Distribute = instance

        /** Takes the user's choice on the offered release: -1 update, -2 postpone. */
        @JvmStatic
        fun B(userAction: Int) {
            instance.userAction = userAction
        }

        /** Lets update checks run (true) or stops them (false). */
        @JvmStatic
        fun F(enabled: Boolean) {
            instance.updateChecksEnabled = enabled
        }
    }
}
