/*
 * Holds the report screen's state: a filter and three Resource-wrapped LiveData holders for
 * tickets, account transfers and casino transfers. No code in this class writes to the holders.
 */
package be.evvaria.meridianbet.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import be.evvaria.meridianbet.core.modelui.AccountTransferUI
import be.evvaria.meridianbet.core.modelui.CasinoTransferUI
import be.evvaria.meridianbet.core.modelui.ReportFilter
import be.evvaria.meridianbet.core.modelui.TicketUI

import resource.Resource

import m9.ReportMapper
import m9.ReportRepository

import t9.TransferRepository

class ReportViewModel(private val transferRepository: TransferRepository, private val reportRepository: ReportRepository, private val reportMapper: ReportMapper) : ViewModel() {

    /**
     * Starts with ReportFilter's default values. It is a public var, so callers can replace it.
     */
    var reportFilter = ReportFilter()
    var ticketsData = MutableLiveData<Resource<List<TicketUI>>>()
    var accountTransfersData = MutableLiveData<Resource<List<AccountTransferUI>>>()
    var casinoTransfersData = MutableLiveData<Resource<List<CasinoTransferUI>>>()
}
