// Stand-in for the in-app update SDK's core switch (the SDK cannot be had here).
package sdk

import future.DefaultFuture

class EnableCoreTask(
    private val core: SdkCore,
    private val enabled: Boolean,
    private val future: DefaultFuture<Void?>
) : Runnable {
    override fun run() {
        core.isEnabled = enabled
        future.complete(null)
    }
}
