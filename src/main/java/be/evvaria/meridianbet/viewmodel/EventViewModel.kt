/*
 * Supplies event data to screens through two patterns: a trigger LiveData whose switchMap runs a
 * use case each time a new request value is posted, and a plain MutableLiveData that a coroutine
 * on Dispatchers.IO fills through postResource. Methods such as changeEventHeader,
 * changeItemsVisibility and updateFavoriteEvent run use cases on IO and publish nothing. The
 * isArenaStreamChecking flag is shared between calls so that arena stream checks do not overlap.
 * Callers observe the result LiveData and then call the fetch or trigger methods, which supply the
 * values.
 */
package be.evvaria.meridianbet.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.switchMap
import androidx.lifecycle.viewModelScope
import arena.GetArenaLiveStreamUseCase
import be.evvaria.meridianbet.core.api.dto.request.GetEventByIdRequest
import be.evvaria.meridianbet.core.modelui.ArenaLiveStreamUI
import be.evvaria.meridianbet.core.modelui.BetRadarStreamUI
import be.evvaria.meridianbet.core.modelui.EventPreviewUI
import be.evvaria.meridianbet.core.modelui.EventUI
import be.evvaria.meridianbet.core.usecase.model.ChangeEventVisibilityValue
import be.evvaria.meridianbet.core.usecase.model.GetEventByIdValue
import be.evvaria.meridianbet.core.usecase.model.GetLiveEventsBySportValue
import be.evvaria.meridianbet.core.usecase.model.GetStandardEventByLeagueValue
import be.evvaria.meridianbet.core.usecase.model.GetStandardEventByRegionValue
import be.evvaria.meridianbet.core.usecase.model.GetStandardEventValue
import be.evvaria.meridianbet.core.usecase.model.UpdateEventHeaderValue
import be.evvaria.meridianbet.core.usecase.model.UpdateFavoriteEventValue
import betradar.GetBetRadarStreamUseCase
import betradar.GetEventStreamUseCase
import events.ChangeEventVisibilityUseCase
import events.GetEventByIdUseCase
import events.GetEventsByRegionUseCase
import events.GetEventsUseCase
import events.GetLiveEventsUseCase
import events.UpdateEventHeaderUseCase
import favorites.EventFavoriteUseCase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import live.GetLiveEventsBySportUseCase
import live.LiveEventsUseCase
import live.UpdateFavoriteEventUseCase
import livedata.postResource
import markets.EventMarketUseCase
import markets.EventVisibilityUseCase
import provider.EventProvider
import resource.Resource
import resource.SuccessResource
import settings.EventSettingsUseCase
import sports.GetEventsBySportUseCase

