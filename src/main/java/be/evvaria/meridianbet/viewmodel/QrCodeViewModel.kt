/*
 * Keeps a QR code string. qrCodeData reloads from the session repository each time qrCodeTrigger
 * gets a value, and setQrCodeValue saves a new value on the IO dispatcher.
 */
package be.evvaria.meridianbet.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import qrcode.QrCodeUseCase
import repository.AppSessionRepository
import resource.Resource

class QrCodeViewModel(
    val qrCodeUseCase: QrCodeUseCase,
    val qrCodeRepository: AppSessionRepository
) : ViewModel() {

    val qrCodeTrigger = MutableLiveData<Unit>()
    val qrCodeData: LiveData<Resource<String>> = Transformations.switchMap(qrCodeTrigger) { qrCodeRepository.getQrCode() }

    fun setQrCodeValue(qrCodeValue: String?) {
        viewModelScope.launch(Dispatchers.IO) {
            // A null value is passed to save as is. Nothing here reports when the save finishes.
            qrCodeUseCase.save(qrCodeValue)
        }
    }

}
