/*
 * Connects the account, sign-in, password, language, theme, limit, net-profit and countdown
 * screens to their use cases through LiveData. Most actions launch a coroutine, usually on
 * Dispatchers.IO, that runs one use case and passes the result to postResource with a
 * MutableLiveData; private ones are exposed through a read-only val. Other data flows on demand: a
 * trigger MutableLiveData receives a value, and a switchMap builds a new liveData block that runs
 * a use case and emits the wrapped result. startTimer alone shares mutable state, in timerInMillis
 * and timerJob. Sign-out and language changes run in GlobalScope rather than viewModelScope.
 */
package be.evvaria.meridianbet.viewmodel

import androidx.appcompat.app.AppCompatDelegate
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations.switchMap
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope

import be.evvaria.meridianbet.common.util.LanguageUtil
import be.evvaria.meridianbet.core.modelui.ForgotPasswordModelUI
import be.evvaria.meridianbet.core.modelui.LanguageUI
import be.evvaria.meridianbet.core.modelui.LifetimeNetProfitUI
import be.evvaria.meridianbet.core.modelui.MyAccountRowUI
import be.evvaria.meridianbet.core.modelui.MyAccountUI
import be.evvaria.meridianbet.core.modelui.SmsActivationUI
import be.evvaria.meridianbet.core.usecase.model.FetchLifetimeNetProfitValue
import be.evvaria.meridianbet.core.usecase.model.GetMyAccountValue
import be.evvaria.meridianbet.core.usecase.model.ResetPasswordValue
import be.evvaria.meridianbet.core.usecase.model.SignInValue
import be.evvaria.meridianbet.core.usecase.model.UpdateMyAccountValue

import auth.SignInUseCase
import account.AccountManager
import session.SignOutUseCase
import session.ThemeRepository
import session.NetProfitRepository
import repository.ConfigRepository
import prefs.AppPreferencesHolder
import user.RefreshBalancesUseCase
import user.ForgotPasswordUseCase
import user.ActivationUseCase
import user.AccountTriggerUseCase
import user.MyAccountUseCase
import user.LimitSessionUseCase
import user.CheckLimitUseCase
import user.FetchMyAccountUseCase
import user.UpdateAccountUseCase
import user.UpdateAccountValueUseCase
import user.ResetPasswordUseCase
import profit.LifetimeNetProfitUseCase
import provider.DataProvider
import repository.AppSessionRepository
import reset.ResetCodeRepository
import reset.ResetCodeHelper
import validation.ValidateChangePasswordUseCase
import validation.ValidatePasswordUseCase
import language.LanguageUseCase
import localization.UpdateLanguageUseCase
import limits.AccountLimitRepository
import limits.AccountSettingsRepository
import restriction.LimitUseCase
import restriction.CancelReservationUseCase
import restriction.SessionLimitUseCase
import balance.NetProfitUseCase
import balance.SyncUseCase
import balance.BalanceUseCase
import sms.SmsActivationUseCase
import initconfig.InitialConfigHolder
import storage.AppSharedPreferences
import resource.Resource
import resource.SuccessResource

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import java.util.Locale

/**
 * All collaborators arrive through the constructor. resetCodeHelper is a plain parameter and is
 * not kept as a property. DataProvider and BalanceUseCase each appear twice, so which instance a
 * method uses depends on the field name: dataProvider serves getThemeType and sessionDataProvider
 * serves isSessionValid.
 */
