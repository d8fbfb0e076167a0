// Stand-in for the in-app update SDK's release listener (the SDK cannot be had here).
package com.microsoft.appcenter.distribute

import android.app.Activity

interface DistributeListener {
    /** True where the listener handles the release itself. */
    fun onReleaseAvailable(activity: Activity, releaseDetails: ReleaseDetails): Boolean

    fun onNoReleaseAvailable(activity: Activity)
}
