/*
 * Loads region and event lists for a sport and posts each result to its own LiveData, with every
 * request on the IO dispatcher. Two boolean flags make a second call return early while a fetch of
 * the same kind is still running. withOdds and timeFilter shape the standard fetch, while the
 * drop-down fetch fixes them to false and "ALL" and adds a page. regionsData is driven by setting
 * regionsTrigger rather than by a method.
 */
package be.evvaria.meridianbet.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import be.evvaria.meridianbet.core.api.dto.request.GetStandardByRegionRequest
import be.evvaria.meridianbet.core.modelui.EventUI
import be.evvaria.meridianbet.core.modelui.RegionDisplayModel
import be.evvaria.meridianbet.core.modelui.RegionForOpenNotificationUI
import be.evvaria.meridianbet.core.modelui.RegionUI
import be.evvaria.meridianbet.core.usecase.model.GetRegionsBySportValue
import be.evvaria.meridianbet.core.usecase.model.GetStandardRegionsValue
import events.EventsUseCase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import regionlist.GetRegionsUseCase
import regionrepository.OutrightRegionsRepository
import regionrepository.RegionsRepository
import repository.ConfigRepository
import resource.Resource
import resource.SuccessResource
import standardregions.LeagueRegionsUseCase
import standardregions.StandardRegionsUseCase
import util.postResource

class RegionViewModel(
    val getRegionsUseCase: GetRegionsUseCase,
    val regionsRepository: RegionsRepository,
    val eventsUseCase: EventsUseCase,
    val regionUseCase: ConfigRepository,
    val standardRegionsUseCase: StandardRegionsUseCase,
    val leagueRegionsUseCase: LeagueRegionsUseCase,
    val outrightRegionsRepository: OutrightRegionsRepository,
) : ViewModel() {

    /**
     * Set before the coroutine starts and cleared after the result is posted. Calls made in
     * between are dropped, not queued.
     */
    var eventsFetching = false
    var openRegionIds: List<Long> = ArrayList()
    /**
     * Guards fetchEventsByRegionForDropDown the same way, independently of eventsFetching, so one
     * standard fetch and one drop-down fetch can run together.
     */
    var dropDownFetching = false
    var dropDownRegionIds: List<Long> = ArrayList()

    val regionDisplayData: MutableLiveData<Resource<RegionDisplayModel>> = MutableLiveData()
    val eventsFetchState = MutableLiveData<Resource<Unit>>()

    val regionEvents = MutableLiveData<Resource<List<EventUI>>>()
    val outrightEvents = MutableLiveData<Resource<List<EventUI>>>()

    val dropDownEvents = MutableLiveData<Resource<List<EventUI>>>()

    val leagueEvents = MutableLiveData<Resource<List<EventUI>>>()

    val notificationRegion = MutableLiveData<Resource<RegionForOpenNotificationUI>>()

    var leagueRegionIds: List<Long> = ArrayList()
    /**
     * Read when fetchEventsByRegion builds its request, so changing withOdds or timeFilter affects
     * only later fetches. The defaults ask for odds over ONE_DAY.
     */
    var withOdds = true
    var timeFilter = "ONE_DAY"

    fun fetchEventsByRegion(id: Long, sportId: Long, isLive: Boolean) {
        if (eventsFetching) {
            return
        }

        eventsFetching = true
        // Posts an initial resource before the request so observers get a value at once. Both
        // fetch kinds report through eventsFetchState, so their results arrive on the same
        // LiveData.
        eventsFetchState.postValue(Resource(SuccessResource(null, true)))
        viewModelScope.launch(Dispatchers.IO) {
            val result = eventsUseCase.execute(
                GetStandardByRegionRequest(
                    regionId = id,
                    sportId = sportId,
                    isLive = isLive,
                    withOdds = withOdds,
                    dateFilter = timeFilter,
                )
            )
            postResource(result, eventsFetchState)
            // Cleared only after postResource returns. If execute throws, the flag stays true and
            // later calls return early.
            eventsFetching = false
        }
    }

    fun fetchEventsByRegionForDropDown(id: Long, sportId: Long, isLive: Boolean, page: Long) {
        if (dropDownFetching) {
            return
        }

        eventsFetchState.postValue(Resource(SuccessResource(null, true)))
        dropDownFetching = true
        viewModelScope.launch(Dispatchers.IO) {
            // Ignores withOdds and timeFilter: it always asks without odds, for all dates, for the
            // given page. For example, page 2 of region 5 for sport 1.
            val result = eventsUseCase.execute(
                GetStandardByRegionRequest(
                    regionId = id,
                    sportId = sportId,
                    isLive = isLive,
                    withOdds = false,
                    dateFilter = "ALL",
                    page = page,
                )
            )
            postResource(result, eventsFetchState)
            dropDownFetching = false
        }
    }

    /**
     * Goes through standardRegionsUseCase rather than getRegionsUseCase and posts to
     * outrightEvents. expandedRegions is passed along unchanged.
     */
    fun getOutrightRegions(sportId: Long, isLive: Boolean, expandedRegions: List<Long>) {
        viewModelScope.launch(Dispatchers.IO) {
            val result = standardRegionsUseCase.execute(GetStandardRegionsValue(sportId, expandedRegions, isLive))
            postResource(result, outrightEvents)
        }
    }

    val regionsTrigger = MutableLiveData<GetRegionsBySportValue>()
    /**
     * Each GetRegionsBySportValue set on regionsTrigger replaces the previous source with a new
     * getRegionsBySport result, and only while regionsData is observed.
     */
    val regionsData: LiveData<Resource<List<RegionUI>>> = Transformations.switchMap(regionsTrigger) {
        regionsRepository.getRegionsBySport(it)
    }

    fun getRegions(sportId: Long, isLive: Boolean, expandedRegions: List<Long>) {
        viewModelScope.launch(Dispatchers.IO) {
            // Results go to regionEvents. getRegionsByLeague sends the identical request but posts
            // to leagueEvents, so the two lists never overwrite each other.
            val result = getRegionsUseCase.execute(GetStandardRegionsValue(sportId, expandedRegions, isLive))
            postResource(result, regionEvents)
        }
    }
    fun getRegionsByLeague(sportId: Long, isLive: Boolean, expandedRegions: List<Long>) {
        viewModelScope.launch(Dispatchers.IO) {
            val result = getRegionsUseCase.execute(GetStandardRegionsValue(sportId, expandedRegions, isLive))
            // Same use case and arguments as getRegions. Only the target LiveData differs.
            postResource(result, leagueEvents)
        }
    }

}
