/*
 * Exposes payment state to the UI as LiveData, fed in two ways. For lookups, a caller posts to a
 * trigger (an id or Unit), and Transformations.switchMap asks the mapper paired with that trigger,
 * built with this view model, for the LiveData the result then follows. For actions such as a
 * deposit or a validation, the view model launches a coroutine in viewModelScope on the injected
 * main dispatcher, calls one use case with a value object and hands the outcome to postResult with
 * the target MutableLiveData. Two calls run on Dispatchers.IO and post nothing, and viewModelScope
 * cancels every coroutine when the view model is cleared.
 */
package be.evvaria.meridianbet.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import b9.CheckPaymentStatusUseCase
import b9.PaymentLimitUseCase
import b9.PaymentMethodUseCase
import b9.PaymentMethodsRepository
import b9.PaymentSettingsUseCase
import b9.PaymentStatusUseCase
import b9.PaymentTriggerRepository
import b9.PostPaymentUseCase
import b9.WithdrawPaymentUseCase
import be.evvaria.meridianbet.common.di.annotation.MainDispatcher
import be.evvaria.meridianbet.core.api.dto.request.InputParameters
import be.evvaria.meridianbet.core.modelui.AllSecureCardUI
import be.evvaria.meridianbet.core.modelui.BetShopUI
import be.evvaria.meridianbet.core.modelui.CancelReservationUI
import be.evvaria.meridianbet.core.modelui.PaymentCountUI
import be.evvaria.meridianbet.core.modelui.PaymentMethodUI
import be.evvaria.meridianbet.core.modelui.PaymentStatusUI
import be.evvaria.meridianbet.core.modelui.PaysafeAllowedCountriesUI
import be.evvaria.meridianbet.core.modelui.PaysafeRowUI
import be.evvaria.meridianbet.core.usecase.model.AllSecureValue
import be.evvaria.meridianbet.core.usecase.model.PostPaymentValue
import be.evvaria.meridianbet.core.usecase.model.ValidatePaymentAmountValue
import be.evvaria.meridianbet.core.usecase.model.ValidatePaymentMethodValue
import c8.AllSecureCardsUseCase
import c8.BetShopUseCase
import d9.PaysafeCountriesUseCase
import e9.PaysafeRepository
import f9.ValidatePaymentAmountUseCase
import f9.ValidatePaymentMethodUseCase
import repository.ConfigRepository
import k8.PaymentCountUseCase
import k8.PaysafeRowsUseCase
import resource.Resource
import resource.SuccessResource
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import md.PaymentCountMapper
import md.PaymentTriggerMapper
import md.PaymentWithdrawMapper
import md.postResult
import n6.PaymentResultUI
import q7.SessionRepository
import q8.PaymentAllowedCountriesUseCase
import t8.CancelReservationUseCase

/**
 * Every collaborator comes in through the constructor, and dispatcher, marked MainDispatcher, is
 * the context for each coroutine here except the two launched on Dispatchers.IO.
 */
