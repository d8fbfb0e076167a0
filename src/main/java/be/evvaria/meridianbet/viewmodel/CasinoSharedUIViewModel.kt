package be.evvaria.meridianbet.viewmodel

import androidx.appcompat.widget.o_2
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import be.evvaria.meridianbet.core.modelui.CasinoGameUI
import be.evvaria.meridianbet.core.usecase.model.SetAllSectionToLoadingValue
import game.GameUseCase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import loading.LoadingRepository
import page.PageUseCase
import section.SectionUseCase
import sections.LoadingUseCase

/**
 * Holds casino UI state in Compose state holders, so composables reading these values recompose
 * when a setter changes them.
 */
class CasinoSharedUIViewModel(
    private val loadingUseCase: LoadingUseCase,
    private val gameUseCase: GameUseCase,
    private val sectionUseCase: SectionUseCase,
    private val pageUseCase: PageUseCase,
    private val gameRepository: GameUseCase,
    private val loadingRepository: LoadingRepository
) : ViewModel() {

    // Shared UI Preferences

    // Observable properties for page and section management
    private val sectionIndex = mutableStateOf(-1)
    private val loadingVisible = mutableStateOf(true)
    /**
     * Starts at -1, which matches no list position, until setGameIndex is called. getGameIndex can
     * return this value.
     */
    private val gameIndex = mutableStateOf(-1)
    private val currentPageId = mutableStateOf(o_2.g(1))
    /**
     * Default instances rather than null, so getSelectedGame and getLastGame never return null.
     */
    private val selectedGame = mutableStateOf(CasinoGameUI())
    private val lastGame = mutableStateOf(CasinoGameUI())
    /**
     * Shown until setTitle replaces it with a page name.
     */
    private val title = mutableStateOf("CASINO")

    // Search-related properties
    private val searchQuery = mutableStateOf("")
    private val favoriteFlag = mutableStateOf(false)

    // Observable property for managing sections
    private val sections = mutableStateOf(emptyList<Any>())

    private val gameLoading = mutableStateOf(false)

    // Observable list of games
    private val games = mutableStateOf<List<CasinoGameUI>>(emptyList())

    // Current page ID state
    fun getCurrentPageId(): String = currentPageId.value

    // Selected game state
    fun getSelectedGame(): CasinoGameUI = selectedGame.value

    // Game index getter
    fun getGameIndex(): Int = gameIndex.value

    // Last game state getter
    fun getLastGame(): CasinoGameUI = lastGame.value

    // Section index getter
    fun getSectionIndex(): Int = sectionIndex.value

    // Setter for visibility loading overlay
    fun setLoading(value: Boolean) {
        loadingVisible.value = value
    }

    // Marks all sections on the given page as loading.
    fun setLoadingAllSectionOnPage(id: Int, value: Boolean) {
        // Fire-and-forget on IO: the flags may change after this returns, and separate calls are
        // not ordered against each other.
        viewModelScope.launch(Dispatchers.IO) {
            loadingUseCase(SetAllSectionToLoadingValue(id, value))
        }
    }

    // Page ID setter to track changes in the current page
    fun setCurrentPageId(pageId: String) {
        currentPageId.value = pageId
    }

    // Game index setter
    fun setGameIndex(value: Int) {
        gameIndex.value = value
    }

    // Set the title of the current casino page
    fun setTitle(pageName: String) {
        title.value = pageName
    }
}
