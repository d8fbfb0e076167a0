package config

import be.evvaria.meridianbet.core.modelui.MeridianConfig

/**
 * Holds the config that the app loaded at its start; null until then.
 */
object AppConfigHolder {
    var config: MeridianConfig? = null
}
