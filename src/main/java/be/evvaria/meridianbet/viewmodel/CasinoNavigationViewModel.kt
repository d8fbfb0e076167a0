package be.evvaria.meridianbet.viewmodel

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope
import be.evvaria.meridianbet.core.modelui.CasinoPageUI
import be.evvaria.meridianbet.core.usecase.model.GetCasinoNavigations
import be.evvaria.meridianbet.core.usecase.model.GetCasinoPagesValue
import casino.CasinoUseCase
import dispatchers.CoroutineDispatchers
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import navigation.NavigationMapper
import placeholder.CasinoPlaceholders
import resource.Resource

/**
 * Keeps the casino page list in Compose state. It starts from the placeholder pages and is
 * replaced only by a successful fetch.
 */
class CasinoNavigationViewModel (
    dispatchers: CoroutineDispatchers,
    private val navigationUseCase: CasinoUseCase,
    private val navigationMapper: NavigationMapper
) : ViewModel() {

    private val pagesSource = MutableLiveData<GetCasinoPagesValue?>()
    private var navigationJob: Job? = null

    init {
        // The navigation source is mapped once; the mapped result is not kept
        Transformations.switchMap(MutableLiveData<GetCasinoNavigations>()) { value ->
            liveData { emitSource(navigationUseCase.getCasinoNavigations(value).asLiveData()) }
        }
    }

    /**
     * The mapper reruns every time pagesSource gets a value, including null. The liveData builder
     * runs it only while pages has an active observer.
     */
    val pages: LiveData<Resource<List<CasinoPageUI>>> = Transformations.switchMap(pagesSource) { value ->
        liveData { emit(navigationMapper(value)) }
    }

    fun loadPages(value: GetCasinoPagesValue?) = pagesSource.postValue(value)

    // Local state storage for pages
    val pagesState = mutableStateOf<List<CasinoPageUI>>(CasinoPlaceholders.pages)

    // Function to load the list of casino navigations
    fun loadCasinoNavigation(internalUrl: String) {
        // Each call starts a new collection on IO and cancels the earlier one, so an older url
        // cannot overwrite pagesState.
        navigationJob?.cancel()
        navigationJob = viewModelScope.launch(Dispatchers.IO) {
            // Fetch the casino navigations and store them as the local pages state
            navigationUseCase.getCasinoNavigations(GetCasinoNavigations(internalUrl)).collect(NavigationStateCollector(this@CasinoNavigationViewModel))
        }
    }

    // Function to return the local state of pages
    fun getCasinoPages(): List<CasinoPageUI> {
        // Returns the placeholder pages until the first successful fetch has been stored.
        return pagesState.value
    }

    /**
     * Called when this view model should release resources (if not needed anymore)
     */
    fun releaseResources() {
        super.onCleared()
    }

    override fun onCleared() {
        super.onCleared()
    }

}
