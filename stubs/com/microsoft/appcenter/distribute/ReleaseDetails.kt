// Stand-in for the in-app update SDK's release details (the SDK cannot be had here).
package com.microsoft.appcenter.distribute

class ReleaseDetails(
    val shortVersion: String,
    val releaseNotes: String?,
    val isMandatoryUpdate: Boolean
)
