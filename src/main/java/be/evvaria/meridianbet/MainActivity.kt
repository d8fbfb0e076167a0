package be.evvaria.meridianbet

import android.app.Activity

/**
 * The launcher activity: it has no content of its own, and the update dialog shows over it.
 */
class MainActivity : Activity()
