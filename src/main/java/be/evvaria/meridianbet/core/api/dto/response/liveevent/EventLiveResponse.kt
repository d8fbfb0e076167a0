/*
 * Shape of one live event: a header read from the JSON key "header", which starts as an empty
 * object, and a nullable position list.
 */
package be.evvaria.meridianbet.core.api.dto.response.liveevent

import be.evvaria.meridianbet.core.api.dto.response.EventLiveHeaderResponse
import be.evvaria.meridianbet.core.api.dto.response.EventPositionResponse
import com.google.gson.annotations.SerializedName

class EventLiveResponse {

    @SerializedName("header")
    val eventHeader: EventLiveHeaderResponse = EventLiveHeaderResponse()
    /**
     * Passed to EventMapper as eventPositionResponses, and stays null when no positions are
     * supplied.
     */
    var positions: List<EventPositionResponse>? = null
}
