package be.evvaria.meridianbet.viewmodel

import androidx.compose.runtime.toMutableStateList
import androidx.lifecycle.viewModelScope
import be.evvaria.meridianbet.core.modelui.CasinoProviderUI
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import wrapper.State
import wrapper.SuccessState

// FlowCollector to collect and store the state of fetched providers
class ProvidersStateCollector(
    private val model: CasinoProvidersViewModel
) : FlowCollector<State<List<CasinoProviderUI>>> {

    /**
     * Only a success with non-null data updates the providers. Other states and null data keep the
     * previous list.
     */
    override suspend fun emit(value: State<List<CasinoProviderUI>>) {
        if (value is SuccessState<*>) {
            // Collect fetched list of providers
            val providers = (value as SuccessState<List<CasinoProviderUI>>).data
            if (providers != null) {
                val providersList = providers.toMutableStateList()
                // Store the fetched list of providers to local state on the view model scope
                model.viewModelScope.launch(Dispatchers.IO) {
                    model.setProviders(providersList)
                }
            }
        } else {
            emptyList<CasinoProviderUI>()
        }
    }
}
