/*
 * Supplies casino banners to the UI. Each GetCasinoBannersValue posted to casinoBannersTrigger is
 * passed as input to AppSessionRepository.execute, and casinoBanners switches to the LiveData that
 * call returns. Nothing loads until a first value is posted.
 */
package be.evvaria.meridianbet.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel

import be.evvaria.meridianbet.core.modelui.CasinoBannerUI
import be.evvaria.meridianbet.core.usecase.model.GetCasinoBannersValue

import repository.AppSessionRepository

import resource.Resource

class CasinoBannerViewModel(
    private val getCasinoBannersUseCase: AppSessionRepository
) : ViewModel() {
    val casinoBannersTrigger = MutableLiveData<GetCasinoBannersValue>()
    val casinoBanners: LiveData<Resource<List<CasinoBannerUI>>> = Transformations.switchMap(casinoBannersTrigger) {
        getCasinoBannersUseCase.execute(input = it)
    }
}
