/*
 * Holds the registration screen's state as LiveData that the views observe. createRegistration
 * sends the rows in two steps, first through registrationUseCase and then through
 * fallbackRegistrationUseCase. A first-step ErrorResult goes to registrationErrorData, and the
 * second step's result goes to registrationData. validateForm sends its validation result to
 * hideErrorData. registrationResult calls registrationSource again each time registrationTrigger
 * is set. Set externalAccountInfo before calling createRegistration, because both requests read
 * it.
 */
package be.evvaria.meridianbet.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope

import be.evvaria.meridianbet.common.di.annotation.MainDispatcher
import be.evvaria.meridianbet.core.api.dto.request.PostRegistrationRequest
import be.evvaria.meridianbet.core.modelui.HideErrorModelUI
import be.evvaria.meridianbet.core.modelui.RegisterConfigurationUI
import be.evvaria.meridianbet.core.modelui.RegistrationFilledRow
import be.evvaria.meridianbet.core.modelui.RegistrationResponseUI
import be.evvaria.meridianbet.core.room.model.ExternalAccountInfoModel
import be.evvaria.meridianbet.core.usecase.model.GetBirthdayAndGenderValue

import c8.AllSecureCardsUseCase

import k9.FallbackRegistrationSource
import k9.FallbackRegistrationUseCase
import k9.RegistrationUseCase

import resource.ErrorResult
import resource.Resource
import resource.SuccessResource

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import md.postResource

import t6.DelayHandler

/**
 * Every coroutine launched here runs on the dispatcher injected under the MainDispatcher
 * qualifier.
 */
class RegistrationViewModel(
    private val registrationSource: AllSecureCardsUseCase,
    private val registrationUseCase: RegistrationUseCase,
    private val fallbackRegistrationSource: FallbackRegistrationSource,
    private val fallbackRegistrationUseCase: FallbackRegistrationUseCase,
    @MainDispatcher private val dispatcher: CoroutineDispatcher,
    private val delayHandler: DelayHandler,
) : ViewModel() {

    /**
     * Holds the latest validation coroutine so the next validateForm call can join it before it
     * starts its own.
     */
    private var validationJob: Job? = null

    /**
     * Read each time a request is built, so a change made during createRegistration reaches only
     * requests built after it. A null is passed on unchanged.
     */
    var externalAccountInfo: ExternalAccountInfoModel? = null

    /**
     * registrationData gets the second step's result, success or error. registrationErrorData gets
     * only a first-step ErrorResult.
     */
    var registrationData = MutableLiveData<Resource<RegistrationResponseUI>>()
    var registrationErrorData = MutableLiveData<Resource<RegistrationResponseUI>>()

    var hideErrorData = MutableLiveData<Resource<HideErrorModelUI>>()

    var errorMessage = MutableLiveData<Resource<String>>()

    var birthdayAndGenderData = MutableLiveData<Resource<GetBirthdayAndGenderValue>>()
    /**
     * Setting any value, even Unit again, makes switchMap start a fresh liveData block, so
     * registrationSource runs once per trigger.
     */
    val registrationTrigger = MutableLiveData<Unit>()
    val registrationResult: LiveData<Resource<RegisterConfigurationUI>> =
        Transformations.switchMap(registrationTrigger) {
            liveData {
                emit(Resource(registrationSource.execute()))
            }
        }

    /**
     * Both steps send the same rows and externalAccountInfo, but only the first sets
     * setRegistrationDate to true.
     */
    fun createRegistration(list: List<RegistrationFilledRow>) {
        viewModelScope.launch(dispatcher) {
            val resp = registrationUseCase.execute(
                PostRegistrationRequest(
                    rows = list,
                    setRegistrationDate = true,
                    externalAccountInfo = externalAccountInfo
                )
            )
            // A failed first step is reported without running the second one
            if (resp is ErrorResult) {
                resp.postResource(registrationErrorData)
                return@launch
            }

            // Runs only when the first result is not an ErrorResult.
            val responses = fallbackRegistrationUseCase
                .execute(
                    PostRegistrationRequest(
                        rows = list,
                        externalAccountInfo = externalAccountInfo
                    )
                )
            responses.postResource(registrationData)
        }
    }


    fun showError(errorMsg: String) {
        // Assigns value directly, so this must be called on the main thread. The message is
        // wrapped as a success result.
        errorMessage.value = Resource(SuccessResource(errorMsg))
    }

    fun validateForm(
        list: List<RegistrationFilledRow>,
        password: String,
        confirmPassword: String
    ) {
        viewModelScope.launch(dispatcher) {
            // Wait for the previous validation before starting a new one
            validationJob?.join()
            validationJob = null
            // Launched in viewModelScope rather than as a child of the outer coroutine. The outer
            // coroutine ends at once, and the next call joins this job.
            validationJob = viewModelScope.launch(dispatcher) {
                fallbackRegistrationSource.validate(list, password, confirmPassword).postResource(hideErrorData)
            }
        }

    }
}
