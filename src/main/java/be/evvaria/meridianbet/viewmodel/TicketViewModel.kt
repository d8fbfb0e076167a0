/*
 * Holds the ticket and betslip state behind the betting screens. Each trigger field feeds a
 * switchMap-built LiveData that runs a repository or use-case query again every time the trigger
 * is posted. Each of those queries first emits a Resource with a null payload and a true flag,
 * then the query result. Action methods launch coroutines on Dispatchers.IO in viewModelScope and
 * post their outcomes into result LiveData fields, so callers must observe those fields rather
 * than expect a return value.
 */
package be.evvaria.meridianbet.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope

import aa.SelectionRepository
import aa.TicketCache
import aa.TicketMapper

import be.evvaria.meridianbet.core.modelui.PayoutRetailTicketUI
import be.evvaria.meridianbet.core.modelui.StakeUIModel
import be.evvaria.meridianbet.core.modelui.TicketUI
import be.evvaria.meridianbet.core.usecase.model.AddSelectionValue
import be.evvaria.meridianbet.core.usecase.model.FetchAndSaveTicketReportByIdModel
import be.evvaria.meridianbet.core.usecase.model.GetReportTicketsModel
import be.evvaria.meridianbet.core.usecase.model.GetTemporaryTicketValue
import be.evvaria.meridianbet.core.usecase.model.RemoveTicketValue

import c8.AllSecureCardsUseCase

import repository.AppSessionRepository
import repository.ConfigRepository

import k8.PaymentCountUseCase

import resource.Resource
import resource.SuccessResource

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch

import md.postResult

import p6.AnalyticsTracker
import p6.trackEvent

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

import q8.PaymentAllowedCountriesUseCase

import t9.AddSelectionUseCase
import t9.CashoutUseCase
import t9.DefaultPayinUseCase
import t9.EventUseCase
import t9.PayinUseCase
import t9.PayinValueUseCase
import t9.PayoutDetailsUseCase
import t9.PrintUseCase
import t9.ReportRepository
import t9.ReportUseCase
import t9.RemoveTicketUseCase
import t9.ResultUseCase
import t9.SaveTicketUseCase
import t9.ScanUseCase
import t9.SelectionEventUseCase
import t9.SelectionUseCase
import t9.StakeUseCase
import t9.UnusedUseCase

import u6.SelectionIdValidator

import v9.MarketUseCase

import w9.FetchTicketUseCase
import w9.SelectionStoreUseCase

import x9.AnalyticsUseCase
import x9.BonusUseCase

import y9.OddsUseCase
import y9.TokenUseCase
import y9.UserUseCase

import z9.BetslipUseCase
import z9.PayoutUseCase

import p7.AccountUseCase

