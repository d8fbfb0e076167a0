package log

import android.util.Log

object AppLogger {
    fun error(tag: String, message: String) {
        Log.e(tag, message)
    }
}
