/*
 * Holds the state of one event's games screen. Request LiveData fields feed switchMap chains, and
 * each chain turns a posted request into a use case flow. Bet builder matches are fetched by
 * coroutine and cached in betBuilderMatches so they can be filtered by name locally.
 * setGroupHeader is the main switch. The "BetBuilder" group fetches and shows bet builder matches,
 * and any other group posts an event games request built from eventId and the header's template
 * ids. eventId must be set before setGroupHeader or fetchBetBuilder is called, because both read
 * it at call time.
 */
package be.evvaria.meridianbet.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import be.evvaria.meridianbet.core.modelui.GroupGameHeaderUI
import be.evvaria.meridianbet.core.modelui.MatchDetailsUI
import be.evvaria.meridianbet.core.usecase.model.GetGamesByEventValue
import be.evvaria.meridianbet.core.usecase.model.GetGamesByOutrightValue
import be.evvaria.meridianbet.core.usecase.model.SearchGamesByMarketNameValue
import cards.AllSecureCardsUseCase
import resource.Resource
import resource.SuccessResource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.launch
import mapper.mapTo
import gamedetails.BetBuilderMatchesUseCase
import gamedetails.GameHeadersUseCase
import games.GamesUseCase
import games.SearchGamesUseCase

class GameViewModel(
    private val betBuilderUseCase: AllSecureCardsUseCase,
    private val gamesByEventUseCase: GamesUseCase,
    private val gamesByOutrightUseCase: GamesUseCase,
    private val gameHeadersUseCase: GameHeadersUseCase,
    private val betBuilderMatchesUseCase: BetBuilderMatchesUseCase,
    private val searchGamesUseCase: SearchGamesUseCase
) : ViewModel() {

    /**
     * The shown event, set by the screen; starts at -1. fetchBetBuilder and setGroupHeader pass
     * the current value through unchanged.
     */
    var eventId: Long = -1

    private var outrightJob: Job? = null
    /**
     * Holds the coroutine started by setGamesToShow so that the next call can cancel it first.
     */
    private var gamesToShowJob: Job? = null

    /**
     * Cache of the last successful bet builder fetch. A null success value becomes an empty list,
     * and a failed fetch leaves the earlier cache in place.
     */
    var betBuilderMatches: List<MatchDetailsUI> = emptyList()
    private var currentGroupHeader: GroupGameHeaderUI? = null
    private var lastSearchQuery: String = ""

    /**
     * Starts as success(false). setGroupHeader posts true when the BetBuilder group is selected
     * and false for any other group.
     */
    var betBuilderStateLiveData: MutableLiveData<Resource<Boolean>> =
        MutableLiveData(Resource(SuccessResource(false)))
    var forceRefreshLiveData: MutableLiveData<Resource<Unit?>> = MutableLiveData()

    val eventGamesRequest = MutableLiveData<GetGamesByEventValue>()
    /**
     * switchMap drops the flow of the previous request when a new request is posted, so only the
     * latest request reaches observers. The three chains below work the same way.
     */
    val eventGamesLiveData: LiveData<Resource<List<MatchDetailsUI>?>> =
        Transformations.switchMap(eventGamesRequest) { gamesByEventUseCase.execute(it).asLiveData() }

    val searchGamesRequest = MutableLiveData<SearchGamesByMarketNameValue>()
    val searchGamesLiveData: LiveData<Resource<List<MatchDetailsUI>?>> =
        Transformations.switchMap(searchGamesRequest) { searchGamesUseCase.execute(it).asLiveData() }

    val outrightGamesRequest = MutableLiveData<GetGamesByOutrightValue>()
    val outrightGamesLiveData: LiveData<Resource<List<MatchDetailsUI>?>> =
        Transformations.switchMap(outrightGamesRequest) { gamesByOutrightUseCase.execute(it).asLiveData() }

    val gameHeadersRequest = MutableLiveData<Long>()
    val gameHeadersLiveData: LiveData<Resource<List<GroupGameHeaderUI>?>> =
        Transformations.switchMap(gameHeadersRequest) { gameHeadersUseCase.execute(it).asLiveData() }

    val betBuilderLiveData = MutableLiveData<Resource<List<MatchDetailsUI>?>>()
    val matchesLiveData = MutableLiveData<Resource<List<MatchDetailsUI>?>>()
    val gamesToShowLiveData = MutableLiveData<Resource<List<MatchDetailsUI>?>>()

    fun fetchBetBuilder() {
        viewModelScope.launch(Dispatchers.IO) {
            val result = betBuilderMatchesUseCase.execute(eventId)
            // Only success results update the cache. Every result, success or not, still goes to
            // betBuilderLiveData.
            if (result is SuccessResource) {
                betBuilderMatches = result.value ?: emptyList()
            }
            result.mapTo(betBuilderLiveData)
        }
    }

    fun setGroupHeader(groupGameHeaderUI: GroupGameHeaderUI) {
        currentGroupHeader = groupGameHeaderUI

        // An exact, case-sensitive match on the group name decides between the bet builder path
        // and the event games path.
        if (groupGameHeaderUI.groupName == "BetBuilder") {
            fetchBetBuilder()
            betBuilderStateLiveData.postValue(Resource(SuccessResource(true)))
            // fetchBetBuilder runs in a coroutine, so at this point betBuilderMatches still holds
            // the previous fetch. If that list is non-empty it is posted at once, and the new
            // fetch's result follows later.
            if (betBuilderMatches.isNotEmpty()) {
                betBuilderLiveData.postValue(Resource(SuccessResource(betBuilderMatches)))
            }
        } else {
            betBuilderStateLiveData.postValue(Resource(SuccessResource(false)))
            eventGamesRequest.postValue(
                GetGamesByEventValue(
                    eventId = eventId,
                    templates = groupGameHeaderUI.templatesIds,
                )
            )
        }
    }

    fun isBetBuilderSelected(): Boolean {
            // currentGroupHeader is null until the first setGroupHeader call, so this returns
            // false before then.
            return currentGroupHeader?.groupName == "BetBuilder"
    }


    fun filterMatchesByName(query: String) {
        // Case-insensitive substring match on the cached list. For example, the query "utd" keeps
        // "Man Utd", and an empty query keeps every match. Until a fetch has succeeded, this posts
        // an empty list.
        val filtered =
            betBuilderMatches.filter { it.name.lowercase().contains(query.lowercase()) }
        betBuilderLiveData.postValue(Resource(SuccessResource(filtered)))
    }

    fun setGamesToShow(list: List<MatchDetailsUI>) {
        viewModelScope.launch(Dispatchers.IO) {
            // Stop the previous run before starting a new one.
            gamesToShowJob?.cancelAndJoin()
            gamesToShowJob = null
            // The outer coroutine only waits and reassigns the job. The inner job does the post,
            // so the next call can cancel it.
            gamesToShowJob = viewModelScope.launch(Dispatchers.IO) {
                gamesToShowLiveData.postValue(Resource(SuccessResource(list)))
            }
        }
    }
}
