// Stand-in for the in-app update SDK's release listener (the SDK cannot be had here).
package release

import android.app.Activity
import com.microsoft.appcenter.distribute.ReleaseDetails

interface ReleaseListener {
    /** True where the listener handles the release itself. */
    fun onReleaseAvailable(activity: Activity, releaseDetails: ReleaseDetails): Boolean

    fun onNoReleaseAvailable(activity: Activity)
}
