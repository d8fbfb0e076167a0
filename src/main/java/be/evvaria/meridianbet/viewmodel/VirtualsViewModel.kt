/*
 * Exposes virtual-game data to the UI as LiveData of Resource values. Each load function posts a
 * request or Unit to a private trigger, and a switchMap on that trigger builds a fresh liveData
 * block. That block calls the matching use case with an emitter, so the use case pushes each
 * Resource it produces straight to observers. Nothing runs until a load function has posted and
 * the exposed LiveData has an active observer. fetchVirtualRacingResults works apart from this: it
 * starts a coroutine on the IO dispatcher and exposes no result.
 */
package be.evvaria.meridianbet.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope

import be.evvaria.meridianbet.core.modelui.KenoBallUI
import be.evvaria.meridianbet.core.modelui.LuckySixResultUI
import be.evvaria.meridianbet.core.modelui.MatchDetailsUI
import be.evvaria.meridianbet.core.modelui.VirtualRacingModelUI
import be.evvaria.meridianbet.core.modelui.VirtualRacingResultsUI
import be.evvaria.meridianbet.core.modelui.VirtualRacingSelectionsUI
import be.evvaria.meridianbet.core.modelui.VirtualRacingUI
import be.evvaria.meridianbet.core.usecase.model.GetKenoOtherGamesValue
import be.evvaria.meridianbet.core.usecase.model.GetNextEventValue
import be.evvaria.meridianbet.core.usecase.model.GetSelectionsByEventIdValue

import gameusecases.LuckySixUseCase
import gameusecases.VirtualRacingSelectionUseCase
import gameusecases.VirtualEventsUseCase

import repository.AppSessionRepository
import repository.ConfigRepository

import usecases.GamesUseCase
import usecases.KenoUseCase
import usecases.Keno1UseCase
import usecases.Keno2UseCase
import usecases.LuckySixActiveUseCase
import usecases.LuckySixGameUseCase
import usecases.LuckySixResultUseCase
import usecases.MatchDetailsUseCase
import usecases.NextEventTriggerUseCase
import usecases.PaymentCountUseCase
import usecases.PaysafeRowsUseCase
import usecases.RacingResultsFetcher
import usecases.RacingResultsUseCase
import usecases.SelectionsByEventUseCase
import usecases.VirtualRacingModelUseCase
import usecases.VirtualRacingUseCase

import resource.Resource

import configuration.ConfigUseCase

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Every dependency arrives through the constructor, so the factory that creates this ViewModel
 * must supply each one, in this order.
 */
