/*
 * Holds the home screen's state as pairs of LiveData: posting any value to a *Requests trigger
 * makes Transformations.switchMap start a new liveData block on Dispatchers.IO, which calls one
 * repository and emits its Resource. The posted value is ignored. switchMap drops the previous
 * source on each new trigger, so only the latest load of a section reaches observers. The init
 * block builds homeData once, with a footer whose locale is filled in and an optional
 * flavour-specific static footer. It also passes HomeData a callback that wraps this view model.
 * getHomeEvents then reads the live and standard event lists that homeData holds.
 */
package be.evvaria.meridianbet.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData

import be.evvaria.meridianbet.common.util.BuildConfigUtil
import be.evvaria.meridianbet.common.util.LanguageUtil
import be.evvaria.meridianbet.core.modelui.EventUI
import be.evvaria.meridianbet.core.modelui.FooterHomeModelUI
import be.evvaria.meridianbet.core.modelui.HomeCasinoCategoryUI
import be.evvaria.meridianbet.core.modelui.HomeCasinoGamesAndCategoryUI
import be.evvaria.meridianbet.core.modelui.KeFooterModelUI
import be.evvaria.meridianbet.core.modelui.OpenPromo
import be.evvaria.meridianbet.core.modelui.PromoModelUI
import be.evvaria.meridianbet.core.modelui.TextWithLink

import config.ConfigHolder

import helper.HomeData
import helper.HomeDataCallback

import kotlinx.coroutines.Dispatchers

import payment.PaymentAllowedCountriesUseCase

import preferences.AppSettings

import repository.EventRepository
import repository.HomeRepository

import resource.Resource

import repository.AppSessionRepository

import settings.FeatureRepository
import settings.SettingsRepository

import storage.StorageManager