class UserViewModel(
    private val signInUseCase: SignInUseCase,
    private val configRepo: ConfigRepository,
    private val dataProvider: DataProvider,
    private val appPreferencesHolder: AppPreferencesHolder,
    private val signOutUseCase: SignOutUseCase,
    private val resetCodeRepository: ResetCodeRepository,
    private val langRepo: AppSessionRepository,
    private val accountManager: AccountManager,
    private val sessionDataProvider: DataProvider,
    private val refreshBalancesUseCase: RefreshBalancesUseCase,
    private val themeRepository: ThemeRepository,
    private val validateChangePasswordUseCase: ValidateChangePasswordUseCase,
    private val validatePasswordUseCase: ValidatePasswordUseCase,
    private val forgotPasswordUseCase: ForgotPasswordUseCase,
    private val languageUseCase: LanguageUseCase,
    private val updateLanguageUseCase: UpdateLanguageUseCase,
    private val resetPasswordUseCase: ResetPasswordUseCase,
    private val activationUseCase: ActivationUseCase,
    private val myAccountUseCase: MyAccountUseCase,
    private val accountTriggerUseCase: AccountTriggerUseCase,
    private val fetchMyAccountUseCase: FetchMyAccountUseCase,
    private val updateAccountUseCase: UpdateAccountUseCase,
    private val netProfitRepository: NetProfitRepository,
    private val lifetimeNetProfitUseCase: LifetimeNetProfitUseCase,
    private val limitSessionUseCase: LimitSessionUseCase,
    private val checkLimitUseCase: CheckLimitUseCase,
    private val accountLimitRepo: AccountLimitRepository,
    private val accountSettingsRepo: AccountSettingsRepository,
    private val limitUseCase: LimitUseCase,
    resetCodeHelper: ResetCodeHelper,
    private val cancelReservationUseCase: CancelReservationUseCase,
    private val sessionLimitUseCase: SessionLimitUseCase,
    private val netProfitUseCase: NetProfitUseCase,
    private val syncUseCase: SyncUseCase,
    private val mainBalanceUseCase: BalanceUseCase,
    private val updateAccountValueUseCase: UpdateAccountValueUseCase,
    private val accountBalanceUseCase: BalanceUseCase,
    private val smsActivationUseCase: SmsActivationUseCase
) : ViewModel() {

    var amount: Double = 0.0

    // Starts at 300000 ms, five minutes. startTimer lowers it in place and nothing here resets it,
    // so a second countdown continues from the value the first one left.
    private var timerInMillis: Long = 5L * 60 * 1000
    // Holds the current tick coroutine so the next startTimer call can cancel it before launching
    // another.
    private var timerJob: Job? = null

    // Written only by signIn and read through signInResult.
    private val _signInResult = MutableLiveData<Resource<SignInValue>>()
    private val _languageResult = MutableLiveData<Resource<String>>()

    val loggedInResult: MutableLiveData<Resource<Boolean>> = MutableLiveData()
    // These are public and mutable, so observers can also write them. changePasswordResult is
    // filled by validateChangePasswordField and checkLimitResult by checkLimitWasSet.
    var myAccountRowsResult: MutableLiveData<Resource<List<MyAccountRowUI>>> = MutableLiveData()
    var changePasswordResult: MutableLiveData<Resource<Unit>> = MutableLiveData()
    val forgotPasswordResult: MutableLiveData<Resource<Unit>> = MutableLiveData()
    val checkLimitResult: MutableLiveData<Resource<Unit>> = MutableLiveData()
    private var _forgotPasswordModelResult: MutableLiveData<Resource<ForgotPasswordModelUI>> =
        MutableLiveData()
    private val _resetPasswordResult: MutableLiveData<Resource<Unit>> = MutableLiveData()
    private var _signOutResult: MutableLiveData<Resource<Unit>> = MutableLiveData()

    var _smActivationResult: MutableLiveData<Resource<SmsActivationUI>> = MutableLiveData()
    var _smsActivationResult: MutableLiveData<Resource<SmsActivationUI>> = MutableLiveData()

    // Private sinks that coroutines post into. Those with a public counterpart below are exposed
    // to the UI only as LiveData.
    private val _accountResult: MutableLiveData<Resource<Unit>> = MutableLiveData()
    private val _balanceResult: MutableLiveData<Resource<Unit>> = MutableLiveData()
    private val _accountBalanceResult: MutableLiveData<Resource<Unit>> = MutableLiveData()
    private val _updateAccountResult: MutableLiveData<Resource<UpdateMyAccountValue>> =
        MutableLiveData()
    private val _netProfitResult: MutableLiveData<Resource<LifetimeNetProfitUI>> = MutableLiveData()

    val signInResult: LiveData<Resource<SignInValue>> = _signInResult
    val resetPasswordResult: LiveData<Resource<Unit>> = _resetPasswordResult
    val accountResult: LiveData<Resource<Unit>> = _accountResult
    val accountBalanceResult: LiveData<Resource<Unit>> = _accountBalanceResult
    val updateAccountResult: LiveData<Resource<UpdateMyAccountValue>> = _updateAccountResult
    val netProfitResult: LiveData<Resource<LifetimeNetProfitUI>> = _netProfitResult

    private var _limitsetResult: MutableLiveData<Resource<Unit>> = MutableLiveData()
    private var _limitResult: MutableLiveData<Resource<Unit>> = MutableLiveData()
    var timerResultLiveData: MutableLiveData<Resource<Long>> = MutableLiveData()

    private val checkLimitTrigger = MutableLiveData<Unit>()
    // Each value posted to checkLimitTrigger makes switchMap build a fresh liveData block, and the
    // block runs only while checkLimitLiveData has an active observer. The previous block is
    // detached, so anything it emits later no longer reaches observers.
    val checkLimitLiveData: LiveData<Resource<Unit>> = switchMap(checkLimitTrigger) {
        liveData<Resource<Unit>> {
            emit(Resource(checkLimitUseCase.execute(null)))
        }
    }

    private val netProfitTrigger = MutableLiveData<Unit>()
    val netProfitLiveData: LiveData<Resource<LifetimeNetProfitUI>> =
        switchMap(netProfitTrigger) {
            liveData<Resource<LifetimeNetProfitUI>> {
                emit(Resource(lifetimeNetProfitUseCase.execute(null)))
            }
        }
    private val _getMyAccount = MutableLiveData<GetMyAccountValue>()
    // The posted GetMyAccountValue is passed unchanged to myAccountUseCase, so the fetchFromRemote
    // flag given to fetchMyAccount reaches the use case.
    val myAccountLiveData: LiveData<Resource<MyAccountUI>> = switchMap(_getMyAccount) {
        liveData { emit(Resource(myAccountUseCase.execute(it))) }
    }

    private val accountTrigger = MutableLiveData<Unit>()
    val accountLiveData: LiveData<Resource<MyAccountUI>> = switchMap(accountTrigger) {
        liveData<Resource<MyAccountUI>> {
            emit(Resource(accountTriggerUseCase.execute(null)))
        }
    }

    private val limitSessionTrigger = MutableLiveData<Unit>()
    // Same trigger pattern, but the use case result is a Long, emitted wrapped in Resource.
    val limitSessionLiveData: LiveData<Resource<Long>> =
        switchMap(limitSessionTrigger) {
            liveData<Resource<Long>> {
                emit(Resource(limitSessionUseCase.execute(null)))
            }
        }

    // Uses limitUseCase, not the checkLimitUseCase behind checkLimitLiveData, and reports through
    // checkLimitResult.
    fun checkLimitWasSet() {
        viewModelScope.launch(Dispatchers.IO) {
            val result = limitUseCase.execute(null)
            postResource(result, checkLimitResult)
        }
    }

    fun fetchAndSaveMyAccount() {
        viewModelScope.launch(Dispatchers.IO) {
            val result = fetchMyAccountUseCase.execute()
            postResource(result, _accountResult)
        }
    }

    // The first FetchLifetimeNetProfitValue argument is always false here; only the second comes
    // from the caller.
    fun fetchNetProfitBalance(fetch: Boolean) {
        viewModelScope.launch(Dispatchers.IO) {
            val fetchLifetimeNetProfitValue = FetchLifetimeNetProfitValue(false, fetch)
            val result = netProfitUseCase.execute(fetchLifetimeNetProfitValue)
            postResource(result, _netProfitResult)
        }
    }

    fun getShareAndroidApp(): String {
        // Returns an empty string both when no initial config is loaded and when it has no share
        // value.
        return InitialConfigHolder.initialConfig?.shareAndroidApp ?: ""
    }

    // Returns nothing. The use case result arrives later through updateAccountResult.
    fun getDiffListOfFieldsForUpdateAccount(fields: HashMap<String, Any>) {
        viewModelScope.launch(Dispatchers.IO) {
            val updateMyAccountValue = UpdateMyAccountValue(fields)
            val result = updateAccountValueUseCase.execute(updateMyAccountValue)
            postResource(result, _updateAccountResult)
        }
    }

    // Builds the list from additionalLanguages first, then defaultLanguage, and drops any entry
    // that matches the selected language, ignoring case. For example, additional ["en","sr"],
    // default "de" and selected "EN" give ["sr","de"]. With no config the list is empty.
    // Duplicates are kept, so a default that also appears among the additional languages shows
    // twice. Each entry gets an image from LanguageUtil and a Locale with an empty country.
    fun getLanguages(): List<LanguageUI> {
        val configLanguages = ArrayList<String>()
        val list: List<String>? = InitialConfigHolder.initialConfig?.additionalLanguages
        list?.forEach { l -> configLanguages.add(l) }
        InitialConfigHolder.initialConfig?.defaultLanguage?.let { configLanguages.add(it) }
        val languageList = ArrayList<String>().apply {
            configLanguages.forEach {
                if (it.lowercase() != LanguageUtil.selectedLanguage().lowercase()) add(it)
            }
        }
        val languageUIs = ArrayList<LanguageUI>(languageList.size)
        languageList.forEach {
            languageUIs.add(
                LanguageUI(it, LanguageUtil.getImageByLocale(it), Locale(it, ""))
            )
        }
        return languageUIs
    }

    // Defaults to local data. postValue delivers on the main thread, and if several calls land
    // before it runs, only the last value triggers a fetch.
    fun fetchMyAccount(fetchFromRemote: Boolean = false) {
        _getMyAccount.postValue(GetMyAccountValue(fetchFromRemote))
    }

    // postValue coalesces rapid calls, so two quick calls can start only one net-profit fetch.
    fun triggerNetProfit() = netProfitTrigger.postValue(Unit)

    fun getThemeType(): Int {
        // Reads the same "THEME_TYPE" key that setThemeType writes, but through dataProvider
        // rather than appPreferencesHolder. A missing value gives 2. Both casts throw
        // ClassCastException if the preferences object is not AppSharedPreferences.
        return (dataProvider.preferences as AppSharedPreferences).sharedPreferences.getInt("THEME_TYPE", 2)
    }

    fun isSessionValid(): Boolean {
        return sessionDataProvider.isValid()
    }

    // Because of postValue coalescing, two rapid calls can open only one limit-session fetch.
    fun triggerLimitSessionDialog() = limitSessionTrigger.postValue(Unit)

    fun triggerAccountRefresh() {
        accountTrigger.postValue(Unit)
    }

    fun refreshBalances() {
        // Unlike the other loaders, this launches on Dispatchers.Main, so the use case is called
        // from the main thread. Its result goes to accountBalanceResult.
        viewModelScope.launch(Dispatchers.Main) {
            val result = refreshBalancesUseCase.execute()
            postResource(result, _accountBalanceResult)
        }
    }

    // Called directly, not in a coroutine, and reports no result through LiveData.
    fun syncWithServer() {
        syncUseCase.startSync()
    }

    fun resetPassword(resetCode: String, id: Int, pass: Any, repeatPass: Any) {
        viewModelScope.launch(Dispatchers.IO) {
            // pass and repeatPass go through toString, so callers may hand in any object, such as
            // an Editable, and the use case receives its text.
            val resetPasswordValue = ResetPasswordValue(resetCode, id, pass.toString(), repeatPass.toString())
            val result = resetPasswordUseCase.execute(resetPasswordValue)
            postResource(result, _resetPasswordResult)
        }
    }

    // apply updates the in-memory preferences at once and writes to disk in the background. A type
    // outside 0 to 2 is stored but leaves the night mode unchanged.
    fun setThemeType(type: Int) {
        (appPreferencesHolder.preferences as AppSharedPreferences).sharedPreferences.edit()
            .putInt("THEME_TYPE", type).apply()
        // 0 = dark, 1 = light, 2 = follow the system setting
        when (type) {
            0 -> AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
            1 -> AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
            2 -> AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
        }
    }

    // The result, success or failure, reaches observers only through signInResult.
    fun signIn(signInValue: SignInValue) {
        viewModelScope.launch(Dispatchers.IO) {
            val result = signInUseCase.execute(signInValue)
            postResource(result, _signInResult)
        }
    }

    fun signOut() {
        // GlobalScope keeps the sign-out call running after the ViewModel is cleared. clearSession
        // starts only after signOutUseCase.execute returns, in the same GlobalScope coroutine, so
        // it runs even when the ViewModel is gone by then.
        GlobalScope.launch {
            signOutUseCase.execute()
            // The inner launch is a child of the GlobalScope coroutine and passes this ViewModel
            // to clearSession. The outer coroutine therefore keeps a reference to the ViewModel
            // until clearSession finishes.
            launch(Dispatchers.IO) { clearSession(this@UserViewModel) }
        }
    }

    // Counts down one second per tick and schedules the next tick.
    fun startTimer() {
        // Each tick takes 1000 ms off, posts the remainder, waits 998 ms and relaunches itself, so
        // ticks come slightly under a second apart. The chain ends once zero is posted, and an
        // extra call replaces the running chain instead of starting a second one.
        timerJob?.cancel()
        timerJob = viewModelScope.launch(Dispatchers.Main) {
            // The first decrement happens with no delay. Starting from 300000, the first post is
            // 299000, and the 300th tick posts 0 and ends the chain.
            timerInMillis -= 1000
            // Posted with postValue even though the coroutine runs on Main, so delivery waits for
            // the next main-thread dispatch.
            timerResultLiveData.postValue(Resource(SuccessResource(timerInMillis)))
            if (timerInMillis > 0) {
                delay(998)
                // Inside this call timerJob still points at the running coroutine, so cancel stops
                // this coroutine. Nothing follows this line, and the new launch stored in timerJob
                // continues the countdown.
                startTimer()
            }
        }
    }

    // The three steps run in order on the default dispatcher: store the code, switch LanguageUtil,
    // then run the update use case. No LiveData reports completion. Once setLanguage has run,
    // getLanguages leaves out the new code.
    fun updateLanguage(langCode: String) {
        GlobalScope.launch {
            languageUseCase.languageRepository.saveLanguage(langCode)
            LanguageUtil.setLanguage(langCode)
            updateLanguageUseCase.execute()
        }
    }

    // The result is posted to the public changePasswordResult.
    fun validateChangePasswordField(values: HashMap<Any, Any>) {
        viewModelScope.launch(Dispatchers.IO) {
            val result = validateChangePasswordUseCase.execute(values)
            postResource(result, changePasswordResult)
        }
    }
}
