/*
 * Holder for one award-type entry, where every field is nullable and defaults to null.
 */
package be.evvaria.meridianbet.core.api.dto.response.missions

class MissionAwardsPerTypePayload(
    var id: Int? = null,
    var name: String? = null,
    var description: String? = null,
    var price: Int? = null,
    var imageUrl: String? = null,
    var tiersIncluded: List<String>? = null
)
