/*
 * Receives the navigation states collected by CasinoNavigationViewModel.loadCasinoNavigation and
 * copies each successful non-null page list into that view model's pagesState.
 */
package be.evvaria.meridianbet.viewmodel

import androidx.compose.runtime.toMutableStateList
import be.evvaria.meridianbet.core.modelui.CasinoPageUI
import kotlinx.coroutines.flow.FlowCollector
import wrapper.State
import wrapper.SuccessState

class NavigationStateCollector (
    private val model: CasinoNavigationViewModel
) : FlowCollector<State<List<CasinoPageUI>>> {

    override suspend fun emit(value: State<List<CasinoPageUI>>) {
        // Any other state, or success with null data, leaves pagesState as it was, which at first
        // is the placeholder pages.
        if (value is SuccessState<*>) {
            // Update the local state with the new list of pages
            val pages = (value as SuccessState<List<CasinoPageUI>>).data
            if (pages != null) {
                model.pagesState.value = pages.toMutableStateList()
            }
        } else {
            emptyList<CasinoPageUI>()
        }
    }
}
