// Stand-in for the Marketing Cloud SDK (no registry here serves it): one SDK instance, handed to
// each caller that asks for it.
package com.salesforce.marketingcloud

import com.salesforce.marketingcloud.messages.push.PushMessageManager

class MarketingCloudSdk private constructor() {
    val pushMessageManager = PushMessageManager()

    companion object {
        private val instance = MarketingCloudSdk()

        @JvmStatic
        fun requestSdk(listener: (MarketingCloudSdk) -> Unit) {
            listener(instance)
        }
    }
}
