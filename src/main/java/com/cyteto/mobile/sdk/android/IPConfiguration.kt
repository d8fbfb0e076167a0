/*
 * Holds one mutable, process-wide client id and set of URIs. The constructor is private, so
 * callers fill the fields on the shared instance.
 */
package com.cyteto.mobile.sdk.android

import android.net.Uri

import androidx.annotation.Keep

class IPConfiguration private constructor() {

    var clientId: String = ""

    var authorizationUri: Uri? = null

    var tokenUri: Uri? = null

    var userInfoUri: Uri? = null

    /**
     * The holder object is initialised on first access, so the default configuration is created
     * lazily and only once.
     */
    private object InstanceHolder {
        val defaultConfiguration = IPConfiguration()
    }

    @Keep
    companion object {
        /**
         * Get the shared default IP configuration.
         */
        @JvmStatic
        val instance: IPConfiguration
            get() = InstanceHolder.defaultConfiguration
    }


}
