// Stand-in for the in-app update SDK's core (the SDK and its server cannot be had here).
package com.microsoft.appcenter

import android.app.Application
import android.os.Handler
import android.os.Looper

class AppCenter private constructor() {
    /** The core's handler: the services' work runs on it, in the order it was posted. */
    val handler = Handler(Looper.getMainLooper())

    var application: Application? = null
        private set
    var appSecret: String? = null
        private set

    @Volatile
    var isEnabled = false

    /** Records the app secret, readies the core and starts each service class (by its getInstance()). */
    @Synchronized
    fun configureAndStartServices(application: Application, appSecret: String, configureFromApp: Boolean, services: Array<Class<*>>) {
        this.application = application
        this.appSecret = appSecret
        for (serviceClass in services) {
            (serviceClass.getMethod("getInstance").invoke(null) as AbstractAppCenterService).onStarted(this, application)
        }
    }

    /** True once [configureAndStartServices] has run. */
    @Synchronized
    fun checkPrecondition(): Boolean = application != null

    companion object {
        private val instance = AppCenter()

        @JvmStatic
        fun getInstance(): AppCenter = instance
    }
}
