// Stand-in for the in-app update SDK's update service (the SDK and its server cannot be had
// here). Its "server" is a release feed: the properties file that the system property
// appcenter.releaseFeed names, with shortVersion, releaseNotes and mandatoryUpdate; no file,
// or no shortVersion in it, means no release.
package com.microsoft.appcenter.distribute

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.microsoft.appcenter.AbstractAppCenterService
import com.microsoft.appcenter.AppCenter
import java.io.File
import java.util.Properties

class Distribute private constructor() : AbstractAppCenterService() {

    /** The listener told of releases. */
    @Volatile
    var listener: DistributeListener? = null

    /** The user's last choice on a release, an [UpdateAction]; null before any. */
    var userAction: Int? = null
        private set

    @Volatile
    private var enabledForDebuggableBuild = false
    private var checked = false

    override fun onStarted(core: AppCenter, application: Application) {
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

    /** One check a start, once the core, this service and this debuggable build are all enabled. */
    private fun checkForRelease(core: AppCenter, activity: Activity) {
        val listener = this.listener
        if (checked || listener == null || !core.isEnabled || !isEnabled || !enabledForDebuggableBuild) return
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

        /** Takes the user's choice on the offered release, an [UpdateAction]. */
        @JvmStatic
        fun notifyUpdateAction(userAction: Int) {
            instance.userAction = userAction
        }

        /** Lets update checks run in a debuggable build (true), or stops them (false). */
        @JvmStatic
        fun setEnabledForDebuggableBuild(enabled: Boolean) {
            instance.enabledForDebuggableBuild = enabled
        }
    }
}
