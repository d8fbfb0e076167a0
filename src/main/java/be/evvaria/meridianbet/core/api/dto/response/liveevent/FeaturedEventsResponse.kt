/*
 * Turns a featured-events response into a list of EventModel, one per event and in the same order.
 * Unlike the live responses, nothing is derived from position headers. Each event goes to
 * EventMapper with empty market and position lists, configuredMarketIds set to true, and the
 * event's own featured market.
 */
package be.evvaria.meridianbet.core.api.dto.response.liveevent

import be.evvaria.meridianbet.core.room.model.EventModel
import M4.EventMapper
import y4.Mapper

class FeaturedEventsResponse : Mapper<FeaturedEventsResponse, List<EventModel>> {

    val payload = FeaturedEventsPayload()
    var errorCode: Int? = null
    var parameters: String? = null

    override fun map(value: FeaturedEventsResponse): List<EventModel> {
        val list = ArrayList<EventModel>()
        value.payload.events.forEach {
            list.add(
                EventMapper.toEventModel(
                    responseHeader = it.eventHeader,
                    liveMarketModels = emptyList(),
                    eventPositionResponses = emptyList(),
                    configuredMarketIds = true,
                    featuredMarketResponse = it.market
                )
            )
        }
        return list
    }
}
