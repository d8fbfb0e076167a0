/*
 * Exposes settings and profile-dialog fields as LiveData that load only once their trigger gets a
 * value, and saves two user preferences on the IO dispatcher. Each save writes straight into
 * SharedPreferences reached through an injected use case, then posts a SuccessResource to its own
 * result LiveData. settingsData starts loading through refreshSettings, while dialogFields needs
 * dialogTrigger set directly.
 */
package be.evvaria.meridianbet.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import be.evvaria.meridianbet.core.modelui.ProfileDialogFieldUI
import be.evvaria.meridianbet.core.modelui.SettingsData
import be.evvaria.meridianbet.core.usecase.model.UpdateDirectPlayEnableValue
import be.evvaria.meridianbet.core.usecase.model.UpdateSelectedOddsTypeValue
import dialog.ProfileDialogUseCase
import holder.SelectedOddsHolder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import odds.SelectedOddsUseCase
import preferences.AppPreferences
import profile.ProfileRepository
import resource.Resource
import resource.SuccessResource
import settings.DirectPlayUseCase
import settings.GetSettingsUseCase
import util.postResource

class ProfileDialogViewModel(
    val settingsRepository: GetSettingsUseCase,
    val oddsPreferences: SelectedOddsUseCase,
    val profileRepository: ProfileRepository,
    val directPlayUseCase: DirectPlayUseCase,
    val dialogUseCase: ProfileDialogUseCase
) : ViewModel() {

    val settingsTrigger = MutableLiveData<Unit>()
    /**
     * switchMap calls execute again for every value posted to settingsTrigger and drops the
     * previous source, so nothing loads until a trigger value arrives.
     */
    val settingsData: LiveData<Resource<SettingsData>> = Transformations.switchMap(settingsTrigger) {
        settingsRepository.execute()
    }

    val dialogTrigger = MutableLiveData<Unit>()
    /**
     * Same pattern as settingsData: each dialogTrigger value swaps in a fresh result of
     * dialogUseCase.execute.
     */
    val dialogFields: LiveData<Resource<List<ProfileDialogFieldUI>>> = Transformations.switchMap(dialogTrigger) {
        dialogUseCase.execute()
    }

    var directPlayResult = MutableLiveData<Resource<Unit>>()
    var oddsResult = MutableLiveData<Resource<Unit>>()


    fun updateDirectPlayEnabled(isEnabled: Boolean) {
        viewModelScope.launch(Dispatchers.IO) {
            // The target live data is taken before the preference is written
            val resultData = directPlayResult
            val value = UpdateDirectPlayEnableValue(isEnabled)
            // apply() updates the in-memory preferences at once and writes to disk in the
            // background, so the success post below does not wait for the disk write.
            directPlayUseCase.preferences.sharedPreferences.edit()
                .putBoolean("ENABLE_DIRECT_PLAYING", value.enabled).apply()
            postResource(SuccessResource(Unit), resultData)
        }
    }

    fun updateSelectedOdds(odds: String) {
        viewModelScope.launch(Dispatchers.IO) {
            // The target live data is taken before the preference is written
            val resultData = oddsResult
            val value = UpdateSelectedOddsTypeValue(odds)
            (oddsPreferences.preferencesStorage as AppPreferences).sharedPreferences.edit()
                .putString("SELECTED_ODDS_TYPE", value.selectedOddsType).apply()
            // The cast above throws ClassCastException when preferencesStorage is not an
            // AppPreferences, and then neither the holder nor oddsResult is updated. Otherwise the
            // holder is set after the save, so readers of SelectedOddsHolder see the new type
            // without reading preferences.
            SelectedOddsHolder.selectedOdds = value.selectedOddsType
            postResource(SuccessResource(Unit), resultData)
        }
    }

    fun refreshSettings() {
        // postValue makes this callable from any thread. Several calls before the main thread runs
        // collapse into one trigger value.
        settingsTrigger.postValue(Unit)
    }
}