class HomeViewModel(
    private val homeRepository: HomeRepository,
    private val eventRepository: EventRepository,
    private val paymentAllowedCountriesUseCase: PaymentAllowedCountriesUseCase,
    private val appSessionRepository: AppSessionRepository,
    private val settingsRepository: SettingsRepository,
    private val casinoRepository: HomeRepository,
    private val featureRepository: FeatureRepository,
    appSettings: AppSettings,
    storage: StorageManager
) : ViewModel() {

    val openPromoLiveData = MutableLiveData<Resource<OpenPromo>>()
    val eventsLiveData = MutableLiveData<Resource<List<EventUI>>>()
    var isLoadingHome = false
    /**
     * Read when the featuredEvents block runs, not when the trigger is posted, so the value
     * current at load time is the one sent to eventRepository.
     */
    private var pageIndex = 0
    var isLoadingFeatured = false
    /**
     * Assigned at the end of init, so methods called after construction, such as getHomeEvents,
     * never see it uninitialised.
     */
    lateinit var homeData: HomeData


    val homePromoRequests = MutableLiveData<Unit>()
    val homePromo: LiveData<Resource<List<PromoModelUI>>> = Transformations.switchMap(homePromoRequests) { _ ->
        liveData(Dispatchers.IO) {
            // The promo load always asks homeRepository for full promos here, never the image-only
            // variant.
            val onlyImage = false
            val res = homeRepository.invoke(onlyImage)
            emit(res)
        }
    }

    val featuredEventsRequests = MutableLiveData<Unit>()
    val featuredEvents: LiveData<Resource<List<EventUI>>> = Transformations.switchMap(featuredEventsRequests) { _ ->
        liveData(Dispatchers.IO) {
            val eventRepository = eventRepository.invoke(pageIndex)
            emit(eventRepository)
        }
    }

    val topLiveRequests = MutableLiveData<Unit>()
    val topLiveEvents: LiveData<Resource<List<EventUI>>> = Transformations.switchMap(topLiveRequests) { _ ->
        liveData(Dispatchers.IO) {
            // Uses the same arguments as topStandardEvents except the leading flag, which is true
            // here and false there. That flag alone separates the live list from the standard one.
            val res = settingsRepository.invoke(true, 2, 8)
            emit(res)
        }
    }

    val topStandardRequests = MutableLiveData<Unit>()
    val topStandardEvents: LiveData<Resource<List<EventUI>>> = Transformations.switchMap(topStandardRequests) { _ ->
        liveData(Dispatchers.IO) {
            val res = settingsRepository.invoke(false, 2, 8)
            emit(res)
        }
    }

    val casinoCategoriesRequests = MutableLiveData<Unit>()
    val casinoCategories: LiveData<Resource<List<HomeCasinoCategoryUI>>> = Transformations.switchMap(casinoCategoriesRequests) { _ ->
        liveData(Dispatchers.IO) {
            // casinoRepository has the same HomeRepository type as homeRepository, but only the
            // two casino loads use it.
            val res = casinoRepository.getHomeCasinoCategories()
            emit(res)
        }
    }

    val casinoGamesRequests = MutableLiveData<Unit>()
    val casinoGames: LiveData<Resource<List<HomeCasinoGamesAndCategoryUI>>> = Transformations.switchMap(casinoGamesRequests) { _ ->
        liveData(Dispatchers.IO) {
            val res = casinoRepository.getHomeCasinoGamesAndCategories()
            emit(res)
        }
    }


    // Read from the current configuration on every access.
    val isHomeCasinoEnabled: Boolean
        get() = ConfigHolder.initialConfiguration?.enableHomeCasino ?: false

    init {
        val initialConfiguration = ConfigHolder.initialConfiguration
        // A footer exists only when a footer URL is configured. Every "{locale}" in the URL is
        // replaced by the selected language, and the match is case-sensitive because the third
        // argument is false. For example, ".../footer/{locale}" becomes ".../footer/en" when "en"
        // is selected.
        val footer = if (initialConfiguration?.androidFooterUrl == null) {
            null
        } else {
            FooterHomeModelUI(
                (ConfigHolder.initialConfiguration?.androidFooterUrl
                    ?: "").replace(
                    "{locale}",
                    LanguageUtil.selectedLanguage(),
                    false
                )
            )
        }
        // Kenyan builds fall back to a static footer when no footer URL is configured.
        val keFooterModelUI =
            if (BuildConfigUtil.FLAVOR == "ke" && ConfigHolder.initialConfiguration?.androidFooterUrl == null) KeFooterModelUI(
                termsAndConditions = TextWithLink(
                    "terms and conditions",
                    "https://help.sportsbook.example/en/category/2327/page/23226"
                ),
                ruleBook = TextWithLink(
                    "rulebook",
                    "https://help.sportsbook.example/en/category/2327/page/23337"
                ),
                privacyPolicy = TextWithLink(
                    "privacy policy",
                    "https://help.sportsbook.example/en/category/2422/page/24586"
                ),
                responsibleGaming = TextWithLink(
                    "Responsable gaming",
                    "https://help.sportsbook.example/en/category/2422/page/23893"
                ),
                disclaimersText = "Sample Holdings Co., the provider of this website, is licensed by BCLB (Betting Control and Licensing Board of Kenya) under the Betting, Lotteries and Gaming Act, Cap 131, Laws of Kenya under License number: BK 0000495 &amp; PG 0000300. ",
                copyrightText = "© Sample Holdings Co. All rights reserved"
            ) else null

        // The callback is constructed with a reference to this view model and handed to HomeData
        // along with both footers.
        val callback = HomeDataCallback(this)
        homeData = HomeData(
            homeFooter = footer,
            keFooter = keFooterModelUI,
            callback = callback
        )
    }

    /**
     * Builds a new list with live events first, then standard events. For example, 2 live and 3
     * standard events give 5 items, with the live ones at indices 0 and 1. Adding to or removing
     * from the returned list leaves homeData's own lists unchanged.
     */
    fun getHomeEvents(): MutableList<EventUI> {
        return mutableListOf<EventUI>().apply {
            addAll(homeData.liveEvents)
            addAll(homeData.standardEvents)
        }
    }
}
