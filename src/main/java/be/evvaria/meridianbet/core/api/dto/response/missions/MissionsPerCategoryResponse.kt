/*
 * Turns the per-category missions payload into MissionsPerCategoryUI items, one per entry and in
 * order, with missing texts becoming empty strings. Each entry's call-to-action link is converted
 * by the CtaLinkPayload.mapToUI extension defined here. An entry without a link gets a default
 * MissionsCtaLinkUI instead.
 */
package be.evvaria.meridianbet.core.api.dto.response.missions

import M4.UrlValidator
import be.evvaria.meridianbet.core.modelui.missions.MissionRivalsUI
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

/**
 * Copies a call-to-action link into its UI form, replacing null ids with 0 and null texts with
 * empty strings. The rival names are passed on as they are, so each is null when rivals or that
 * name is missing. slugUrl, wallet and gameMode land in gameSlugUrl, gameCurrency and mode.
 * isInternalUrlValid is computed from the raw, still nullable internalUrl, not from the emptied
 * copy.
 */
fun CtaLinkPayload.mapToUI(): MissionsCtaLinkUI {
    return MissionsCtaLinkUI(
        type = this.type.orEmpty(),
        internalUrl = this.internalUrl.orEmpty(),
        eventId = this.eventId ?: 0L,
        rivals = MissionRivalsUI(this.rivals?.home, this.rivals?.away),
        leagueId = this.leagueId ?: 0L,
        leagueName = this.leagueName.orEmpty(),
        regionId = this.regionId ?: 0L,
        regionName = this.regionName.orEmpty(),
        sportId = this.sportId ?: 0L,
        sportName = this.sportName.orEmpty(),
        gameId = this.gameId ?: 0,
        gameSlugUrl = this.slugUrl.orEmpty(),
        pageId = this.pageId ?: 0,
        launchType = this.launchType.orEmpty(),
        gameCurrency = this.wallet.orEmpty(),
        mode = this.gameMode.orEmpty(),
        isInternalUrlValid = UrlValidator.isValid(url = this.internalUrl)
    )
}
