/*
 * Exposes casino promotion progress to observers through LiveData. fetchProgress and
 * fetchProgressList each post a Unit trigger, and the matching switchMap runs its use case in a
 * new liveData block and emits the Resource it returns. Marking a report as expanded is a separate
 * coroutine on the IO dispatcher whose result is not kept.
 */
package be.evvaria.meridianbet.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope
import be.evvaria.meridianbet.core.modelui.CasinoPromotionProgressUI
import be.evvaria.meridianbet.core.usecase.model.SetCasinoPromotionProgressReportToExpandValue
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import progress.ProgressUseCase
import progress.PromotionUseCase
import promotion.PromotionIdSource
import promotion.ReportUseCase
import promotion.SetReportToExpandUseCase
import resource.Resource

class CasinoPromotionViewModel(
    private val promotionUseCase: PromotionUseCase,
    private val progressUseCase: ProgressUseCase,
    private val reportUseCase: ReportUseCase,
    private val expandUseCase: ProgressUseCase,
    private val setReportToExpandUseCase: SetReportToExpandUseCase,
    private val promotionIdSource: PromotionIdSource
) : ViewModel() {

    /**
     * A trigger with no payload; each posted Unit gives progressResult a new liveData block, so
     * posting the same value again still fetches again.
     */
    private val progressIdSource = MutableLiveData<Unit>()
    private val progressListIdSource = MutableLiveData<Unit>()
    private val progressStatusUiSource: MutableLiveData<Resource<Unit?>> = MutableLiveData()

    /**
     * Nothing is fetched until this LiveData has an active observer and a trigger has been posted;
     * a newer trigger drops the block started by the previous one.
     */
    val progressResult: LiveData<Resource<CasinoPromotionProgressUI>> = Transformations.switchMap(progressIdSource) {
        liveData { emit(promotionUseCase()) }
    }
    val progressListResult: LiveData<Resource<List<CasinoPromotionProgressUI>>> = Transformations.switchMap(progressListIdSource) {
        liveData { emit(progressUseCase()) }
    }

    /**
     * postValue may be called from any thread; posts made before the main thread delivers them
     * merge into one, so two quick calls can give a single fetch.
     */
    fun fetchProgress() {
        progressIdSource.postValue(Unit)
    }

    fun fetchProgressList() {
        progressListIdSource.postValue(Unit)
    }

    /**
     * Marks the progress report of the given player promotion as expanded.
     */
    fun setProgressReportToExpand(playerPromotionId: String) {
        // Runs in viewModelScope, so it is cancelled when the view model is cleared; the use case
        // result is ignored and nothing signals completion.
        viewModelScope.launch(Dispatchers.IO) {
            setReportToExpandUseCase(SetCasinoPromotionProgressReportToExpandValue(playerPromotionId))
        }
    }

}
