/*
 * Holds sports screen state: it starts background loads of standard sports, outrights and the home
 * sidebar through use cases, and hands each result to a public LiveData that the UI observes.
 * Standard-sports requests are built from the stored sport id and hour filter, so setHourFilter
 * only affects the next fetchSportStandard call. The sports and live-sports lists are recomputed
 * by switchMap whenever a Unit is posted to their trigger, which refreshSports does for
 * non-standard refreshes.
 */
package be.evvaria.meridianbet.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import be.evvaria.meridianbet.core.api.dto.request.GetSportRequest
import be.evvaria.meridianbet.core.modelui.SportUI
import be.evvaria.meridianbet.core.modelui.TopSportsUI
import be.evvaria.meridianbet.core.usecase.model.GetStandardOutrightBySportValue
import be.evvaria.meridianbet.core.usecase.model.ResetEventHeaderValue
import c8.AllSecureCardsUseCase
import d8.ResetEventHeaderUseCase
import i8.StandardOutrightUseCase
import j8.SportsUseCase
import resource.LoadingState
import resource.Resource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import m7.SportRepository
import md.LiveSportsSwitchMapFunction
import md.SwitchMapFunction
import md.postResource
import p9.HomeSidebarUseCase
import p9.StandardRepository

class SportViewModel(
    private val sportsUseCase: SportsUseCase,
    private val standardRepository: StandardRepository,
    private val sportRepository: SportRepository,
    private val homeSidebarUseCase: HomeSidebarUseCase,
    private val sportConfigUseCase: AllSecureCardsUseCase,
    private val resetEventHeaderUseCase: ResetEventHeaderUseCase,
    private val standardOutrightUseCase: StandardOutrightUseCase,
) :
    ViewModel() {

    private var isFetchingStandard: Boolean = false

    private var pendingStandardCount = 0
    private var pendingOutrightCount = 0
    private var pendingEventCount = 0
    var isRefreshing = false

    val standardSportsLiveData = MutableLiveData<Resource<Unit>>()
    val standardOutrightLiveData = MutableLiveData<Resource<Unit>>()
    val eventHeaderLiveData = MutableLiveData<Resource<Unit>>()
    var topSportsLiveData: MutableLiveData<Resource<List<TopSportsUI>>> = MutableLiveData()

    private var firstLoad = true
    private var firstStandardLoad = true
    private var firstOutrightLoad = true

    /**
     * No method of this class assigns it, so each standard request carries -1.
     */
    private var selectedSportId: Long = -1
    private var hourFilterEnabled: Boolean = true
    /**
     * These defaults stay until setHourFilter replaces them, and they are read only when a
     * standard request is built.
     */
    private var hourFilter: String = "ONE_DAY"

    val sportTrigger = MutableLiveData<Unit>()
    /**
     * switchMap reruns SwitchMapFunction on each posted Unit and drops the previous source, so
     * only the latest load feeds sportsLiveData.
     */
    val sportsLiveData: LiveData<Resource<List<SportUI>>> =
        Transformations.switchMap(sportTrigger, SwitchMapFunction(this))

    val liveSportTrigger = MutableLiveData<Unit>()
    val liveSportsLiveData: LiveData<Resource<List<SportUI>>> = Transformations.switchMap(liveSportTrigger, LiveSportsSwitchMapFunction(this))

    fun fetchSportStandard(refresh: Boolean) {
        // Ignore the request while a previous standard fetch is still running
        if (isFetchingStandard) {
            return
        }
        // This is posted before the flag is set and before the coroutine starts, so observers see
        // loading at once; postValue also lets this run from refreshSportsTask on the IO thread.
        standardSportsLiveData.postValue(Resource(LoadingState<Unit>(null, true)))
        isFetchingStandard = true
        viewModelScope.launch(Dispatchers.IO) {
            // The filter values are read here, inside the coroutine, so a setHourFilter call made
            // after launch but before this line is still picked up.
            val request = GetSportRequest(selectedSportId, hourFilterEnabled, hourFilter, refresh)
            val resource = sportsUseCase.execute(request)
            resource.postResource(standardSportsLiveData)
            isFetchingStandard = false
        }
    }

    fun fetchSportStandardOutright(sportId: Long) {
        viewModelScope.launch(Dispatchers.IO) {
            standardOutrightUseCase.execute(GetStandardOutrightBySportValue(sportId))
                .postResource(standardOutrightLiveData)
        }
    }

    fun getHomeSportSidebar() {
        viewModelScope.launch(Dispatchers.IO) {
            // The field is read once, before the use case runs, so the result goes to the LiveData
            // held at that moment even if topSportsLiveData is reassigned during execute.
            val liveData = topSportsLiveData
            homeSidebarUseCase.execute().postResource(liveData)
        }
    }

    fun resetEventHeader(sportId: Long, resetFlag: Boolean) {
        // Unlike the other loaders, this runs on the main dispatcher and posts to no LiveData, so
        // any result of the use case is dropped.
        viewModelScope.launch(Dispatchers.Main) {
            resetEventHeaderUseCase.execute(ResetEventHeaderValue(sportId, resetFlag))
        }
    }

    /**
     * This only stores the values; no fetch starts until fetchSportStandard is called.
     */
    fun setHourFilter(enabled: Boolean, hourFilter: String) {
        hourFilterEnabled = enabled
        this.hourFilter = hourFilter
    }

    fun refreshSports(isStandard: Boolean = false) {
        viewModelScope.launch(Dispatchers.IO) {
            refreshSportsTask(isStandard)
        }
    }

    // A standard refresh refetches the standard sports with the refresh flag; any other reruns
    // the sports list.
    private fun refreshSportsTask(isStandard: Boolean) {
        if (isStandard) fetchSportStandard(true) else sportTrigger.postValue(Unit)
    }

}
