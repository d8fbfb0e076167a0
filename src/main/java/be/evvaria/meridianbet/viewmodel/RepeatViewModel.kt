/*
 * Keeps one restartable background job for each of fifteen feeds and lets callers stop or restart
 * any of them by name. Every stop function hands its body to launchSerialized, which runs it on
 * the IO dispatcher under one shared mutex. The body cancels the old job and waits for it to
 * finish, clears the matching control's isRunning flag and, if asked, launches a fresh coroutine
 * from the md package and stores its Job in the matching field. Each new coroutine receives this
 * view model, so it can reach the controls and job fields. Calls return at once; the restart
 * happens later.
 */
package be.evvaria.meridianbet.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import be.evvaria.meridianbet.core.usecase.model.FetchAndSaveTicketReportByIdModel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

import l9.AccountControl
import l9.ArenaStreamControl
import l9.BalancesControl
import l9.EventByIdControl
import l9.FeaturedMatchesControl
import l9.LiveBySportControl
import l9.LoggingOracleControl
import l9.NotificationControl
import l9.ReportControl
import l9.StandardByLeagueControl
import l9.StandardByRegionControl
import l9.StandardFetchControl
import l9.TicketControl
import l9.TopLiveControl
import l9.TopStandardControl

import md.AccountStopCoroutine
import md.ArenaStopCoroutine
import md.BalancesStopCoroutine
import md.LoggingOracleStopCoroutine
import md.EventByIdStopCoroutine
import md.FeaturedStopCoroutine
import md.StandardByLeagueStopCoroutine
import md.StandardByRegionStopCoroutine
import md.FetchingStandardStopCoroutine
import md.TicketStopCoroutine
import md.LiveBySportStopCoroutine
import md.NotificationStopCoroutine
import md.ReportStopCoroutine
import md.TopLiveStopCoroutine
import md.TopStandardStopCoroutine

