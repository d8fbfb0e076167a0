// Stand-in for the in-app update SDK's fallback (the SDK cannot be had here): run where the
// service cannot be switched, it only completes the future.
package sdk

import future.DefaultFuture

class FallbackTask(
    private val service: SdkService,
    private val future: DefaultFuture<Void?>
) : Runnable {
    override fun run() {
        future.complete(null)
    }
}
