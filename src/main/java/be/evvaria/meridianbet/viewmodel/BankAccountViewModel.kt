/*
 * Exposes bank-account actions and data to the UI. Each action launches a coroutine in
 * viewModelScope on the IO dispatcher and runs one use case. It hands the returned Resource to a
 * LiveData field through the livedata map extension, so callers observe that field instead of
 * reading a return value. The bet-account and bank-configuration streams run their source's
 * execute only after a Unit is posted to the matching trigger, and again on each later post.
 */
package be.evvaria.meridianbet.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import be.evvaria.meridianbet.core.modelui.BankAccountUI
import be.evvaria.meridianbet.core.modelui.event.BankConfigurationUI
import be.evvaria.meridianbet.core.usecase.model.CreateBankAccountValue

import domain.CheckBankAccountPossibilityUseCase
import domain.CreateBankAccountUseCase
import domain.FetchAndSaveBankAccountsUseCase
import domain.GetBankAccountUseCase
import domain.UpdateBankAccountUseCase
import repository.AppSessionRepository
import repository.ConfigRepository

import resource.Resource

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import livedata.map

class BankAccountViewModel(
    private val createBankAccountUseCase: CreateBankAccountUseCase,
    private val updateBankAccountUseCase: UpdateBankAccountUseCase,
    private val getBankAccountUseCase: GetBankAccountUseCase,
    private val fetchAndSaveBankAccountsUseCase: FetchAndSaveBankAccountsUseCase,
    private val checkBankAccountPossibilityUseCase: CheckBankAccountPossibilityUseCase,
    private val getBankConfigurationUseCase: AppSessionRepository,
    private val getBetAccountUseCase: ConfigRepository,
) : ViewModel() {

    var createBankAccountResult = MutableLiveData<Resource<Unit>>()
    var updateBankAccountResult = MutableLiveData<Resource<Unit>>()
    var bankAccountPossibilityResult = MutableLiveData<Resource<Unit>>()

    var bankAccountPossible = MutableLiveData<Resource<Boolean>>()
    /**
     * Despite the field name, this calls ConfigRepository.execute. switchMap drops the previous
     * source LiveData whenever a new one is returned.
     */
    val betAccountTrigger = MutableLiveData<Unit>()
    val betAccount: LiveData<Resource<List<BankAccountUI>>> =
        Transformations.switchMap(betAccountTrigger) { getBetAccountUseCase.execute() }
    /**
     * Backed by AppSessionRepository.execute; nothing is emitted until the trigger first receives
     * a value.
     */
    val bankConfigurationTrigger = MutableLiveData<Unit>()
    val bankConfiguration: LiveData<Resource<BankConfigurationUI>> =
        Transformations.switchMap(bankConfigurationTrigger) { getBankConfigurationUseCase.execute() }

    fun checkIfPossibleToCreateBankAccount() {
        viewModelScope.launch(Dispatchers.IO) {
            checkBankAccountPossibilityUseCase.execute().map(bankAccountPossible)
        }
    }

    fun createBankAccount(value: CreateBankAccountValue) {
        viewModelScope.launch(Dispatchers.IO) {
            createBankAccountUseCase.execute(value).map(createBankAccountResult)
        }
    }

    /**
     * The fetch result is not passed to any LiveData, so this call gives callers no completion or
     * error signal.
     */
    fun fetchAndSaveBankAccounts() {
        viewModelScope.launch(Dispatchers.IO) {
            fetchAndSaveBankAccountsUseCase.execute()
        }
    }

    /**
     * Takes the same value type as createBankAccount; its outcome goes to updateBankAccountResult.
     */
    fun updateBankAccount(value: CreateBankAccountValue) {
        viewModelScope.launch(Dispatchers.IO) {
            updateBankAccountUseCase.execute(value).map(updateBankAccountResult)
        }
    }
}
