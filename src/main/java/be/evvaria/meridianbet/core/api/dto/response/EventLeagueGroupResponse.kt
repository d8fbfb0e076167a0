/*
 * Describes one market group: its name, optional over/under and handicap lines, its selections and
 * a template flag. Every field starts as null.
 */
package be.evvaria.meridianbet.core.api.dto.response

class EventLeagueGroupResponse {
    var name: String? = null
        private set

    var overUnder: Double? = null
        private set

    var handicap: Double? = null
        private set

    var selections: List<EventSelectionResponse>? = null
        private set

    var containsTemplateWithVariableMarketName: Boolean? = null
        private set
}
