package be.evvaria.meridianbet.viewmodel

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import navigation.NavigationMapper
import placeholder.CasinoPlaceholders
import sections.SectionsUseCase
import resource.Resource

/**
 * Holds the section list and the selected section as Compose state. The list starts empty and the
 * selection starts at the placeholder section.
 */
class CasinoSectionsViewModel(
    private val sectionsUseCase: SectionsUseCase,
    private val sectionsMapper: NavigationMapper
) : ViewModel() {
    private val sectionsSource = MutableLiveData<Resource<Unit?>>()

    // Local state storage for sections and selected section
    private val sectionsState = mutableStateOf(emptyList<Any>())
    /**
     * Uses the placeholder rather than null, so there is always a section to show before real data
     * arrives.
     */
    private val selectedSectionState = mutableStateOf(CasinoPlaceholders.section)

    init {
        // The sections source is mapped once; the mapped result is not kept
        Transformations.switchMap(MutableLiveData<Unit>()) {
            liveData { emit(sectionsUseCase()) }
        }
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
