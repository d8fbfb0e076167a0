/*
 * Loads startup configuration for the splash screen. If the build flavor name contains "casino",
 * loadData fetches the casino config; otherwise it fetches the regular config. Either fetch runs
 * on the IO dispatcher and its result goes to the matching LiveData. tryIn5Sec repeats the same
 * choice after a five-second pause.
 */
package be.evvaria.meridianbet.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import be.evvaria.meridianbet.common.util.BuildConfigUtil

import repository.CasinoConfigRepository
import repository.ConfigRepository

import resource.Resource

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import md.postResource

class SplashViewModel(private val configRepository: ConfigRepository, private val casinoConfigRepository: CasinoConfigRepository) : ViewModel() {

    val configData = MutableLiveData<Resource<Unit>>()
    val casinoConfigData = MutableLiveData<Resource<Unit>>()

    fun loadData() {
        // This is a substring match, and each call fills only one of the two holders.
        if (BuildConfigUtil.FLAVOR.contains("casino")) {
            viewModelScope.launch(Dispatchers.IO) {
                casinoConfigRepository.fetchCasinoConfig().postResource(casinoConfigData)
            }
        } else {
            viewModelScope.launch(Dispatchers.IO) {
                configRepository.fetchConfig().postResource(configData)
            }
        }
    }

    /**
     * Each call starts its own delayed load. viewModelScope cancels any that are still pending
     * when the model is cleared.
     */
    fun tryIn5Sec() {
        viewModelScope.launch(Dispatchers.IO) {
            delay(5_000)
            loadData()
        }
    }
}
