/*
 * Holds the state behind the casino game screens and starts their data work. Each public method
 * starts a coroutine on viewModelScope with the IO dispatcher and calls one use case. The result
 * is then dropped, stored in a cache map, or published: game launches go to launchGameResult, and
 * search queries flow from searchQuery into searchedCasinoGames. Section lists are written into
 * ten Compose states by the load*Section helpers, and recently played games reach
 * recentlyPlayedGames through RecentlyPlayedCollector. All these coroutines belong to
 * viewModelScope, so they are cancelled together when the ViewModel is cleared.
 */
package be.evvaria.meridianbet.viewmodel

import android.util.Log
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope
import be.evvaria.meridianbet.common.util.LanguageUtil
import be.evvaria.meridianbet.core.modelui.CasinoGameUI
import be.evvaria.meridianbet.core.modelui.LaunchCasinoGameUI
import be.evvaria.meridianbet.core.usecase.model.AddCasinoGameToFavouritesValue
import be.evvaria.meridianbet.core.usecase.model.CasinoLaunchGameValue
import be.evvaria.meridianbet.core.usecase.model.FetchCasinoGamesBySectionAndPageValue
import be.evvaria.meridianbet.core.usecase.model.FetchFavouritesCasinoGamesValue
import be.evvaria.meridianbet.core.usecase.model.GetFavouritesCasinoGamesValue
import be.evvaria.meridianbet.core.usecase.model.GetSearchCasinoGamesValue
import be.evvaria.meridianbet.core.usecase.model.LaunchCasinoGameValue
import cache.CasinoGameCache
import casinousecase.AddFavouritesUseCase
import casinousecase.DeleteFavouritesUseCase
import casinousecase.FetchCasinoGamesUseCase
import casinousecase.GetCasinoGamesUseCase
import defaults.EmptyCasinoGames
import favouriteusecase.GetFavouritesUseCase
import fetchusecase.FetchFavouritesUseCase
import gameusecase.CasinoGameLaunchUseCase
import gameusecase.CasinoGamesUseCase
import gameusecase.FetchAndSaveCasinoGamesUseCase
import gameusecase.LaunchGameFromToolbarUseCase
import helpers.loadDefaultSection
import helpers.loadEighthSection
import helpers.loadFifthSection
import helpers.loadFirstSection
import helpers.loadFourthSection
import helpers.loadNinthSection
import helpers.loadSecondSection
import helpers.loadSeventhSection
import helpers.loadSixthSection
import helpers.loadThirdSection
import helpers.toLiveData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import repository.CasinoRepository
import searchusecase.SearchCasinoGamesUseCase
import repository.AppSessionRepository
import wrapper.Event
import wrapper.SuccessState

/**
 * Every dependency is a public val, so code that is handed this ViewModel can reach it, for
 * example the load*Section helpers that receive it as model.
 */
