/*
 * Keeps casino providers in two forms: LiveData results driven by posted request values, and a
 * Compose state list filled by collecting the selected-providers flow. loadSelectedProviders feeds
 * both paths for one id, and ProvidersStateCollector passes each successful list to setProviders.
 */
package be.evvaria.meridianbet.viewmodel

import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.toMutableStateList
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope
import be.evvaria.meridianbet.core.modelui.CasinoProviderUI
import be.evvaria.meridianbet.core.usecase.model.GetCasinoProviderByPageIdValue
import casino.CasinoUseCase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import providers.ProvidersUseCase
import selection.ResetUseCase
import selection.SelectedIdsUseCase
import resource.Resource

class CasinoProvidersViewModel(
    private val providersUseCase: ProvidersUseCase,
    private val selectedIdsUseCase: SelectedIdsUseCase,
    private val selectedProvidersUseCase: CasinoUseCase,
    private val resetUseCase: ResetUseCase
) : ViewModel() {

    /**
     * Posting a value, even null, makes providersResult run providersUseCase once with that value
     * in a new liveData block.
     */
    private val providersValueSource = MutableLiveData<GetCasinoProviderByPageIdValue?>()
    val providersResult: LiveData<Resource<List<CasinoProviderUI>>> =
        Transformations.switchMap(providersValueSource) { value ->
            liveData { emit(providersUseCase(value)) }
        }

    /**
     * postValue may be called from any thread; values posted before the main thread delivers them
     * collapse to the last one.
     */
    fun loadProviders(value: GetCasinoProviderByPageIdValue?) = providersValueSource.postValue(value)

    private val selectedProvidersIdValueSource = MutableLiveData<ArrayList<Int?>>()
    /**
     * Holds the last id passed to loadSelectedProviders; it only drives selectedProvidersResult.
     */
    private val selectedProvidersValueSource = MutableLiveData<Int>()
    /**
     * The running collection of the selected-providers flow, kept so the next call can cancel it.
     */
    private var selectedProvidersJob: Job? = null

    // Local state storage for providers
    private val providersState = mutableStateOf<List<CasinoProviderUI>>(emptyList())

    /**
     * Replaces the whole list; called from init and from ProvidersStateCollector, which calls it
     * inside a coroutine on Dispatchers.IO.
     */
    fun setProviders(providers: List<CasinoProviderUI>) {
        providersState.value = providers
    }

    init {
        setProviders(emptyList<CasinoProviderUI>().toMutableStateList())
    }

    val selectedProvidersResult: LiveData<Resource<List<CasinoProviderUI>>> =
        Transformations.switchMap(selectedProvidersValueSource) { value ->
            liveData { emit(selectedIdsUseCase(value)) }
        }

    /**
     * The posted id reaches selectedProvidersResult asynchronously, while the collection below
     * updates providersState independently. A new call cancels the earlier collection, so an
     * older id cannot overwrite the state.
     */
    fun loadSelectedProviders(id: Int) {
        selectedProvidersValueSource.postValue(id)
        selectedProvidersJob?.cancel()
        selectedProvidersJob = viewModelScope.launch(Dispatchers.IO) {
            // The collector gets every State the flow emits; only successful non-null lists reach
            // setProviders, and other states leave providersState unchanged.
            selectedProvidersUseCase.getSelectedProviders(id).collect(ProvidersStateCollector(this@CasinoProvidersViewModel))
        }
    }

    // This function reset selected providers
    fun resetSelectedProviders() {
        // providersState is not cleared here, so it keeps the last collected list until a later
        // successful emission replaces it.
        viewModelScope.launch(Dispatchers.IO) {
            resetUseCase()
        }
    }

    fun releaseResources() {
        super.onCleared()
    }

    override fun onCleared() {
        super.onCleared()
    }

}
