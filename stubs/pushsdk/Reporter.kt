// Stand-in for a push SDK's error reporter (no registry here serves that SDK): reports go to the
// Android log.
package pushsdk

import android.content.Context
import android.util.Log

class Reporter private constructor(private val context: Context) {

    fun report(e: Exception) {
        Log.e(TAG, "${context.packageName}: ${e.message}", e)
    }

    companion object {
        const val TAG = "PushSdk"

        @JvmStatic
        fun getInstance(context: Context): Reporter = Reporter(context.applicationContext)
    }
}
