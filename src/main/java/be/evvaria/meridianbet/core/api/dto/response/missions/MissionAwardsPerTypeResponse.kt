/*
 * Turns the award-type payload list into MissionAwardsPerTypeUI items, one per entry and in the
 * same order. No nulls reach the UI: a missing id or price becomes 0, missing texts become empty
 * strings, and a missing tier list becomes an empty list.
 */
package be.evvaria.meridianbet.core.api.dto.response.missions

import be.evvaria.meridianbet.core.modelui.missions.MissionAwardsPerTypeUI
import y4.Mapper

class MissionAwardsPerTypeResponse : Mapper<MissionAwardsPerTypeResponse, List<MissionAwardsPerTypeUI>> {
    /**
     * Starts empty, so map returns an empty list when no payload was filled in.
     */
    val payload: List<MissionAwardsPerTypePayload> = emptyList()
    var errorCode: Int? = null
    var parameters: String? = null

    override fun map(value: MissionAwardsPerTypeResponse): List<MissionAwardsPerTypeUI> {
        val list = ArrayList<MissionAwardsPerTypeUI>()
        value.payload.forEach {
            list.add(
                MissionAwardsPerTypeUI(
                    id = it.id ?: 0,
                    name = it.name ?: "",
                    price = it.price ?: 0,
                    description = it.description ?: "",
                    imageUrl = it.imageUrl ?: "",
                    tiersIncluded = it.tiersIncluded.orEmpty()
                )
            )
        }
        return list
    }
}
