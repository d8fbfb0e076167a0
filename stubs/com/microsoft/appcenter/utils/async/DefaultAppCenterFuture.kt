// Stand-in for the in-app update SDK's future (the SDK cannot be had here): a value that is
// completed once.
package com.microsoft.appcenter.utils.async

class DefaultAppCenterFuture<T> {
    @Volatile
    var isDone = false
        private set

    var value: T? = null
        private set

    @Synchronized
    fun complete(value: T) {
        if (!isDone) {
            this.value = value
            isDone = true
        }
    }
}