// Each stop* function cancels the running repeat job, clears its running flag
// and, when start is set, launches the job again.
class RepeatViewModel(

    val standardFetchControl: StandardFetchControl,
    val standardByLeagueControl: StandardByLeagueControl,
    val standardByRegionControl: StandardByRegionControl,
    val eventByIdControl: EventByIdControl,
    val topLiveControl: TopLiveControl,
    val featuredMatchesControl: FeaturedMatchesControl,
    val topStandardControl: TopStandardControl,
    val liveBySportControl: LiveBySportControl,
    val ticketControl: TicketControl,
    val reportControl: ReportControl,
    val balancesControl: BalancesControl,
    val notificationControl: NotificationControl,
    val loggingOracleControl: LoggingOracleControl,
    val arenaStreamControl: ArenaStreamControl,
    val accountControl: AccountControl,

) : ViewModel() {

    /**
     * Each field holds the latest job for one feed and is null when that feed is stopped. In this
     * class the fields are written only inside the mutex.
     */
    var fetchingStandardJob: Job? = null
    var topStandardJob: Job? = null
    var liveBySportJob: Job? = null
    var featuredMatchesJob: Job? = null
    var topLiveJob: Job? = null
    var eventByIdJob: Job? = null
    var standardByRegionJob: Job? = null
    var standardByLeagueJob: Job? = null
    var ticketJob: Job? = null
    var reportTicketJob: Job? = null
    var balancesJob: Job? = null
    var notificationJob: Job? = null
    var loggingOracleJob: Job? = null
    var arenaStreamJob: Job? = null
    var accountJob: Job? = null

    /**
     * The stop* bodies run one at a time, so two close calls cannot both read the old job and
     * each launch a new one, leaving one running with no reference to stop it.
     */
    private val jobMutex = Mutex()

    /**
     * Returns the Job of the short serializing coroutine, which every caller here ignores. One
     * mutex covers all fifteen feeds, so a restart of one feed waits while any other feed's body
     * is still inside cancelAndJoin. Each body is its own coroutine on the multi-threaded IO pool,
     * so the lock lets only one body run at a time but does not promise they run in call order.
     * After the ViewModel is cleared, viewModelScope is cancelled and the launched body does not
     * run.
     */
    private fun launchSerialized(block: suspend CoroutineScope.() -> Unit) =
        viewModelScope.launch(Dispatchers.IO) { jobMutex.withLock { block() } }

    /**
     * cancelAndJoin suspends until the old coroutine has fully finished. Only after that is the
     * flag cleared and a new job started, so two instances of the feed never run at once. With no
     * job the safe call does nothing, but the flag is still set to false.
     */
    fun stopFetchingStandard(start: Boolean, seconds: Long) {
        launchSerialized {
            fetchingStandardJob?.cancelAndJoin()
            fetchingStandardJob = null
            standardFetchControl.isRunning = false
            if (start) {
                // The new job is launched in viewModelScope rather than in the serializing
                // coroutine's own scope. As a result it keeps running after the mutex block
                // returns, and it is cancelled when the ViewModel is cleared.
                fetchingStandardJob = viewModelScope.launch(Dispatchers.IO,
                    block = FetchingStandardStopCoroutine(this@RepeatViewModel, seconds))
            }
        }
    }

    /**
     * This follows the same cancel, clear and relaunch sequence as stopFetchingStandard. Its
     * coroutine takes no interval argument.
     */
    fun stopTopStandard(start: Boolean) {
        launchSerialized {
            topStandardJob?.cancelAndJoin()
            topStandardJob = null
            topStandardControl.isRunning = false
            if (start) {
                topStandardJob = viewModelScope.launch(Dispatchers.IO,
                    block = TopStandardStopCoroutine(this@RepeatViewModel))
            }
        }
    }

    /**
     * Both parameters have defaults, so stopLiveBySport() with no arguments only cancels the job
     * and leaves liveBySportJob null. The seconds value of -1 is passed on only when start is
     * true.
     */
    fun stopLiveBySport(start: Boolean = false, seconds: Long = -1) {
        launchSerialized {
            liveBySportJob?.cancelAndJoin()
            liveBySportJob = null
            liveBySportControl.isRunning = false
            if (start) {
                liveBySportJob = viewModelScope.launch(Dispatchers.IO,
                    block = LiveBySportStopCoroutine(this@RepeatViewModel, seconds))
            }
        }
    }

    fun stopFeaturedMatches(start: Boolean) {
        launchSerialized {
            featuredMatchesJob?.cancelAndJoin()
            featuredMatchesJob = null
            featuredMatchesControl.isRunning = false
            if (start) {
                featuredMatchesJob = viewModelScope.launch(Dispatchers.IO,
                    block = FeaturedStopCoroutine(this@RepeatViewModel))
            }
        }
    }

    fun stopTopLive(start: Boolean) {
        launchSerialized {
            topLiveJob?.cancelAndJoin()
            topLiveJob = null
            topLiveControl.isRunning = false
            if (start) {
                topLiveJob = viewModelScope.launch(Dispatchers.IO,
                    block = TopLiveStopCoroutine(this@RepeatViewModel))
            }
        }
    }

    /**
     * The constructor receives seconds first and listSize last, which is not the order in which
     * this method takes them. Keep that order if the call is edited.
     */
    fun stopEventById(start: Boolean, listSize: Long, seconds: Long) {
        launchSerialized {
            eventByIdJob?.cancelAndJoin()
            eventByIdJob = null
            eventByIdControl.isRunning = false
            if (start) {
                eventByIdJob = viewModelScope.launch(Dispatchers.IO,
                    block = EventByIdStopCoroutine(seconds, this@RepeatViewModel, listSize))
            }
        }
    }

    /**
     * Here the coroutine takes the view model, then listSize, then seconds. This matches the
     * parameter order of this method, unlike stopEventById.
     */
    fun stopFetchStandardByLeague(start: Boolean, listSize: Long, seconds: Long) {
        launchSerialized {
            standardByLeagueJob?.cancelAndJoin()
            standardByLeagueJob = null
            standardByLeagueControl.isRunning = false
            if (start) {
                standardByLeagueJob = viewModelScope.launch(Dispatchers.IO,
                    block = StandardByLeagueStopCoroutine(this@RepeatViewModel, listSize, seconds))
            }
        }
    }

    /**
     * This works the same way as stopFetchStandardByLeague, but it uses the region job, control
     * and coroutine.
     */
    fun stopFetchStandardByRegion(start: Boolean, listSize: Long, seconds: Long) {
        launchSerialized {
            standardByRegionJob?.cancelAndJoin()
            standardByRegionJob = null
            standardByRegionControl.isRunning = false
            if (start) {
                standardByRegionJob = viewModelScope.launch(Dispatchers.IO,
                    block = StandardByRegionStopCoroutine(this@RepeatViewModel, listSize, seconds))
            }
        }
    }

    fun stopFetchingTicket(start: Boolean) {
        launchSerialized {
            ticketJob?.cancelAndJoin()
            ticketJob = null
            ticketControl.isRunning = false
            if (start) {
                ticketJob = viewModelScope.launch(Dispatchers.IO,
                    block = TicketStopCoroutine(this@RepeatViewModel))
            }
        }
    }

    /**
     * The model value is passed to the new coroutine only when start is true. With start set to
     * false, the value is ignored and the method only stops the current job.
     */
    fun stopReportTicket(start: Boolean, value: FetchAndSaveTicketReportByIdModel) {
        launchSerialized {
            reportTicketJob?.cancelAndJoin()
            reportTicketJob = null
            reportControl.isRunning = false
            if (start) {
                reportTicketJob = viewModelScope.launch(Dispatchers.IO,
                    block = ReportStopCoroutine(this@RepeatViewModel, value))
            }
        }
    }

    fun stopBalances(start: Boolean) {
        launchSerialized {
            balancesJob?.cancelAndJoin()
            balancesJob = null
            balancesControl.isRunning = false
            if (start) {
                balancesJob = viewModelScope.launch(Dispatchers.IO,
                    block = BalancesStopCoroutine(this@RepeatViewModel))
            }
        }
    }

    fun stopNotification(start: Boolean) {
        launchSerialized {
            notificationJob?.cancelAndJoin()
            notificationJob = null
            notificationControl.isRunning = false
            if (start) {
                notificationJob = viewModelScope.launch(Dispatchers.IO,
                    block = NotificationStopCoroutine(this@RepeatViewModel))
            }
        }
    }

    fun stopCheckDataForLoggingOracle(start: Boolean) {
        launchSerialized {
            loggingOracleJob?.cancelAndJoin()
            loggingOracleJob = null
            loggingOracleControl.isRunning = false
            if (start) {
                loggingOracleJob = viewModelScope.launch(Dispatchers.IO,
                    block = LoggingOracleStopCoroutine(this@RepeatViewModel))
            }
        }
    }

    /**
     * Unlike the other stop functions, this one takes listSize before start. Callers that pass
     * positional arguments must follow this order.
     */
    fun stopArenaStream(listSize: Long, start: Boolean) {
        launchSerialized {
            arenaStreamJob?.cancelAndJoin()
            arenaStreamJob = null
            arenaStreamControl.isRunning = false
            if (start) {
                arenaStreamJob = viewModelScope.launch(Dispatchers.IO,
                    block = ArenaStopCoroutine(this@RepeatViewModel, listSize))
            }
        }
    }

    /**
     * This follows the same sequence for the account feed. Because all feeds share the mutex, this
     * body also waits behind any earlier stop body that is still running.
     */
    fun stopAccount(start: Boolean) {
        launchSerialized {
            accountJob?.cancelAndJoin()
            accountJob = null
            accountControl.isRunning = false
            if (start) {
                accountJob = viewModelScope.launch(Dispatchers.IO,
                    block = AccountStopCoroutine(this@RepeatViewModel))
            }
        }
    }

}
