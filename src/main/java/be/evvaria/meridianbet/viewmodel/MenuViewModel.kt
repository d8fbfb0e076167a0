/*
 * Holds the state behind the left menu, bottom bar, search and left-menu chat, and passes menu
 * actions on to use cases. Most lists are built with switchMap over a private Unit trigger, so
 * nothing loads until the matching fetch method posts to that trigger and someone observes the
 * result. Each post swaps in a fresh LiveData made from the repository or use case flow. Search
 * and chat instead launch coroutines on the IO dispatcher that feed public MutableLiveData
 * holders, and the remaining methods run use cases on IO without exposing any outcome.
 */
package be.evvaria.meridianbet.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope

import be.evvaria.meridianbet.core.api.dto.request.UpdateDisplayedTabRequest
import be.evvaria.meridianbet.core.modelui.BottomBarItemUI
import be.evvaria.meridianbet.core.modelui.HelpAndPromoUI
import be.evvaria.meridianbet.core.modelui.LeftMenuChatUI
import be.evvaria.meridianbet.core.modelui.NavigationUI
import be.evvaria.meridianbet.core.modelui.SearchUI
import be.evvaria.meridianbet.core.modelui.event.LeftMenuEvent
import be.evvaria.meridianbet.core.usecase.model.ChangeItemVisiblityValue

import b8.ChatUseCase

import c8.LimitExclusionUseCase

import h9.SearchRepository

import repository.AppSessionRepository
import repository.ConfigRepository

import k8.PaymentCountUseCase

import resource.Resource

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import md.map

import o9.HelpAndPromoRepository

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

import w8.ChangeItemVisibilityUseCase
import w8.DeselectAllTabsUseCase
import w8.LeftMenuEventUseCase
import w8.TabRepository
import w8.UpdateDisplayedTabsUseCase

/**
 * Every coroutine here runs in viewModelScope, so work still in flight is cancelled when the
 * ViewModel is cleared.
 */
class MenuViewModel(
    val userRepository: ConfigRepository,
    val tabRepository: TabRepository,
    val settingsRepository: AppSessionRepository,
    private val updateDisplayedTabsUseCase: UpdateDisplayedTabsUseCase,
    private val menuRepository: LimitExclusionUseCase,
    private val leftMenuEventUseCase: LeftMenuEventUseCase,
    private val searchRepository: SearchRepository,
    private val bottomBarRepository: PaymentCountUseCase,
    private val changeItemVisibilityUseCase: ChangeItemVisibilityUseCase,
    private val helpAndPromoRepository: HelpAndPromoRepository,
    private val chatUseCase: ChatUseCase,
    private val deselectAllTabsUseCase: DeselectAllTabsUseCase,
) : ViewModel() {

    /**
     * These triggers carry no data, and only the act of posting matters. postValue lets the fetch
     * methods be called from any thread, but several posts made before the main thread handles
     * them collapse into a single emission.
     */
    private val helpAndPromoRequests = MutableLiveData<Unit>()
    private val fetchRequests = MutableLiveData<Unit>()
    private val bottomBarRequests = MutableLiveData<Unit>()
    private val chatRequests = MutableLiveData<Unit>()
    private val navigationRequests = MutableLiveData<Unit>()
    private val leftMenuEventRequests = MutableLiveData<Unit>()

    /**
     * Each call to search overwrites this with the newest search's job. Reading it before the
     * first search would throw, because it is lateinit.
     */
    private lateinit var job: Job

    //***************************************** LiveData *****************************************//

    // Left menu
    val navigationItems: LiveData<Resource<List<NavigationUI>>> = Transformations.switchMap(navigationRequests) {
        // Each trigger post calls getNavigationItems again and converts the flow with asLiveData.
        // switchMap then drops the previous source, so only the latest request feeds
        // navigationItems.
        menuRepository.getNavigationItems().asLiveData()
    }

    // Bottom bar
    val bottomBarItems: LiveData<Resource<List<BottomBarItemUI>>> = Transformations.switchMap(bottomBarRequests) { menuRepository.getBottomBarItems().asLiveData() }
    /**
     * This shares bottomBarRequests with bottomBarItems, so one fetchBottomBarItems call reloads
     * both the full list and the list from bottomBarRepository.invoke().
     */
    val bottomBarVisibleItems: LiveData<Resource<List<BottomBarItemUI>>> = Transformations.switchMap(bottomBarRequests) { bottomBarRepository.invoke().asLiveData() }

    // Others
    val leftMenuEvents: LiveData<Resource<LeftMenuEvent>> = Transformations.switchMap(leftMenuEventRequests) { menuRepository.getLeftMenuEvent().asLiveData() }
    val helpAndPromo: LiveData<Resource<HelpAndPromoUI>> = Transformations.switchMap(helpAndPromoRequests) { helpAndPromoRepository.getMenuItems().asLiveData() }
    val searchResults = MutableLiveData<Resource<SearchUI>>()
    val leftMenuChat = MutableLiveData<Resource<LeftMenuChatUI>>()

    // Starts a search and keeps its job
    fun search(query: String, searchDelay: Long?) {
        // The search runs on IO. A null searchDelay skips the wait; for example, search("abc",
        // 300) waits 300 ms before querying. The result is then handed, together with
        // searchResults, to the imported map extension.
        job = viewModelScope.launch(Dispatchers.IO) {
            searchDelay?.let { delay(it) }
            searchRepository.search(query).map(searchResults)
        }
    }

    //*************************************** Public API ***************************************//

    fun fetchNavigationItems() = navigationRequests.postValue(Unit)

    fun fetchBottomBarItems() = bottomBarRequests.postValue(Unit)

    fun fetchLeftMenuEvents() = leftMenuEventRequests.postValue(Unit)

    fun fetchHelpAndPromo() = helpAndPromoRequests.postValue(Unit)

    /**
     * The category name is wrapped in ChangeItemVisiblityValue, and the caller gets no result
     * back.
     */
    fun changeItemsVisibility(categoryName: String) {
        viewModelScope.launch(Dispatchers.IO) {
            changeItemVisibilityUseCase.execute(ChangeItemVisiblityValue(categoryName))
        }
    }

    fun deselectAllTabs() {
        viewModelScope.launch(Dispatchers.IO) {
            deselectAllTabsUseCase.execute()
        }
    }

    fun getChatForLeftMenu(mockDelay: Long) {
        viewModelScope.launch(Dispatchers.IO) {
            // Only a positive mockDelay waits. Zero or a negative value goes straight to
            // chatUseCase, whose result is handed with leftMenuChat to the map extension.
            if (mockDelay > 0)
                delay(mockDelay)
            chatUseCase.execute().map(leftMenuChat)
        }
    }

    /**
     * A null event is passed through to the use case unchecked.
     */
    fun onLeftMenuEvent(event: LeftMenuEvent?) {
        viewModelScope.launch(Dispatchers.IO) {
            leftMenuEventUseCase.execute(event)
        }
    }

    /**
     * The three arguments go into UpdateDisplayedTabRequest in this same order.
     */
    fun updateDisplayedTabs(currentSelectedTabId: String, index: Int, itemId: String) {
        viewModelScope.launch(Dispatchers.IO) {
            updateDisplayedTabsUseCase.execute(UpdateDisplayedTabRequest(currentSelectedTabId, index, itemId))
        }
    }

}
