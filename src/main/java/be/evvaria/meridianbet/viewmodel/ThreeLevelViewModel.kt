/*
 * Turns requests into LiveData streams: listenEventsByLeagues and loadLeagues each post a value
 * object to a private trigger, and switchMap maps the latest value to a new source for
 * eventsLiveData or leaguesLiveData. Callers only post requests and observe the two LiveData, and
 * both switch functions receive this view model.
 */
package be.evvaria.meridianbet.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.room.k0_2
import be.evvaria.meridianbet.core.modelui.EventUI
import be.evvaria.meridianbet.core.modelui.LeagueLoadingUI
import be.evvaria.meridianbet.core.room.model.EventModel
import be.evvaria.meridianbet.core.usecase.model.GetLeaguesValue
import be.evvaria.meridianbet.core.usecase.model.ListenEventsByLeaguesValue
import d8.GetLeaguesUseCase
import repository.ConfigRepository
import resource.Resource
import md.SwitchMapFunction
import s9.ListenEventsUseCase

class ThreeLevelViewModel(private val listenEventsUseCase: ListenEventsUseCase, private val getLeaguesUseCase: GetLeaguesUseCase, private val eventRepository: ConfigRepository) : ViewModel() {

    private val selectedLeagueIds = mutableListOf<Long>()
    private val expandedLeagueIds = mutableListOf<Long>()

    private val leagueIds = mutableListOf<Long>()


    /**
     * postValue may be called from any thread, but several posts made before the main thread runs
     * collapse into the last one, so only the latest league list is used.
     */
    private val eventTrigger = MutableLiveData<ListenEventsByLeaguesValue>()
    val eventsLiveData: LiveData<Resource<List<EventModel>>> = Transformations.switchMap(eventTrigger, k0_2(this))

    private val leaguesTrigger = MutableLiveData<GetLeaguesValue>()
    val leaguesLiveData: LiveData<Resource<List<LeagueLoadingUI>>> = Transformations.switchMap(leaguesTrigger, SwitchMapFunction(this))

    val eventUiLiveData = MutableLiveData<Resource<List<EventUI>>>()

    fun listenEventsByLeagues(sportId: Long, expandedLeagues: MutableList<Long>) {
        eventTrigger.postValue(ListenEventsByLeaguesValue(sportId, expandedLeagues))
    }

    fun loadLeagues(expandedLeagues: MutableList<Long>) {
        leaguesTrigger.postValue(GetLeaguesValue(expandedLeagues))
    }
}
