// Stand-in for a push SDK's state holder (no registry here serves that SDK): its context and
// config stay null until that SDK is set up.
package sdkaccess

import android.content.Context

class SdkHolder private constructor() {
    @Volatile
    var context: Context? = null

    @Volatile
    var config: Any? = null

    companion object {
        @JvmStatic
        val instance = SdkHolder()
    }
}
