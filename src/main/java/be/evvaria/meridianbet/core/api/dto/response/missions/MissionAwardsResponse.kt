/*
 * Turns the mission-award payload list into MissionAwardsUI items, one per entry and in order. A
 * missing type, name or description becomes an empty string, and a missing award count becomes 0.
 */
package be.evvaria.meridianbet.core.api.dto.response.missions

import be.evvaria.meridianbet.core.modelui.missions.MissionAwardsUI
import y4.Mapper

class MissionAwardsResponse : Mapper<MissionAwardsResponse, List<MissionAwardsUI>> {
    val payload: List<MissionAwardPayload> = emptyList()
    var errorCode: Int? = null
    var parameters: String? = null

    override fun map(value: MissionAwardsResponse): List<MissionAwardsUI> {
        val list = ArrayList<MissionAwardsUI>()
        value.payload.forEach {
            list.add(
                MissionAwardsUI(
                    type = it.type.orEmpty(),
                    name = it.name.orEmpty(),
                    description = it.description.orEmpty(),
                    numberOfAwards = it.numberOfAwards ?: 0
                )
            )
        }
        return list
    }
}
