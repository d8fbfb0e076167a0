// Stand-in for the in-app update SDK's update actions (the SDK cannot be had here): the user's
// choice on an offered release, as notifyUpdateAction takes it.
package com.microsoft.appcenter.distribute

object UpdateAction {
    const val UPDATE = -1
    const val POSTPONE = -2
}
