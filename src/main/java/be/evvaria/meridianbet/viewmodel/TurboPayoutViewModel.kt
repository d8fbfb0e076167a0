/*
 * Holds a payout use case, a ticket use case and two Resource-wrapped MutableLiveData holders, one
 * for a ticket and one for payout details, each starting with no value.
 */
package be.evvaria.meridianbet.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import be.evvaria.meridianbet.core.modelui.PayoutDetailsUI
import be.evvaria.meridianbet.core.modelui.TicketUI

import resource.Resource

import u9.PayoutUseCase
import u9.TicketUseCase

class TurboPayoutViewModel(
    val payoutUseCase: PayoutUseCase,
    val ticketUseCase: TicketUseCase
) : ViewModel() {

    val ticketLiveData: MutableLiveData<Resource<TicketUI>> = MutableLiveData()
    val payoutDetailsLiveData: MutableLiveData<Resource<PayoutDetailsUI>> = MutableLiveData()

}
