/*
 * Gives Java and Kotlin callers a static, shrinker-kept call that asks the context's
 * CellularNetworkManager instance to unregister and returns its Boolean result.
 */
package com.cyteto.mobile.sdk.android

import android.content.Context

import androidx.annotation.Keep

import cellular.CellularNetworkManager

@Keep
class CellularService {

    @Keep
    companion object {
        /**
         * Unregisters the cellular network.
         */
        @JvmStatic
        fun unregisterNetwork(context: Context): Boolean {
            return CellularNetworkManager.getInstance(context).unregisterNetwork()
        }
    }
}
