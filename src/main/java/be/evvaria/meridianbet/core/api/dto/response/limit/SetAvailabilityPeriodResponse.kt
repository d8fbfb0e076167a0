/*
 * Turns the availability-period payload of a limit response into a list of
 * LimitAvailabilityPeriodModel, one per payload entry and in the same order. Each model is built
 * by the entry's own mapToModel, with an order value taken from the entry's day name.
 */
package be.evvaria.meridianbet.core.api.dto.response.limit

import be.evvaria.meridianbet.core.room.model.LimitAvailabilityPeriodModel
import y4.Mapper

class SetAvailabilityPeriodResponse : Mapper<SetAvailabilityPeriodResponse, List<LimitAvailabilityPeriodModel>> {

    var payload: List<SetAvailabilityPeriodPayload> = listOf()

    override fun map(value: SetAvailabilityPeriodResponse): List<LimitAvailabilityPeriodModel> {
        val models = ArrayList<LimitAvailabilityPeriodModel>()
        value.payload.forEach {
            // A null day name is replaced by an empty string, so dayToOrder always gets a non-null
            // String.
            val dayOfWeek = it.dayOfWeek.orEmpty()
            models.add(
                it.mapToModel(dayOrder = dayOfWeek.dayToOrder())
            )
        }
        return models
    }
}
