/*
 * Starts registration and account lookups through injected use cases. Each public method launches
 * one coroutine on Dispatchers.IO inside viewModelScope and passes the use case result to mapTo
 * with a LiveData field that the screen observes. No state is kept between calls other than those
 * LiveData fields. Calls are independent and can overlap, because each one launches its own
 * coroutine. getYettelUserData and startCyteto share one target field, and every other method has
 * a field of its own.
 */
package be.evvaria.meridianbet.viewmodel

import android.app.Activity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import be.evvaria.meridianbet.core.modelui.FastRegisterCheckUI
import be.evvaria.meridianbet.core.modelui.FastRegistrationUserUI
import be.evvaria.meridianbet.core.usecase.model.CheckFastRegisterValue
import be.evvaria.meridianbet.core.usecase.model.GetAccountExternallyValue
import be.evvaria.meridianbet.core.usecase.model.StartCytetoValue
import be.evvaria.meridianbet.core.usecase.model.StartYettelRegistrationValue
import resource.Resource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import fastregister.CheckFastRegisterUseCase
import fastregister.GetAccountExternallyUseCase
import fastregister.RegisterExternallyUseCase
import fastregister.VerifyExternallyUseCase
import cyteto.CytetoUseCase
import mapper.mapTo
import registration.RegistrationUseCase
import registration.StartYettelRegistrationUseCase

class FastRegisterViewModel(
    private val cytetoUseCase: CytetoUseCase,
    private val checkFastRegisterUseCase: CheckFastRegisterUseCase,
    private val registerExternallyUseCase: RegisterExternallyUseCase,
    private val verifyExternallyUseCase: VerifyExternallyUseCase,
    private val registrationUseCase: RegistrationUseCase,
    private val getAccountExternallyUseCase: GetAccountExternallyUseCase,
    private val startYettelRegistrationUseCase: StartYettelRegistrationUseCase
) : ViewModel() {

    /**
     * Written by both getYettelUserData and startCyteto. An observer here gets results from
     * either flow and cannot tell which one produced a value.
     */
    var yettelUserLiveData: MutableLiveData<Resource<FastRegistrationUserUI?>> = MutableLiveData()
    /**
     * Target of checkVisibilityFastRegister. The list inside the Resource is nullable, so
     * observers must handle a null value.
     */
    var fastRegisterChecksLiveData: MutableLiveData<Resource<List<FastRegisterCheckUI>?>> =
        MutableLiveData()
    /**
     * Target of registerExternally. Results carry no providerId, so if calls for different
     * providers overlap, observers cannot tell which result belongs to which call.
     */
    var registerExternallyLiveData: MutableLiveData<Resource<String?>> = MutableLiveData()
    /**
     * Target of verifyExternally. Like registerExternallyLiveData, it is keyed only by the order
     * in which results arrive.
     */
    var verifyExternallyLiveData: MutableLiveData<Resource<String?>> = MutableLiveData()
    /**
     * Target of getAccountExternally. The value does not record which email or providerId produced
     * it.
     */
    var accountExternallyLiveData: MutableLiveData<Resource<FastRegistrationUserUI?>> =
        MutableLiveData()
    var registrationStatusLiveData: MutableLiveData<Resource<String?>> = MutableLiveData()

    fun checkVisibilityFastRegister(activity: Activity) {
        // Dispatchers.IO keeps the use case call off the main thread. viewModelScope cancels the
        // coroutine when the ViewModel is cleared.
        viewModelScope.launch(Dispatchers.IO){
            // The check value is only constructed; the use case takes no input.
            CheckFastRegisterValue(activity)
            checkFastRegisterUseCase.execute().mapTo(
                fastRegisterChecksLiveData)
        }
    }

    fun getAccountExternally(email: String, providerId: String){
        viewModelScope.launch(Dispatchers.IO){
            // Email and providerId are wrapped together in GetAccountExternallyValue before the
            // call.
            getAccountExternallyUseCase.execute(GetAccountExternallyValue(email, providerId))
                .mapTo(accountExternallyLiveData)
        }
    }
    fun getYettelUserData(token: String){
        viewModelScope.launch(Dispatchers.IO) {
            // The token is wrapped in StartYettelRegistrationValue, which is the only input this
            // flow takes.
            startYettelRegistrationUseCase.execute(StartYettelRegistrationValue(token)).mapTo(yettelUserLiveData)
        }
    }
    fun registerExternally(providerId: String) {
        viewModelScope.launch(Dispatchers.IO) {
            // The providerId string is passed to the use case as it is, with no value object
            // around it.
            registerExternallyUseCase.execute(providerId).mapTo(registerExternallyLiveData)
        }
    }
    /**
     * The Activity goes into StartCytetoValue along with the phone number. The result lands
     * in yettelUserLiveData, not in a LiveData of its own.
     */
    fun startCyteto(activity: Activity, phoneNumber: String){
        viewModelScope.launch(Dispatchers.IO){
            cytetoUseCase.execute(StartCytetoValue(activity, phoneNumber))
                .mapTo(yettelUserLiveData)
        }
    }

    fun verifyExternally(providerId: String) {
        viewModelScope.launch(Dispatchers.IO) {
            verifyExternallyUseCase.execute(providerId).mapTo(verifyExternallyLiveData)
        }
    }
}
