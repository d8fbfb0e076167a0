/*
 * Holds an event's betradar reference: an id defaulting to -1, a unified-outright flag defaulting
 * to false, and a nullable locale, name and type.
 */
package be.evvaria.meridianbet.core.api.dto.response.liveevent

class EventBetRadar {
    val betradarId: Long = -1

    var isUnifiedOutright: Boolean = false
        private set
    var locale: String? = null
        private set
    var name: String? = null
        private set
    var type: String? = null
        private set
}
