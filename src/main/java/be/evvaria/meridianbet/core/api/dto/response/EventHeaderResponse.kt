/*
 * Holds the header of a pre-match event response: ids, sport, region and league, timing, state,
 * rivals and betradar data. Outside code can only read these fields because every setter is
 * private.
 */
package be.evvaria.meridianbet.core.api.dto.response

import be.evvaria.meridianbet.core.api.dto.response.liveevent.EventBetRadar

class EventHeaderResponse {
    /**
     * An id of -1 means no id was filled in. This field and the three nested objects below always
     * hold a value, while every other field starts as null.
     */
    val eventId: Long = -1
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
}
