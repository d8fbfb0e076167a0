/*
 * Holds the header of a single-event response. It has the same fields as EventHeaderResponse, plus
 * a result and an offer subtype. eventId keeps -1 when absent, the nested sport, region and league
 * objects are never null, and every other field starts as null.
 */
package be.evvaria.meridianbet.core.api.dto.response

import com.google.gson.annotations.SerializedName

class SingleEventHeader {
    /**
     * Gson reads the JSON key eventId into this field. If the key is missing, the initial -1
     * stays.
     */
    @SerializedName("eventId")
    val eventId: Long = -1
    val region: RegionEventResponse = RegionEventResponse()
    val sport: SportEventResponse = SportEventResponse()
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
     * This is null unless the response includes result data.
     */
    var result: EventResult? = null
        private set

    var offerSubType: String? = null
        private set
}
