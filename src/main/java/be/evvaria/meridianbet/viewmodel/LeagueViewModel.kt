/*
 * Loads the events of one league, identified by sport, league and region and marked live or not,
 * into eventsLiveData. fetchEventsByLeague first posts a loading Resource. It then fetches on
 * Dispatchers.IO through leagueRepository and lets ResourceMapper publish the response into
 * eventsLiveData. isFetching makes any call that arrives while a fetch runs return without doing
 * anything.
 */
package be.evvaria.meridianbet.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import be.evvaria.meridianbet.core.api.dto.request.GetStandardByLeagueRequest
import be.evvaria.meridianbet.core.modelui.LeagueDisplayModel
import be.evvaria.meridianbet.core.modelui.LeagueForOpenNotificationUI

import events.EventsRepository
import events.OpenNotificationRepository
import events.StandardRepository

import helper.ResourceMapper

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import league.LeagueRepository

import notification.NotificationRepository

import resource.Resource
import resource.SuccessResource

class LeagueViewModel(
    private val eventsRepository: EventsRepository,
    private val leagueRepository: LeagueRepository,
    private val standardRepository: StandardRepository,
    private val notificationRepository: NotificationRepository,
    private val openNotificationRepository: OpenNotificationRepository
) : ViewModel() {

    val eventsLiveData = MutableLiveData<Resource<Unit>>()
    val leagueLiveData = MutableLiveData<Resource<LeagueDisplayModel>>()
    val openNotificationLiveData = MutableLiveData<Resource<LeagueForOpenNotificationUI>>()

    /**
     * True from the start of a fetch until ResourceMapper has handled that fetch's response.
     */
    var isFetching: Boolean = false
    var isReady: Boolean = true
    fun fetchEventsByLeague(sportId: Long, leagueId: Long, regionId: Long, isLive: Boolean) {
        // Ignore new requests while one is still running.
        if (isFetching) return
        isFetching = true
        // The loading state carries null data and is posted before the coroutine starts, so
        // observers can show progress before any response arrives.
        eventsLiveData.postValue(Resource(SuccessResource(data = null, showLoading = true)))
        viewModelScope.launch(Dispatchers.IO) {
            val request = GetStandardByLeagueRequest(
                sportId = sportId,
                leagueId = leagueId,
                regionId = regionId,
                isLive = isLive
            )
            val response = leagueRepository.getStandardByLeague(request)
            ResourceMapper.toLiveData(response, eventsLiveData)
            // Cleared only after the response has been handed to eventsLiveData, which lets the
            // next call through.
            isFetching = false
        }
    }

}
