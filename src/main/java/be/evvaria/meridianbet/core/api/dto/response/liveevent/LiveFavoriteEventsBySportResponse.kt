/*
 * Flattens a favourite live-events response, grouped by sport, into a single list of EventModel.
 * Each sport's position headers are converted into market models once. Every event of that sport
 * is passed to EventMapper with those models, its own positions and that sport's
 * configuredPositions flag. The result keeps the sports in order and, within each sport, the
 * events in order.
 */
package be.evvaria.meridianbet.core.api.dto.response.liveevent

import be.evvaria.meridianbet.core.api.dto.response.mapToModel
import be.evvaria.meridianbet.core.room.model.EventModel
import M4.EventMapper
import y4.Mapper

class LiveFavoriteEventsBySportResponse : Mapper<LiveFavoriteEventsBySportResponse, List<EventModel>> {

    val payload: MainSportPayload = MainSportPayload()
    var errorCode: Int? = null
    var parameters: String? = null

    override fun map(value: LiveFavoriteEventsBySportResponse): List<EventModel> {
        val list = ArrayList<EventModel>()
        payload.sports.forEach { mainSportModel ->
            val liveMarketModels = mainSportModel.positionHeaders.mapToModel()
            // A sport with null events contributes nothing to the list.
            mainSportModel.events?.let { eventResponse ->
                eventResponse.forEach {
                    list.add(
                        EventMapper.toEventModel(
                            responseHeader = it.eventHeader,
                            liveMarketModels = liveMarketModels,
                            eventPositionResponses = it.positions,
                            configuredMarketIds = mainSportModel.positionHeaders.configuredPositions
                        )
                    )
                }
            }
        }
        return list
    }
}
