/*
 * Turns the mission-tier payload list into MissionsTiersUI items, one per entry and in order. Both
 * point bounds are kept as raw numbers, with null becoming 0, and are also rendered as text
 * grouped in threes with a dot. The formatters are built fresh for each entry. Missing texts
 * become empty strings.
 */
package be.evvaria.meridianbet.core.api.dto.response.missions

import be.evvaria.meridianbet.core.modelui.missions.MissionsTiersUI
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale
import y4.Mapper

class MissionTiersResponse : Mapper<MissionTiersResponse, List<MissionsTiersUI>> {
    val payload: List<MissionTiersPayload> = emptyList()
    var errorCode: Int? = null
    var parameters: String? = null

    override fun map(value: MissionTiersResponse): List<MissionsTiersUI> {
        val list = ArrayList<MissionsTiersUI>()
        value.payload.forEach {
            // Points are grouped with '.' whatever the locale's own grouping separator is
            val fromPointsFormat = DecimalFormat("#,###")
            // Every other symbol, such as the minus sign, still comes from the default locale;
            // only the grouping character is replaced.
            val fromPointsSymbols = DecimalFormatSymbols(Locale.getDefault())
            fromPointsSymbols.groupingSeparator = '.'
            fromPointsFormat.decimalFormatSymbols = fromPointsSymbols
            // A null fromPoints is formatted as 0, the same value passed as fromPoints below.
            val pointsRequired = fromPointsFormat.format(it.fromPoints ?: 0L)

            val toPointsFormat = DecimalFormat("#,###")
            val toPointsSymbols = DecimalFormatSymbols(Locale.getDefault())
            toPointsSymbols.groupingSeparator = '.'
            toPointsFormat.decimalFormatSymbols = toPointsSymbols
            // This formatted toPoints text is what the UI receives as numberOfRivals; for example,
            // 25000 gives "25.000".
            val numberOfRivals = toPointsFormat.format(it.toPoints ?: 0L)

            list.add(
                MissionsTiersUI(
                    id = it.id.orEmpty(),
                    type = it.type.orEmpty(),
                    name = it.name.orEmpty(),
                    fromPoints = it.fromPoints ?: 0L,
                    toPoints = it.toPoints ?: 0L,
                    pointsRequired = pointsRequired,
                    numberOfRivals = numberOfRivals,
                    imageUrl = it.imageUrl.orEmpty(),
                    areNumberOfPointsLongerThan25Characters = it.toPoints.toString().length > 15
                )
            )
        }
        return list
    }
}
