// Stand-in for the in-app update SDK's service switch (the SDK cannot be had here).
package sdk

import future.DefaultFuture

class EnableServiceTask(
    private val service: SdkService,
    private val enabled: Boolean,
    private val future: DefaultFuture<Void?>
) : Runnable {
    override fun run() {
        service.isEnabled = enabled
        future.complete(null)
    }
}