class EventViewModel(
    val getEventPreviewUseCase: GetEventsUseCase,
    val getEventStandardUseCase: GetEventsUseCase,
    val getEventLeagueUseCase: GetEventsUseCase,
    val getEventRegionUseCase: GetEventsByRegionUseCase,
    val getEventLiveUseCase: GetLiveEventsUseCase,
    val getEventSportUseCase: GetEventsBySportUseCase,
    val getEventByIdUseCase: GetEventByIdUseCase,
    val betRadarStreamUseCase: GetBetRadarStreamUseCase,
    val eventStreamUseCase: GetEventStreamUseCase,
    val updateEventHeaderUseCase: UpdateEventHeaderUseCase,
    val arenaLiveStreamUseCase: GetArenaLiveStreamUseCase,
    val eventVisibilityUseCase: EventVisibilityUseCase,
    val eventMarketUseCase: EventMarketUseCase,
    eventProvider: EventProvider,
    val eventOddsUseCase: GetEventsByRegionUseCase,
    val eventFavoriteUseCase: EventFavoriteUseCase,
    val liveEventsUseCase: LiveEventsUseCase,
    val getLiveEventsBySportUseCase: GetLiveEventsBySportUseCase,
    val eventSettingsUseCase: EventSettingsUseCase,
    val updateFavoriteEventUseCase: UpdateFavoriteEventUseCase,
    val changeEventVisibilityUseCase: ChangeEventVisibilityUseCase,
) : ViewModel() {
    var viewModelJob: Job? = null
    var isInitialized = false
    /**
     * Set by checkArenaStream before its coroutine starts and cleared inside it, so a call made
     * while a check is running returns at once.
     */
    var isArenaStreamChecking = false
    var lastTimestamp = 0L

    val eventByIdTrigger = MutableLiveData<GetEventByIdValue>()
    /**
     * Each value posted to eventByIdTrigger makes switchMap drop the previous source and observe
     * the new LiveData from the use case, so only the latest request reaches observers.
     */
    val eventByIdResult: LiveData<Resource<EventPreviewUI>> =
        eventByIdTrigger.switchMap { value ->
            getEventPreviewUseCase.execute(value)
        }

    val standardEventTrigger = MutableLiveData<GetStandardEventValue>()
    /**
     * Each new GetStandardEventValue replaces the source, so a result from a superseded request is
     * no longer forwarded.
     */
    val standardEventResult: LiveData<Resource<List<EventUI>>> =
        standardEventTrigger.switchMap { value ->
            getEventStandardUseCase.execute(value)
        }

    /**
     * fetchEventById writes this field twice per call: first the loading state, then the use case
     * result.
     */
    val eventPreviewResult = MutableLiveData<Resource<Unit>>()
    val eventListResult = MutableLiveData<Resource<List<EventUI>>>()
    val eventStatusResult = MutableLiveData<Resource<Unit>>()
    var betRadarStreamResult = MutableLiveData<Resource<BetRadarStreamUI>>()
    var arenaStreamResult = MutableLiveData<Resource<ArenaLiveStreamUI>>()
    val favoriteEventResult = MutableLiveData<Resource<Unit>>()

    val leagueEventTrigger = MutableLiveData<GetStandardEventByLeagueValue>()
    val leagueEventResult: LiveData<Resource<List<EventUI>>> =
        leagueEventTrigger.switchMap { value ->
            getEventLeagueUseCase.execute(value)
        }

    val regionEventTrigger = MutableLiveData<GetStandardEventByRegionValue>()
    /**
     * Uses the same region use case as standardRegionEventResult but has its own trigger, and no
     * method in this class posts to that trigger.
     */
    val regionEventResult: LiveData<Resource<List<EventUI>>> =
        regionEventTrigger.switchMap { value ->
            getEventRegionUseCase.execute(value)
        }

    val standardRegionEventTrigger = MutableLiveData<GetStandardEventByRegionValue>()
    /**
     * getStandardEventsByRegion drives this result.
     */
    val standardRegionEventResult: LiveData<Resource<List<EventUI>>> =
        standardRegionEventTrigger.switchMap { value ->
            getEventRegionUseCase.execute(value)
        }

    val liveEventsTrigger = MutableLiveData<GetLiveEventsBySportValue>()
    /**
     * getLiveEventsBySport and fetchLiveEventsBySportFromLiveScreen drive this result by posting
     * to liveEventsTrigger.
     */
    val liveEventsResult: LiveData<Resource<List<EventUI>>> =
        liveEventsTrigger.switchMap { value ->
            getEventLiveUseCase.execute(value)
        }

    /**
     * Unlike the switchMap results, this field is set directly by coroutines, so several calls can
     * each post a value and the last value posted wins.
     */
    val liveEventsBySportResult = MutableLiveData<Resource<List<EventUI>>>()

    fun changeEventHeader(
        eventId: Long,
        position: Int,
        expanded: Boolean = false,
        selected: Boolean = false,
        visible: Boolean = false,
    ) {
        // The update runs off the main thread and its outcome is not published to any LiveData
        // held here.
        viewModelScope.launch(Dispatchers.IO) {
            updateEventHeaderUseCase.execute(UpdateEventHeaderValue(eventId, position, expanded, selected, visible))
        }
    }

    fun changeItemsVisibility(eventId: Long, visibility: Int) {
        viewModelScope.launch(Dispatchers.IO) {
            changeEventVisibilityUseCase.execute(ChangeEventVisibilityValue(eventId, visibility))
        }
    }

    /**
     * Checks if there's an arena live stream for the given event
     */
    fun checkArenaStream(eventId: Long) {
        // Skip while a previous check is still running
        if (isArenaStreamChecking) {
            return
        }
        // The flag is set on the calling thread before the coroutine is scheduled, so a second
        // call made before that coroutine runs still sees true.
        isArenaStreamChecking = true
        // The Deferred returned by async is discarded, so the block is used only to post into
        // arenaStreamResult.
        viewModelScope.async(Dispatchers.IO) {
            postResource(arenaLiveStreamUseCase.fetchStream(eventId), arenaStreamResult)
            isArenaStreamChecking = false
        }
    }

    fun checkBetRadarStream(eventId: Long) {
        viewModelScope.async(Dispatchers.IO) {
            postResource(betRadarStreamUseCase.execute(eventId), betRadarStreamResult)
        }
    }

    fun fetchEventById(eventId: Long) {
        // Publish a loading state before the request starts
        eventPreviewResult.postValue(Resource(SuccessResource(null, true)))
        viewModelScope.launch(Dispatchers.IO) {
            postResource(getEventByIdUseCase.execute(GetEventByIdRequest(eventId)), eventPreviewResult)
        }
    }

    fun fetchLiveEventsBySport(sportId: Long) {
        viewModelScope.launch(Dispatchers.IO) {
            val target = liveEventsBySportResult
            postResource(getLiveEventsBySportUseCase.execute(GetLiveEventsBySportValue(sportId)), target)
        }
    }

    fun fetchLiveEventsBySportFromLiveScreen(sportId: Long) {
        // This coroutine uses viewModelScope's default main dispatcher and drives
        // liveEventsResult. The second coroutine fetches the same sport through a different use
        // case into liveEventsBySportResult, so both results are refreshed by one call.
        viewModelScope.launch {
            liveEventsTrigger.postValue(GetLiveEventsBySportValue(sportId))
        }
        viewModelScope.launch(Dispatchers.IO) {
            val target = liveEventsBySportResult
            postResource(getLiveEventsBySportUseCase.execute(GetLiveEventsBySportValue(sportId)), target)
        }
    }

    fun getLiveEventsBySport(sportId: Long) {
        // Because postValue is used, two calls made in quick succession may reach the switchMap
        // only as the later sportId.
        liveEventsTrigger.postValue(GetLiveEventsBySportValue(sportId))
    }

    fun getStandardEventsByRegion(sportId: Long, regionId: Long, isLive: Boolean) {
        // The isLive flag is passed through in the request value, so one trigger serves both live
        // and non-live region lists.
        standardRegionEventTrigger.postValue(GetStandardEventByRegionValue(sportId, regionId, isLive))
    }

    fun updateFavoriteEvent(eventId: Long) {
        viewModelScope.launch(Dispatchers.IO) {
            // Only the event id is sent, so the use case decides whether the favourite is added or
            // removed.
            updateFavoriteEventUseCase.execute(UpdateFavoriteEventValue(eventId))
        }
    }
}