class VirtualsViewModel(
    private val racingResultsUseCase: RacingResultsUseCase,
    private val kenoUseCase: ConfigRepository,
    private val luckySixUseCase: LuckySixUseCase,
    private val virtualRacingUseCase: VirtualRacingUseCase,
    private val kenoOtherGamesUseCase: GamesUseCase,
    private val nextEventUseCase: PaysafeRowsUseCase,
    private val selectionsUseCase: GamesUseCase,
    private val virtualEventUseCase: PaysafeRowsUseCase,
    private val kenoActiveUseCase: KenoUseCase,
    private val luckySixResultUseCase: LuckySixResultUseCase,
    private val luckySixActiveUseCase: LuckySixActiveUseCase,
    private val luckySixGameUseCase: LuckySixGameUseCase,
    private val virtualRacingSelectionUseCase: VirtualRacingSelectionUseCase,
    private val virtualRacingResultsUseCase: VirtualEventsUseCase,
    private val virtualRacingModelUseCase: VirtualRacingModelUseCase,
    private val virtualEventsUseCase: VirtualEventsUseCase,
    private val nextEventTriggerUseCase: NextEventTriggerUseCase,
    private val keno1UseCase: Keno1UseCase,
    private val keno2UseCase: Keno2UseCase,
    private val racingResultsFetcher: RacingResultsFetcher,
    private val virtualSelectionsUseCase: PaymentCountUseCase,
    private val selectionsByEventUseCase: SelectionsByEventUseCase,
    private val matchDetailsUseCase: MatchDetailsUseCase,
    private val configUseCase: ConfigUseCase,
    private val virtualRacingSelectionsUseCase: Keno1UseCase,
    private val kenoBallsUseCase: KenoUseCase,
    private val coroutineDispatcher: AppSessionRepository,
    private val sessionUseCase: LuckySixUseCase
) : ViewModel() {

    // Fire-and-forget: the fetch runs on Dispatchers.IO inside viewModelScope, so it is cancelled
    // when the ViewModel is cleared, and nothing is returned or posted here.
    fun fetchVirtualRacingResults() {
        viewModelScope.launch(Dispatchers.IO) { racingResultsFetcher.fetchResults() }
    }

    private val _kenoEventIdLiveData = MutableLiveData<Resource<Long>>()
    private val _kenoActiveEventIdLiveData = MutableLiveData<Resource<Long>>()
    private val _kenoBallsLiveData = MutableLiveData<Resource<List<KenoBallUI>>>()
    // Unit triggers carry no data, and LiveData does not skip equal values, so posting Unit again
    // fires the switchMap again and reloads.
    private val _luckySixResultTrigger = MutableLiveData<Unit>()
    private val _luckySixActiveTrigger = MutableLiveData<Unit>()
    private val _luckySixGameIdLiveData = MutableLiveData<Long>()
    private val _kenoActiveTrigger = MutableLiveData<Unit>()
    private val _kenoOtherGamesTrigger = MutableLiveData<GetKenoOtherGamesValue>()
    private val _virtualRacingTrigger = MutableLiveData<Unit>()
    private val _virtualRacingEventsTrigger = MutableLiveData<Unit>()
    private val _virtualEventRequest = MutableLiveData<GetNextEventValue>()
    private val _nextEventIdLiveData = MutableLiveData<Long>()
    private val _luckySixActiveEvents = MutableLiveData<Resource<Unit>>()
    private val _luckySixGameEvents = MutableLiveData<Resource<Unit>>()
    private val _virtualRacingEvents = MutableLiveData<Resource<Unit>>()

    // switchMap calls its lambda for each trigger value and creates a new liveData block, dropping
    // the previous source, so only emissions for the most recent request reach observers.
    val kenoOtherGames: LiveData<Resource<List<MatchDetailsUI>>> = Transformations.switchMap(_kenoOtherGamesTrigger) { request ->
        liveData { kenoOtherGamesUseCase(emitter = { emit(it) }, value = request) }
    }

    // No type is declared here, so the element type is inferred from what kenoActiveUseCase emits.
    val kenoActiveEvents = Transformations.switchMap(_kenoActiveTrigger) {
        liveData {
            kenoActiveUseCase(
                emitter = { emit(it) }
            )
        }
    }

    val luckySixResults: LiveData<Resource<List<LuckySixResultUI>>> = Transformations.switchMap(_luckySixResultTrigger) {
        liveData { luckySixResultUseCase(emitter = { emit(it) }) }
    }

    val luckySixActiveEvents = Transformations.switchMap(_luckySixActiveTrigger) {
        liveData { luckySixActiveUseCase(emitter = { emit(it) }) }
    }

    // A new game id restarts the query. Posting the same id again also restarts it, because the
    // lambda builds a new liveData every time.
    val luckySixGames: LiveData<Resource<List<MatchDetailsUI>>> = Transformations.switchMap(_luckySixGameIdLiveData) { id ->
        liveData { luckySixGameUseCase(emitter = { emit(it) }, value = id) }
    }

    // The liveData builder starts its block only once the result has an active observer. If
    // observers leave while the block is still running, it is cancelled after the builder's
    // default timeout and rerun when observed again.
    val virtualRacingModels: LiveData<Resource<List<VirtualRacingModelUI>>> = Transformations.switchMap(_virtualRacingTrigger) {
        liveData {
            virtualRacingModelUseCase(
                emitter = { emit(it) }
            )
        }
    }

    val virtualRacingResults: LiveData<Resource<List<VirtualRacingResultsUI>>> = Transformations.switchMap(_virtualRacingEventsTrigger) {
        liveData { virtualRacingResultsUseCase(emitter = { emit(it) }) }
    }

    val virtualEvent: LiveData<Resource<VirtualRacingUI>> = Transformations.switchMap(_virtualEventRequest) { request ->
        liveData { virtualEventUseCase(emitter = { emit(it) }, value = request) }
    }

    // Yields the same VirtualRacingUI type as virtualEvent, but it is driven by a bare event id
    // passed to nextEventTriggerUseCase rather than a GetNextEventValue request.
    val nextEvent: LiveData<Resource<VirtualRacingUI>> = Transformations.switchMap(_nextEventIdLiveData) { id ->
        liveData {
            nextEventTriggerUseCase(
                emitter = { emit(it) },
                value = id
            )
        }
    }

    // Each load posts to its trigger, which (re)starts the matching LiveData above.
    fun loadKenoOtherGames(request: GetKenoOtherGamesValue) = _kenoOtherGamesTrigger.postValue(request)
    // postValue hands the value to the main thread, so these can be called from any thread, but
    // several posts before that hand-off collapse into the last one.
    fun loadKenoActiveEvents() = _kenoActiveTrigger.postValue(Unit)
    fun loadLuckySixResults() = _luckySixResultTrigger.postValue(Unit)
    fun loadLuckySixActiveEvents() = _luckySixActiveTrigger.postValue(Unit)
    fun loadLuckySixGames(gameId: Long) = _luckySixGameIdLiveData.postValue(gameId)
    fun loadVirtualRacingModels() = _virtualRacingTrigger.postValue(Unit)
    fun loadVirtualRacingResults() = _virtualRacingEventsTrigger.postValue(Unit)
    fun loadVirtualEvent(request: GetNextEventValue) = _virtualEventRequest.postValue(request)
    fun loadNextEvent(eventId: Long) = _nextEventIdLiveData.postValue(eventId)

    // Public and mutable: callers set a GetSelectionsByEventIdValue directly, with setValue on the
    // main thread or postValue elsewhere, instead of through a load function.
    val selectionsRequest = MutableLiveData<GetSelectionsByEventIdValue>()
    // Each request value runs selectionsByEventUseCase with that request and replaces any earlier
    // selections source.
    val selectionsResults: LiveData<Resource<List<VirtualRacingSelectionsUI>>> = Transformations.switchMap(selectionsRequest) { request ->
        liveData { selectionsByEventUseCase(emitter = { emit(it) }, value = request) }
    }
}
