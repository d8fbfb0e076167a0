package be.evvaria.meridianbet.core.modelui

/**
 * The app's config, loaded from res/raw/app_config.properties when the app starts.
 */
data class MeridianConfig(
    val appCenter: String?
)
