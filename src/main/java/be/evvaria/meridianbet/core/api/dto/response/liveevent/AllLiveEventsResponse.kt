/*
 * Flattens a live-events response that is grouped by sport into one list of EventModel. For each
 * sport, the position headers are turned into market models once. Each event of that sport is then
 * built by EventMapper from its header, those shared models, its own positions and the sport's
 * configuredPositions flag. Sports keep their order, and events keep their order inside each
 * sport.
 */
package be.evvaria.meridianbet.core.api.dto.response.liveevent

import be.evvaria.meridianbet.core.api.dto.response.mapToModel
import be.evvaria.meridianbet.core.room.model.EventModel
import M4.EventMapper
import y4.Mapper

class AllLiveEventsResponse : Mapper<AllLiveEventsResponse, List<EventModel>> {

    val payload: AllLiveSportPayLoad = AllLiveSportPayLoad()
    var errorCode: Int? = null
    var parameters: String? = null

    override fun map(value: AllLiveEventsResponse): List<EventModel> {
        val eventModels = ArrayList<EventModel>()
        value.payload.sports.forEach { sport ->
            val liveMarketModels = sport.positionHeaders.mapToModel()
            // A sport whose events are null adds nothing, so the result can be empty even when
            // sports are present.
            sport.events?.let { events ->
                events.forEach { event ->
                    eventModels.add(
                        EventMapper.toEventModel(
                            responseHeader = event.eventHeader,
                            liveMarketModels = liveMarketModels,
                            eventPositionResponses = event.positions,
                            configuredMarketIds = sport.positionHeaders.configuredPositions
                        )
                    )
                }
            }
        }
        return eventModels
    }
}
