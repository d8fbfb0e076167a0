/*
 * Converts position responses into EventGroupModel groups and passes the order number on to each
 * group's selections.
 */
package be.evvaria.meridianbet.core.api.dto.response

import be.evvaria.meridianbet.core.room.model.EventGroupModel

/**
 * Only the first position is read. Empty input gives an empty list, but null groups on that
 * position give null.
 */
private fun List<EventLeaguePositionResponse>.mapToGroups(orderNo: String): List<EventGroupModel>? {
    if (this.isEmpty()) return emptyList()
    return this[0].groups?.map { group -> mapToGroup(group, orderNo) }
}

/**
 * A null name becomes "", null selections become an empty list and a null flag becomes false.
 * overUnder and handicap are passed through unchanged.
 */
private fun mapToGroup(group: EventLeagueGroupResponse, orderNo: String): EventGroupModel {
    // the fourth constructor parameter keeps its default value
    return EventGroupModel(
        group.name ?: "", group.overUnder, group.handicap,
        selections = (group.selections ?: emptyList()).mapToSelections(orderNo),
        containsTemplateWithVariableMarketName = group.containsTemplateWithVariableMarketName ?: false
    )
}
