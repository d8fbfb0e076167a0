/*
 * Exposes the virtual games list: every post to gamesTrigger makes virtualGamesLiveData call
 * getVirtualGames again, emitting a null-payload Resource with a true flag first.
 */
package be.evvaria.meridianbet.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData

import be.evvaria.meridianbet.core.modelui.VirtualGamesUI

import ha.GamesUseCase

import k8.PaymentCountUseCase

import resource.Resource
import resource.SuccessResource

import kotlinx.coroutines.flow.flow

class VirtualGamesViewModel(
    val gamesUseCase: GamesUseCase,
    val gamesRepository: PaymentCountUseCase,
) : ViewModel() {

    val gamesTrigger = MutableLiveData<Unit>()

    /**
     * switchMap drops the previous flow when the trigger fires again, so only the newest request's
     * results reach observers.
     */
    val virtualGamesLiveData: LiveData<Resource<List<VirtualGamesUI>>> = Transformations.switchMap(gamesTrigger) {
        flow {
            emit(Resource(SuccessResource(null, true)))
            emit(gamesUseCase.getVirtualGames())
        }.asLiveData()
    }

}
