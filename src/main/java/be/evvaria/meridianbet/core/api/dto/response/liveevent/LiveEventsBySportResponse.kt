/*
 * Maps the live events of a single sport to a list of EventModel. The payload's position headers
 * are converted into market models once, before any event is handled. Each event is then built by
 * EventMapper from its header, those shared models, its own positions and the configuredPositions
 * flag. Output order follows the payload's event order.
 */
package be.evvaria.meridianbet.core.api.dto.response.liveevent

import be.evvaria.meridianbet.core.api.dto.response.mapToModel
import be.evvaria.meridianbet.core.room.model.EventModel
import M4.EventMapper
import y4.Mapper

class LiveEventsBySportResponse : Mapper<LiveEventsBySportResponse, List<EventModel>> {

    val payload: SportLivePayload = SportLivePayload()
    var errorCode: Int? = null
    var parameters: String? = null

    override fun map(value: LiveEventsBySportResponse): List<EventModel> {
        val list = ArrayList<EventModel>()
        val liveMarketModels = value.payload.positionHeaders.mapToModel()
        // When the event list is null the loop is skipped and an empty list is returned.
        value.payload.events?.let { eventResponse ->
            eventResponse.forEach {
                list.add(
                    EventMapper.toEventModel(
                        responseHeader = it.eventHeader,
                        liveMarketModels = liveMarketModels,
                        eventPositionResponses = it.positions,
                        configuredMarketIds = payload.positionHeaders.configuredPositions
                    )
                )
            }
        }
        return list
    }
}