class CasinoGamesViewModel(
    val addFavouritesUseCase: AddFavouritesUseCase,
    val deleteFavouritesUseCase: DeleteFavouritesUseCase,
    val fetchCasinoGamesUseCase: FetchCasinoGamesUseCase,
    val getCasinoGamesUseCase: GetCasinoGamesUseCase,
    val getFavouritesUseCase: GetFavouritesUseCase,
    val fetchFavouritesUseCase: FetchFavouritesUseCase,
    val searchCasinoGamesUseCase: SearchCasinoGamesUseCase,
    val sectionGamesUseCase: CasinoGamesUseCase,
    val appSessionRepository: AppSessionRepository,
    val launchGameFromToolbarUseCase: LaunchGameFromToolbarUseCase,
    val casinoRepository: CasinoRepository,
    val fetchAndSaveCasinoGamesUseCase: FetchAndSaveCasinoGamesUseCase,
    val pageGamesUseCase: CasinoGamesUseCase,
    val casinoGameLaunchUseCase: CasinoGameLaunchUseCase,
) : ViewModel() {

    var job: Job? = null

    /**
     * Setting a new value starts a fresh search through the switchMap built in init, and observers
     * read the results from searchedCasinoGames, not from here.
     */
    val searchQuery = MutableLiveData<GetSearchCasinoGamesValue>()
    val favouritesUpdateResult = MutableLiveData<Event<Unit>>()
    /**
     * Both launch methods fill this, with each launch result wrapped in an Event.
     */
    val launchGameResult = MutableLiveData<Event<LaunchCasinoGameUI>>()

    /**
     * These states start as empty lists, and Compose readers recompose only when the whole list
     * value is replaced.
     */
    val favouriteGames = mutableStateOf(listOf<CasinoGameUI>())
    /**
     * Only RecentlyPlayedCollector writes this, and only on a successful emission;
     * currentRecentlyPlayed reads it back.
     */
    val recentlyPlayedGames = mutableStateOf(listOf<CasinoGameUI>())
    val searchResultGames = mutableStateOf(listOf<CasinoGameUI>())
    /**
     * All ten section states start from EmptyCasinoGames.empty. loadSection sends index 0 to
     * sectionGames1 through index 8 to sectionGames9, and every other index to sectionGames10.
     */
    val sectionGames1 = mutableStateOf(EmptyCasinoGames.empty)
    val sectionGames2 = mutableStateOf(EmptyCasinoGames.empty)
    val sectionGames3 = mutableStateOf(EmptyCasinoGames.empty)
    val sectionGames4 = mutableStateOf(EmptyCasinoGames.empty)
    val sectionGames5 = mutableStateOf(EmptyCasinoGames.empty)
    val sectionGames6 = mutableStateOf(EmptyCasinoGames.empty)
    val sectionGames7 = mutableStateOf(EmptyCasinoGames.empty)
    val sectionGames8 = mutableStateOf(EmptyCasinoGames.empty)
    val sectionGames9 = mutableStateOf(EmptyCasinoGames.empty)
    val sectionGames10 = mutableStateOf(EmptyCasinoGames.empty)

    /**
     * This is assigned exactly once, in init, from the switchMap over searchQuery.
     */
    val searchedCasinoGames: LiveData<Event<List<CasinoGameUI>>>

    init {
        val getFavouritesResult = MutableLiveData<Any>()
        val getRecentlyPlayedResult = MutableLiveData<Any>()
        // These mapped results are built but not kept
        Transformations.switchMap(getFavouritesResult) {
            getRecentlyPlayedResult
        }
        Transformations.switchMap(getRecentlyPlayedResult) {
            getFavouritesResult
        }
        // Each new query value swaps in a new liveData block that runs the search on IO. For
        // example, posting query A and then query B leaves observers attached to B's block only.
        searchedCasinoGames = Transformations.switchMap(searchQuery) {
            liveData<Event<List<CasinoGameUI>>>(Dispatchers.IO) {
                val result = searchCasinoGamesUseCase.execute(it)
                // A failed search emits nothing, so observers keep the previous list. A success
                // with null data emits an empty list instead.
                if (result is SuccessState) emit(Event(result.data ?: emptyList()))
            }
        }
    }

    /**
     * This is fire-and-forget: the use case result is discarded, so callers see no success or
     * failure from this method.
     */
    fun addCasinoGameToFavourites(id: Int, sectionId: Int) {
        viewModelScope.launch(Dispatchers.IO) {
            addFavouritesUseCase.execute(AddCasinoGameToFavouritesValue(id, sectionId))
        }
    }

    /**
     * The use case runs on IO, and toLiveData then delivers its resource into launchGameResult.
     */
    fun casinoGameLaunch(value: CasinoLaunchGameValue) {
        viewModelScope.launch(Dispatchers.IO) {
            val resource = casinoGameLaunchUseCase.execute(value)
            resource.toLiveData(launchGameResult)
        }
    }

    /**
     * Removal reuses AddCasinoGameToFavouritesValue with the same id and section pair as adding,
     * and the result is discarded here too.
     */
    fun deleteCasinoGameFromFavourites(id: Int, sectionId: Int) {
        viewModelScope.launch(Dispatchers.IO) {
            deleteFavouritesUseCase.execute(AddCasinoGameToFavouritesValue(id, sectionId))
        }
    }

    /**
     * Logs this instance and then calls the base class hook directly through super, which bypasses
     * the override of onCleared declared in this class.
     */
    fun logDestroy() {
        Log.d("VIEWMODEL", "destroying ${this}")
        super.onCleared()
    }

    fun fetchAndSaveCasinoGames(id: Int, limit: Int, offset: Int, page: Int) {
        viewModelScope.launch(Dispatchers.IO) {
            val fetchResult = fetchAndSaveCasinoGamesUseCase.execute(
                FetchCasinoGamesBySectionAndPageValue(
                    id, limit, offset, page
                )
            )
            // Only a SuccessState writes the cache. Its data, or false when the data is null, is
            // stored under the section id, so section 3 with null data leaves entry 3 set to
            // false. Any other state keeps the earlier entry.
            if (fetchResult is SuccessState) CasinoGameCache.favouriteStates.put(id, fetchResult.data ?: false)
        }
    }

    /**
     * Calls fetchFavouritesUseCase with the id only and discards the result. In this class,
     * recentlyPlayedGames is filled separately, through getRecentlyPlayedCasinoGames.
     */
    fun fetchAndSaveRecentlyPlayedCasinoGames(id: Int) {
        viewModelScope.launch(Dispatchers.IO) {
            fetchFavouritesUseCase.execute(FetchFavouritesCasinoGamesValue(id))
        }
    }

    // Each index loads into its own section state; anything above 8 uses the last one
    fun loadSection(sectionId: Int, limit: Int, offset: Int, page: Int, providersIds: List<Int>) {
        // Every branch starts its own coroutine, so repeated calls for one index run as
        // independent coroutines. Negative ids also reach the else branch: -1, for example, loads
        // into sectionGames10.
        when (sectionId) {
            0 -> {
                viewModelScope.launch(Dispatchers.IO) {
                    sectionGames1.loadFirstSection(
                        model = this@CasinoGamesViewModel,
                        limit = limit,
                        offset = offset,
                        page = page,
                        providerIds = providersIds
                    )
                }
            }
            1 -> {
                viewModelScope.launch(Dispatchers.IO) {
                    sectionGames2.loadSecondSection(
                        model = this@CasinoGamesViewModel,
                        limit = limit,
                        offset = offset,
                        page = page,
                        providerIds = providersIds
                    )
                }
            }
            2 -> {
                viewModelScope.launch(Dispatchers.IO) {
                    sectionGames3.loadThirdSection(
                        model = this@CasinoGamesViewModel,
                        limit = limit,
                        offset = offset,
                        page = page,
                        providerIds = providersIds
                    )
                }
            }
            3 -> {
                viewModelScope.launch(Dispatchers.IO) {
                    sectionGames4.loadFourthSection(
                        model = this@CasinoGamesViewModel,
                        limit = limit,
                        offset = offset,
                        page = page,
                        providerIds = providersIds
                    )
                }
            }
            4 -> {
                viewModelScope.launch(Dispatchers.IO) {
                    sectionGames5.loadFifthSection(
                        model = this@CasinoGamesViewModel,
                        limit = limit,
                        offset = offset,
                        page = page,
                        providerIds = providersIds
                    )
                }
            }
            5 -> {
                viewModelScope.launch(Dispatchers.IO) {
                    sectionGames6.loadSixthSection(
                        model = this@CasinoGamesViewModel,
                        limit = limit,
                        offset = offset,
                        page = page,
                        providerIds = providersIds
                    )
                }
            }
            6 -> {
                viewModelScope.launch(Dispatchers.IO) {
                    sectionGames7.loadSeventhSection(
                        model = this@CasinoGamesViewModel,
                        limit = limit,
                        offset = offset,
                        page = page,
                        providerIds = providersIds
                    )
                }
            }
            7 -> {
                viewModelScope.launch(Dispatchers.IO) {
                    sectionGames8.loadEighthSection(
                        model = this@CasinoGamesViewModel,
                        limit = limit,
                        offset = offset,
                        page = page,
                        providerIds = providersIds
                    )
                }
            }
            8 -> {
                viewModelScope.launch(Dispatchers.IO) {
                    sectionGames9.loadNinthSection(
                        model = this@CasinoGamesViewModel,
                        limit = limit,
                        offset = offset,
                        page = page,
                        providerIds = providersIds
                    )
                }
            }
            else -> {
                viewModelScope.launch(Dispatchers.IO) {
                    sectionGames10.loadDefaultSection(
                        model = this@CasinoGamesViewModel,
                        limit = limit,
                        offset = offset,
                        page = page,
                        providerIds = providersIds
                    )
                }
            }
        }
    }

    /**
     * Despite the name, this collects the flow from getFavouritesUseCase for the section and
     * providers. Each emission goes to RecentlyPlayedCollector, which writes recentlyPlayedGames,
     * and collection lasts until the flow completes or viewModelScope is cancelled.
     */
    fun getRecentlyPlayedCasinoGames(sectionId: Int, providersIds: List<Int>) {
        viewModelScope.launch(Dispatchers.IO) {
            getFavouritesUseCase.execute(
                GetFavouritesCasinoGamesValue(
                    sectionId, providersIds
                )
            ).collect(
                RecentlyPlayedCollector<Any>(this@CasinoGamesViewModel)
            )
        }
    }

    /**
     * Returns the current snapshot without fetching anything. It stays an empty list until a
     * successful emission reaches RecentlyPlayedCollector.
     */
    fun currentRecentlyPlayed(): List<CasinoGameUI> {
        return this.recentlyPlayedGames.value
    }

    /**
     * The language comes from LanguageUtil.selectedLanguage() when the coroutine runs, not when
     * this method is called, and is sent with the game id and lobby id.
     */
    fun launchCasinoGameFromToolbar(id: Int, lobbyId: String) {
        viewModelScope.launch(Dispatchers.IO) {
            val resource =
                launchGameFromToolbarUseCase.execute(
                    LaunchCasinoGameValue(
                        id,
                        LanguageUtil.selectedLanguage(),
                        lobbyId
                    )
                )
            // This shares launchGameResult with casinoGameLaunch, so observers cannot tell which
            // of the two launch paths produced a given result.
            resource.toLiveData(launchGameResult)
        }
    }

    override fun onCleared() {
        super.onCleared()
    }
}
