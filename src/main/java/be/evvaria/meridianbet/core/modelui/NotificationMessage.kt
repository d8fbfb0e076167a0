package be.evvaria.meridianbet.core.modelui

/**
 * A push message as the push services read it from the push's data.
 */
data class NotificationMessage(
    val messageMap: Map<String, String>,
    val title: String,
    val body: String,
    val imgUrl: String,
    val pushUrl: String,
    val eventGame: String,
    val eventId: Long,
    val leagueId: Long,
    val sportId: Int,
    val regionId: Int,
    val sectionId: String,
    val target: String,
    val googleAnalyticsTitle: String
)
