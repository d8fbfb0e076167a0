/*
 * Shape of one featured event: a header read from the JSON key "header" and a single featured
 * market, both starting as empty objects.
 */
package be.evvaria.meridianbet.core.api.dto.response.liveevent

import be.evvaria.meridianbet.core.api.dto.response.EventLiveHeaderResponse
import com.google.gson.annotations.SerializedName

class EventFeaturedResponse {

    @SerializedName("header")
    val eventHeader: EventLiveHeaderResponse = EventLiveHeaderResponse()
    val market: EventFeaturedMarket = EventFeaturedMarket()
}
