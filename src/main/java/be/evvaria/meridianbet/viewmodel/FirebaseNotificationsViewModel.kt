/*
 * Turns each value written to forceLogoutLiveData into a call to forceInfoUseCase and exposes the
 * resulting flow as forceInfoDialogLiveData. switchMap drops the source of the previous call
 * whenever a new value arrives. Nothing is emitted until forceLogoutLiveData gets its first value.
 */
package be.evvaria.meridianbet.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import resource.Resource
import be.evvaria.meridianbet.core.modelui.ForceInfoDialogUI
import androidx.lifecycle.LiveData
import notification.ForceInfoUseCase
import notification.ForceLogoutUseCase

class FirebaseNotificationsViewModel(
    private val forceLogoutUseCase: ForceLogoutUseCase,
    private val forceInfoUseCase: ForceInfoUseCase
) : ViewModel() {

    val forceLogoutLiveData = MutableLiveData<Unit?>()
    val forceInfoDialogLiveData: LiveData<Resource<ForceInfoDialogUI?>> =
        Transformations.switchMap(forceLogoutLiveData) {
            forceInfoUseCase
                .execute(it)
                .asLiveData()
        }

}
