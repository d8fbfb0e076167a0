package be.evvaria.meridianbet.core.api.dto.response.missions

import be.evvaria.meridianbet.core.modelui.missions.MissionsCtaLinkUI
import be.evvaria.meridianbet.core.modelui.missions.MissionsPerCategoryUI
import y4.Mapper

class MissionsPerCategoryResponse : Mapper<MissionsPerCategoryResponse, List<MissionsPerCategoryUI>> {
    val payload: List<MissionsPerCategoryPayload> = emptyList()
    var errorCode: Int? = null
    var parameters: String? = null

    override fun map(value: MissionsPerCategoryResponse): List<MissionsPerCategoryUI> {
        val list = ArrayList<MissionsPerCategoryUI>()
        value.payload.forEach {
            // A null ctaLink becomes a default MissionsCtaLinkUI, so the UI model's ctaLink is
            // never null.
            list.add(
                MissionsPerCategoryUI(
                    id = it.id.orEmpty(),
                    category = it.category.orEmpty(),
                    name = it.name.orEmpty(),
                    description = it.description.orEmpty(),
                    awardDescription = it.awardDescription.orEmpty(),
                    imageUrl = it.imageUrl.orEmpty(),
                    ctaName = it.ctaName.orEmpty(),
                    ctaLink = it.ctaLink?.mapToUI() ?: MissionsCtaLinkUI()
                )
            )
        }
        return list
    }
}
