/*
 * Turns the mission-category payload list into MissionsCategoriesPerTierUI items, one per entry
 * and in order. A missing category, name or description becomes an empty string, and a missing
 * mission count becomes 0, so the UI never gets nulls.
 */
package be.evvaria.meridianbet.core.api.dto.response.missions

import be.evvaria.meridianbet.core.modelui.missions.MissionsCategoriesPerTierUI
import y4.Mapper

class MissionCategoriesResponse : Mapper<MissionCategoriesResponse, List<MissionsCategoriesPerTierUI>> {
    val payload: List<MissionCategoriesPayload> = emptyList()
    var errorCode: Int? = null
    var parameters: String? = null

    override fun map(value: MissionCategoriesResponse): List<MissionsCategoriesPerTierUI> {
        val list = ArrayList<MissionsCategoriesPerTierUI>()
        value.payload.forEach {
            list.add(
                MissionsCategoriesPerTierUI(
                    category = it.category.orEmpty(),
                    categoryName = it.categoryName.orEmpty(),
                    categoryDescription = it.categoryDescription.orEmpty(),
                    numberOfMissions = it.numberOfMissions ?: 0
                )
            )
        }
        return list
    }
}
