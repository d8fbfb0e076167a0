// Stand-in for the in-app update SDK's log (the SDK cannot be had here): it writes to the Android log.
package com.microsoft.appcenter.utils

import android.util.Log

object AppCenterLog {
    @JvmStatic
    fun error(tag: String, message: String) {
        Log.e(tag, message)
    }
}
