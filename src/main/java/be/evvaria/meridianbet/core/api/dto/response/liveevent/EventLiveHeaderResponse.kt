/*
 * Holds the header of a live-event response. It mirrors the pre-match headers, including a result,
 * but its eventId is nullable. The nested sport, region and league objects start as empty
 * instances, so they are never null.
 */
package be.evvaria.meridianbet.core.api.dto.response.liveevent

import be.evvaria.meridianbet.core.api.dto.response.LeagueEventResponse
import be.evvaria.meridianbet.core.api.dto.response.RegionEventResponse
import be.evvaria.meridianbet.core.api.dto.response.SportEventResponse

class EventLiveHeaderResponse {
    /**
     * Unlike the other headers, a missing id stays null here instead of becoming -1. Callers must
     * therefore handle null before using it as a key.
     */
    var eventId: Long? = null
        private set

    val sport: SportEventResponse = SportEventResponse()
    val region: RegionEventResponse = RegionEventResponse()
    val league: LeagueEventResponse = LeagueEventResponse()

    var offerType: String? = null
        private set

    var startTime: Long? = null
        private set

    var code: String? = null
        private set

    var state: String? = null
        private set

    var flags: List<String>? = null
        private set

    var rivals: List<String>? = null
        private set

    var tsStart: Long? = null
        private set

    var tsLastUpdate: Long? = null
        private set

    var matchTime: String? = null
        private set

    var periodDescription: String? = null
        private set

    var periodDuration: String? = null
        private set

    var betradar: EventBetRadar? = null
        private set

    var statisticsURL: String? = null
        private set

    var setEventOrder: Int? = null
        private set

    /**
     * This holds the live score, cards and related counts when the response sends them. Otherwise
     * it stays null.
     */
    var result: EventResult? = null
        private set
}
