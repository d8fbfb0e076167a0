/*
 * Pairs a position index with its market groups. Both fields may be null.
 */
package be.evvaria.meridianbet.core.api.dto.response

class EventLeaguePositionResponse {
    var index: Int? = null
        private set

    var groups: List<EventLeagueGroupResponse>? = null
        private set
}
