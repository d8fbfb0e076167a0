/*
 * Backs the notification list: it fetches pending notifications through one use case, exposes the
 * list as LiveData and sends state changes through another use case. notificationItems is built
 * with switchMap over refreshRequests, so it stays empty until requestRefresh posts a trigger.
 * Each post re-reads getNotificationsItems from notificationsRepository as a new LiveData. The
 * fetch and state-change methods launch coroutines in viewModelScope on the IO dispatcher, so they
 * are cancelled if the ViewModel is cleared.
 */
package be.evvaria.meridianbet.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope

import be.evvaria.meridianbet.core.modelui.NotificationsUI
import be.evvaria.meridianbet.core.usecase.model.ChangeNotificationStateValue

import repository.ConfigRepository

import resource.Resource

import kotlinx.coroutines.launch

import md.map

import kotlinx.coroutines.Dispatchers

import z8.ChangeNotificationStateUseCase
import z8.FetchPendingNotificationsUseCase
import z8.NotificationsRepository

class NotificationsViewModel(
    private val fetchPendingNotificationsUseCase: FetchPendingNotificationsUseCase,
    val notificationRepository: ConfigRepository,
    private val changeNotificationStateUseCase: ChangeNotificationStateUseCase,
    private val notificationsRepository: NotificationsRepository,
) : ViewModel() {

    /**
     * This is the Unit trigger for notificationItems. postValue lets requestRefresh be called from
     * any thread, but repeated calls before the main thread runs may lead to only one reload.
     */
    private val refreshRequests = MutableLiveData<Unit>()
    /**
     * The result of setNotificationState is handed to this holder through the imported map
     * extension.
     */
    private val notificationStateRequests = MutableLiveData<Resource<Unit>>()
    private val notificationStatusRequests = MutableLiveData<Resource<Unit>>()

    //***************************************** LiveData *****************************************//
    val notificationItems: LiveData<Resource<List<NotificationsUI>>>   = Transformations.switchMap(refreshRequests) { notificationsRepository.getNotificationsItems().asLiveData() }

    //*************************************** Public API ***************************************//

    fun fetchAndSavePendingNotifications() {
        // The fetch runs on IO, and its outcome is not exposed by this ViewModel.
        viewModelScope.launch(Dispatchers.IO) {
            fetchPendingNotificationsUseCase.execute()
        }
    }

    fun requestRefresh() {
        refreshRequests.postValue(Unit)
    }

    fun setNotificationState(
        notificationId: String,
        notificationType: String?,
        state: String,
        oldStatus: String,
        isSceneNotification: Boolean,
        source: String?,
    ) {
        viewModelScope.launch(Dispatchers.IO) {
            // The six arguments go into ChangeNotificationStateValue in the same order.
            // notificationType and source may be null.
            changeNotificationStateUseCase.execute(
                ChangeNotificationStateValue(
                    notificationId,
                    notificationType,
                    state,
                    oldStatus,
                    isSceneNotification,
                    source
                )
            ).map(notificationStateRequests)
        }
    }

}