class TicketViewModel(
    val addSelection: AddSelectionUseCase,
    val selectionUseCase: SelectionUseCase,
    val payinUseCase: PayinUseCase,
    val selectionRepository: SelectionRepository,
    val ticketCache: TicketCache,
    val ticketMapper: TicketMapper,
    val ticketFormatter: PaymentAllowedCountriesUseCase,
    val removeTicketUseCase: RemoveTicketUseCase,
    val payinValueUseCase: PayinValueUseCase,
    val saveTicketUseCase: SaveTicketUseCase,
    addSelectionUseCase: UnusedUseCase,
    val eventUseCase: EventUseCase,
    val sessionUseCase: ConfigRepository,
    val betslipUseCase: BetslipUseCase,
    val payoutUseCase: PayoutUseCase,
    val virtualGamesUseCase: AppSessionRepository,
    val userUseCase: UserUseCase,
    val tokenUseCase: TokenUseCase,
    val oddsUseCase: OddsUseCase,
    val stakeUseCase: StakeUseCase,
    val fetchTicketUseCase: FetchTicketUseCase,
    val analyticsUseCase: AnalyticsUseCase,
    val bonusUseCase: BonusUseCase,
    val reportUseCase: ReportUseCase,
    val credentialUseCase: AllSecureCardsUseCase,
    val reportRepository: ReportRepository,
    val printUseCase: PrintUseCase,
    val scanUseCase: ScanUseCase,
    removeSelectionUseCase: UnusedUseCase,
    val selectionEventUseCase: SelectionEventUseCase,
    val eventsUseCase: PaymentCountUseCase,
    val marketUseCase: MarketUseCase,
    val betUseCase: PaymentAllowedCountriesUseCase,
    val cashoutUseCase: CashoutUseCase,
    val resultUseCase: ResultUseCase,
    val accountUseCase: AccountUseCase,
    val payoutDetailsUseCase: PayoutDetailsUseCase,
    val defaultPayinUseCase: DefaultPayinUseCase,
    val selectionStoreUseCase: SelectionStoreUseCase,
) : ViewModel() {

    var ticketJob: Job? = null
    var selectionJob: Job? = null

    // Triggers carry only a signal or a query argument; observe the matching derived LiveData
    // before posting, because asLiveData collects only while that LiveData has an active observer.
    val getCurrentTicketTrigger = MutableLiveData<Unit>()
    val getReportTicketTrigger = MutableLiveData<GetTemporaryTicketValue>()
    val getReportTicketsTrigger = MutableLiveData<GetReportTicketsModel>()
    val listenSelectionTrigger = MutableLiveData<Unit>()
    val listenForceDeleteTrigger = MutableLiveData<Unit>()
    val listenAddRemoveTrigger = MutableLiveData<Unit>()

    // Each new GetReportTicketsModel makes switchMap drop the previous flow and start a fresh one,
    // so only the newest page's result reaches observers; e.g. loadReportTickets(2) yields the
    // placeholder, then getReportTickets(GetReportTicketsModel(2)).
    val ticketsLiveData: LiveData<Resource<List<TicketUI>>> =
        Transformations.switchMap(getReportTicketsTrigger) {
            flow {
                emit(Resource(SuccessResource(null, true)))
                emit(reportUseCase.getReportTickets(it))
            }.asLiveData()
        }

    // The trigger carries only Unit, yet each post builds a new flow, so getCurrentTicket runs
    // again even though the posted value never changes.
    val currentTicketLiveData = Transformations.switchMap(getCurrentTicketTrigger) {
        flow {
            emit(Resource(SuccessResource(null, true)))
            emit(reportRepository.getCurrentTicket())
        }.asLiveData()
    }

    // The GetTemporaryTicketValue posted to the trigger is passed unchanged to getTemporaryTicket.
    val reportTicketLiveData = Transformations.switchMap(getReportTicketTrigger) {
        flow {
            emit(Resource(SuccessResource(null, true)))
            emit(reportRepository.getTemporaryTicket(it))
        }.asLiveData()
    }

    // The flow emits exactly twice, the placeholder and then one listenSelection result, so a
    // later value requires posting the trigger again.
    val selectionLiveData = Transformations.switchMap(listenSelectionTrigger) {
        flow {
            emit(Resource(SuccessResource(null, true)))
            emit(selectionRepository.listenSelection())
        }.asLiveData()
    }

    // Emits the placeholder, then a single listenAddRemove result per trigger post.
    val addRemoveLiveData = Transformations.switchMap(listenAddRemoveTrigger) {
        flow {
            emit(Resource(SuccessResource(null, true)))
            emit(selectionRepository.listenAddRemove())
        }.asLiveData()
    }

    // Re-reads the force-delete flag from ticketCache each time the trigger is posted.
    val forceDeleteLiveData = Transformations.switchMap(listenForceDeleteTrigger) {
        flow {
            emit(Resource(SuccessResource(null, true)))
            emit(ticketCache.hasForceDeleteApplied())
        }.asLiveData()
    }

    var removeTicketResult = MutableLiveData<Resource<Unit>>()
    val addRemoveResult = MutableLiveData<Resource<Unit>>()

    val defaultPayinResult = MutableLiveData<Resource<Double?>>()

    var selectionResult = MutableLiveData<Resource<Unit>>()
    val ticketIdResult = MutableLiveData<Resource<String>>()
    val loadingState = MutableLiveData<Resource<Unit>>()
    val payinResult = MutableLiveData<Resource<Double?>>()
    val stakeResult = MutableLiveData<Resource<Unit>>()
    val cashoutResult = MutableLiveData<Resource<Unit>>()
    val payoutResult = MutableLiveData<Resource<Unit>>()
    val errorResult = MutableLiveData<Resource<Unit>>()
    val scannedTicketIdResult = MutableLiveData<Resource<String?>>()
    val refreshResult = MutableLiveData<Resource<Unit>>()
    val ticketsResult = MutableLiveData<Resource<List<TicketUI>?>>()
    val ticketResult = MutableLiveData<Resource<TicketUI?>>()
    val confirmResult = MutableLiveData<Resource<Unit>>()
    val payoutTicketResult = MutableLiveData<Resource<PayoutRetailTicketUI?>>()
    val stakeUIResult = MutableLiveData<Resource<StakeUIModel?>>()
    // Starts with a null-payload success so observers receive a value at once; removeTicket posts
    // the same value again before each removal.
    val removeStateResult = MutableLiveData<Resource<StakeUIModel?>>(
        Resource(SuccessResource(null))
    )
    val lockResult = MutableLiveData<Resource<Boolean>>()

    fun addRemoveSelection(selectionId: String) {
        viewModelScope.launch(Dispatchers.IO) {

            // The validator's answer picks the use case: an id it rejects goes to addSelection, an
            // accepted one to selectionUseCase, both wrapped in the same AddSelectionValue.
            val addRemoveResult = if (!SelectionIdValidator.isValid(selectionId)) {
                addSelection.execute(AddSelectionValue(selectionId))
            } else {
                selectionUseCase.execute(AddSelectionValue(selectionId))
            }
            // This local val shadows the addRemoveResult property, so that LiveData is not posted
            // here; the outcome reaches only selectionEventUseCase.
            selectionEventUseCase.execute(addRemoveResult)
        }
    }

    fun fetchScannedTicket(ticketId: String) {
        viewModelScope.launch(Dispatchers.IO) {
            // Posts the given id back wrapped in a success Resource without fetching anything, so
            // observers of scannedTicketIdResult get it unchanged.
            scannedTicketIdResult.postValue(Resource(SuccessResource(ticketId)))
        }
    }

    fun fetchTicketById(ticketId: String) {
        viewModelScope.launch(Dispatchers.IO) {
            // The use case receives the id inside FetchAndSaveTicketReportByIdModel, and its
            // Resource is handed to postResult with ticketResult as the target.
            val fetchTicketResult = fetchTicketUseCase.execute(FetchAndSaveTicketReportByIdModel(ticketId))
            fetchTicketResult.postResult(ticketResult)
        }
    }

    fun fetchTickets(
        clear: Boolean,
        scheduler: Int,
        fetchWithStatus: Boolean = false,
        fetchRegulative: Boolean = false
    ) {
        // Posted before the coroutine starts, so the loading value is queued before any
        // ticketsResult update from this call.
        loadingState.postValue(Resource(SuccessResource(null, true)))
        viewModelScope.launch(Dispatchers.IO) {
            // The four flags go to reportUseCase.execute in declaration order; fetchWithStatus and
            // fetchRegulative default to false.
            reportUseCase.execute(
                clear,
                scheduler,
                fetchWithStatus,
                fetchRegulative,
            ).postResult(ticketsResult)
        }
    }

    fun loadReportTickets(index: Int) {
        // Posting here drives ticketsLiveData rather than ticketsResult.
        getReportTicketsTrigger.postValue(GetReportTicketsModel(index))
    }

    var rejectUnlocked = true

    // Clears rejectUnlocked for 5,000 ms, then sets it back. Each call starts its own coroutine,
    // so with two calls 3 s apart, the first call's timer sets it back to true 2 s into the second
    // call's window.
    fun lockReject() {
        viewModelScope.launch(Dispatchers.IO) {
            rejectUnlocked = false
            delay(5_000)
            rejectUnlocked = true
        }
    }

    fun removeTicket(postEvent: Boolean) {
        viewModelScope.launch(Dispatchers.IO) {
            // The safe call skips tracking when no analytics instance is held, and removal still
            // proceeds.
            AnalyticsTracker.holder.analytics?.run {
                trackEvent(this, "TicketCanceled")
            }
            removeStateResult.postValue(Resource(SuccessResource(null)))
            // Captured before the next line's local val reuses the name removeTicketResult, so
            // postResult can still target the property.
            val removeTicketLiveData = removeTicketResult
            val removeTicketResult = removeTicketUseCase.execute(RemoveTicketValue(postEvent))
            removeTicketResult.postResult(removeTicketLiveData)
        }
    }

    fun updateDefaultPayin(value: Double? = null) {
        viewModelScope.launch(Dispatchers.IO) {
            // A null value, the default, is passed through unchanged to defaultPayinUseCase.
            val payinResult = defaultPayinUseCase.execute(value)
            payinResult.postResult(defaultPayinResult)
        }
    }

}
