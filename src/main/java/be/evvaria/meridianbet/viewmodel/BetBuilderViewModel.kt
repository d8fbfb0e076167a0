/*
 * Holds bet builder state for the UI. betBuilder loads from GetBetBuilderUseCase each time a Unit
 * is posted to betBuilderTrigger, and reset clears the state on the IO dispatcher.
 */
package be.evvaria.meridianbet.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import be.evvaria.meridianbet.core.modelui.BetBuilderUI

import resource.Resource

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import betbuilder.BetBuilderRepository
import betbuilder.BetBuilderStore
import betbuilder.GetBetBuilderUseCase
import betbuilder.ResetBetBuilderUseCase

class BetBuilderViewModel(
    private val getBetBuilderUseCase: GetBetBuilderUseCase,
    private val getBetBuilderSelectionUseCase: GetBetBuilderUseCase,
    private val resetBetBuilderUseCase: ResetBetBuilderUseCase,
    private val betBuilderRepository: BetBuilderRepository,
    private val betBuilderStore: BetBuilderStore,
) : ViewModel() {
    val betBuilderTrigger = MutableLiveData<Unit>()
    val betBuilder: LiveData<Resource<BetBuilderUI>> = Transformations.switchMap(betBuilderTrigger) {
        getBetBuilderUseCase.execute()
    }

    /**
     * Exposes no result and does not post to betBuilderTrigger, so whether betBuilder shows the
     * reset depends on the LiveData that execute returned.
     */
    fun reset() {
        viewModelScope.launch(Dispatchers.IO) {
            resetBetBuilderUseCase.execute()
        }
    }
}
