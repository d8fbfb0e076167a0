/*
 * Receives the emissions of the flow that CasinoGamesViewModel collects in
 * getRecentlyPlayedCasinoGames. Only a SuccessState with non-null data replaces
 * recentlyPlayedGames, as a snapshot state list copy, and every other value is ignored.
 */
package be.evvaria.meridianbet.viewmodel

import androidx.compose.runtime.toMutableStateList
import be.evvaria.meridianbet.core.modelui.CasinoGameUI
import kotlinx.coroutines.flow.FlowCollector
import wrapper.SuccessState

class RecentlyPlayedCollector<T>(
    private val model: CasinoGamesViewModel
) : FlowCollector<T> {

    override suspend fun emit(value: T) {
        if (value is SuccessState<*>) {
            val data = (value as SuccessState<List<CasinoGameUI>>).data
            if (data != null) {
                model.recentlyPlayedGames.value = data.toMutableStateList()
            }
        }
    }
}