class PaymentMethodViewModel(
    private val paymentMethodsRepository: PaymentMethodsRepository,
    private val appConfigRepository: ConfigRepository,
    private val paymentTriggerRepository: PaymentTriggerRepository,
    private val postPaymentUseCase: PostPaymentUseCase,
    private val depositUseCase: PaymentSettingsUseCase,
    private val withdrawUseCase: WithdrawPaymentUseCase,
    private val paymentMethodUseCase: PaymentMethodUseCase,
    private val paymentStatusUseCase: PaymentStatusUseCase,
    private val paymentCountUseCase: PaymentCountUseCase,
    private val paymentLimitUseCase: PaymentLimitUseCase,
    private val validatePaymentMethodUseCase: ValidatePaymentMethodUseCase,
    private val paymentAllowedCountriesUseCase: PaymentAllowedCountriesUseCase,
    private val validatePaymentAmountUseCase: ValidatePaymentAmountUseCase,
    private val allSecureCardsUseCase: AllSecureCardsUseCase,
    private val cancelReservationUseCase: CancelReservationUseCase,
    private val betShopUseCase: BetShopUseCase,
    private val paysafeRepository: PaysafeRepository,
    private val paymentStatusRepository: PaymentTriggerRepository,
    private val paysafeCountriesUseCase: PaysafeCountriesUseCase,
    private val paysafeRowsUseCase: PaysafeRowsUseCase,
    private val sessionRepository: SessionRepository,
    private val checkPaymentStatusUseCase: CheckPaymentStatusUseCase,
    @MainDispatcher private val dispatcher: CoroutineDispatcher,
) : ViewModel() {

    var paymentMethodIds = ArrayList<String>()
    val depositStatus = MutableLiveData<Resource<PaymentResultUI>>()
    val paymentActionResult = MutableLiveData<Resource<PaymentResultUI>>()
    val cancelReservation = MutableLiveData<Resource<CancelReservationUI>>()
    val allSecureCards = MutableLiveData<Resource<List<AllSecureCardUI>>>()
    val allSecureCardsTrigger = MutableLiveData<Resource<List<AllSecureCardUI>>>()
    val allSecureRequest = MutableLiveData<Resource<Unit>>()
    val allSecureRefresh = MutableLiveData<Resource<Unit>>()
    /**
     * These four are var, so assigning a new MutableLiveData leaves existing observers attached to
     * the old instance, and they get no further updates.
     */
    var paysafeRows = MutableLiveData<Resource<List<PaysafeRowUI>>>()
    var paymentMethodValidation = MutableLiveData<Resource<String>>()
    var amountValidation = MutableLiveData<Resource<Unit>>()
    var paysafeCountries = MutableLiveData<Resource<List<PaysafeAllowedCountriesUI>>>()

    private val paymentTriggerId = MutableLiveData<String>()
    /**
     * switchMap calls the PaymentTriggerMapper built with 0 each time a new id arrives and drops
     * the LiveData made for the previous id. Nothing is computed until paymentTriggerResult has an
     * active observer.
     */
    val paymentTriggerResult: LiveData<Resource<PaymentMethodUI>> =
        Transformations.switchMap(paymentTriggerId, PaymentTriggerMapper(this, 0))

    private val paymentStatusTrigger = MutableLiveData<Unit>()
    /**
     * This uses the same mapper class as withdrawMethods, told apart only by the second argument:
     * 0 here, 1 there.
     */
    val paymentStatusResult: LiveData<Resource<PaymentStatusUI>> =
        Transformations.switchMap(paymentStatusTrigger, PaymentWithdrawMapper(this, 0))

    /**
     * This trigger is public. Each Unit posted, even though the value never changes, re-runs
     * PaymentCountMapper and replaces the source behind paymentCounts.
     */
    val paymentCountTrigger = MutableLiveData<Unit>()
    val paymentCounts: LiveData<Resource<List<PaymentCountUI>>> =
        Transformations.switchMap(paymentCountTrigger, PaymentCountMapper(this))

    val depositMethodsTrigger = MutableLiveData<Unit>()
    /**
     * Each Unit posted to depositMethodsTrigger reloads the list through PaymentTriggerMapper with
     * 1, the class that paymentTriggerResult uses with 0.
     */
    val depositMethods: LiveData<Resource<List<PaymentMethodUI>>> =
        Transformations.switchMap(depositMethodsTrigger, PaymentTriggerMapper(this, 1))

    val withdrawMethodsTrigger = MutableLiveData<Unit>()
    val withdrawMethods: LiveData<Resource<List<PaymentMethodUI>>> =
        Transformations.switchMap(withdrawMethodsTrigger, PaymentWithdrawMapper(this, 1))

    /**
     * The use case runs on Dispatchers.IO with Unit as input, and its return value is not posted
     * to any LiveData in this method.
     */
    fun checkPaymentStatus() {
        viewModelScope.launch(Dispatchers.IO) {
            checkPaymentStatusUseCase(Unit)
        }
    }

    /**
     * This follows the same pattern as checkPaymentStatus but calls the repository directly
     * instead of a use case.
     */
    fun fetchPaymentMethods() {
        viewModelScope.launch(Dispatchers.IO) {
            paymentMethodsRepository.fetchPaymentMethods()
        }
    }

    fun postPaymentTriggerId(id: String?) {
        // postValue works from any thread. If several ids are posted before the main thread runs,
        // only the last reaches switchMap, and a null id is passed on unchanged.
        paymentTriggerId.postValue(id)
    }

    fun fetchPaymentCount() {
        paymentCountTrigger.postValue(Unit)
    }

    fun paymentDeposit(
        amount: Double,
        params: ArrayList<InputParameters>?,
        paymentMethodId: String,
        allSecure: AllSecureValue?
    ) {
        // This is posted before the coroutine is launched, so the SuccessResource with null data
        // and true is queued on depositStatus ahead of the use case outcome.
        depositStatus.postValue(Resource(SuccessResource(null, true)))
        viewModelScope.launch(dispatcher) {
            val res = postPaymentUseCase(
                PostPaymentValue(
                    paymentMethodId = paymentMethodId,
                    amount = amount,
                    inputParams = params,
                    allSecure = allSecure
                )
            )
            // postResult takes the use case outcome and the LiveData to publish it on. The deposit
            // and both validations end this way, each with its own target.
            res.postResult(depositStatus)
        }
    }

    fun validatePaymentAmount(id: String?, amount: Double, isDeposit: Boolean) {
        viewModelScope.launch(dispatcher) {
            val res = validatePaymentAmountUseCase(
                ValidatePaymentAmountValue(
                    paymentMethodId = id,
                    amount = amount,
                    isDeposit = isDeposit
                )
            )
            // amountValidation carries Resource<Unit>, so observers read only the outcome state,
            // with no value.
            res.postResult(amountValidation)
        }
    }

    fun validatePaymentMethod(id: String?, inputParam: InputParameters, betShopUI: BetShopUI?) {
        viewModelScope.launch(dispatcher) {
            val res = validatePaymentMethodUseCase(
                ValidatePaymentMethodValue(
                    paymentMethodId = id,
                    inputParams = inputParam,
                    betShopUI = betShopUI
                )
            )
            // The outcome lands in paymentMethodValidation as Resource<String>. A null id or
            // betShopUI is forwarded inside ValidatePaymentMethodValue without a check.
            res.postResult(paymentMethodValidation)
        }
    }
}
