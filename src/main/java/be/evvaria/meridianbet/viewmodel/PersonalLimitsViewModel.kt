/*
 * Holds the UI state for personal limits: three LiveData made with switchMap from private Unit
 * triggers, plus a set of mutable selections that screens write directly. isLimitTypeChanged
 * compares the chosen limit type with the default the use case reports.
 * buildSetAvailabilityRequest reads periodType, the start and end times and two flags to produce a
 * daily availability request. Callers must set periodType through setPeriodType, and fill in the
 * times and flags, before building that request.
 */
package be.evvaria.meridianbet.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.room.k0_2
import be.evvaria.meridianbet.core.api.dto.response.limit.SetAvailabilityDailyLimitPeriodRequest
import be.evvaria.meridianbet.core.api.dto.response.limit.SetAvailabilityPeriodRequest
import be.evvaria.meridianbet.core.modelui.ChooseTimeUI
import be.evvaria.meridianbet.core.modelui.limit.ExclusionLimitDisplayUI
import be.evvaria.meridianbet.core.modelui.limit.LimitAvailabilityPeriodDataUI
import be.evvaria.meridianbet.core.modelui.limit.LimitAvailabilityPeriodUI
import be.evvaria.meridianbet.core.modelui.limit.LimitTransactionUI
import be.evvaria.meridianbet.core.modelui.limit.SetLimitItemUI
import c8.AllSecureCardsUseCase
import c8.LimitExclusionUseCase
import ia.LimitTimeUtils
import repository.AppSessionRepository
import resource.Resource
import md.AvailabilityPeriodMapper
import md.PaymentCountMapper
import t8.AvailabilityUseCase
import t8.ExclusionLimitDisplayUseCase
import t8.ExclusionLimitUseCase
import t8.LimitAvailabilityUseCase
import t8.LimitItemsUseCase
import t8.LimitPeriodDataUseCase
import t8.LimitPeriodUseCase
import t8.LimitSettingsUseCase
import t8.LimitTransactionUseCase
import t8.LimitTransactionsRepository
import t8.SetAvailabilityUseCase
import u8.LimitPeriodRepository
import u8.LimitRepository
import u8.LimitUpdateUseCase

class PersonalLimitsViewModel(
    val limitsUseCase: AllSecureCardsUseCase,
    val setAvailabilityUseCase: SetAvailabilityUseCase,
    val exclusionLimitUseCase: ExclusionLimitDisplayUseCase,
    val limitExclusionUseCase: LimitExclusionUseCase,
    val availabilityUseCase: AvailabilityUseCase,
    val limitPeriodUseCase: LimitPeriodUseCase,
    val limitItemsUseCase: LimitItemsUseCase,
    val exclusionDisplayUseCase: LimitPeriodDataUseCase,
    val setLimitUseCase: ExclusionLimitUseCase,
    val limitSettingsUseCase: LimitSettingsUseCase,
    val limitsRepository: LimitTransactionsRepository,
    val limitTransactionUseCase: LimitTransactionUseCase,
    val availabilityPeriodUseCase: LimitAvailabilityUseCase,
    val limitUpdateUseCase: LimitUpdateUseCase,
    val sessionRepository: AppSessionRepository,
    val limitRepository: LimitRepository,
    val limitPeriodRepository: LimitPeriodRepository
) : ViewModel() {

    private val _getLimits = MutableLiveData<Unit>()
    /**
     * Each Unit posted to the private _getLimits re-runs PaymentCountMapper with this view model
     * and replaces the source behind limitTransactions.
     */
    val limitTransactions: LiveData<Resource<List<LimitTransactionUI>>> =
        Transformations.switchMap(_getLimits, PaymentCountMapper(this))

    private val exclusionTrigger = MutableLiveData<Unit>()
    val exclusionDisplay: LiveData<Resource<ExclusionLimitDisplayUI>> =
        Transformations.switchMap(exclusionTrigger, k0_2(this))

    private val availabilityTrigger = MutableLiveData<Unit>()
    val availabilityPeriods: LiveData<Resource<List<LimitAvailabilityPeriodUI>>> =
        Transformations.switchMap(availabilityTrigger, AvailabilityPeriodMapper(this))

    /**
     * clearSelectedPeriod resets this and selectedLimitId together.
     */
    var selectedPeriod: String? = null
    var limitTypeValue: String? = null

    val setLimitTrigger = MutableLiveData<Resource<Unit>>()
    val setLimitResult = MutableLiveData<Resource<Unit>>()
    val setLimitItems = MutableLiveData<Resource<List<SetLimitItemUI>>>()
    val limitItemsTrigger = MutableLiveData<Resource<Unit>>()
    val limitPeriodTrigger = MutableLiveData<Resource<Unit>>()

    val limitTypeResult = MutableLiveData<Resource<String>>()
    val limitSaveTrigger = MutableLiveData<Resource<Unit>>()
    val limitResetTrigger = MutableLiveData<Resource<Unit>>()
    val limitFlagResult = MutableLiveData<Resource<Boolean>>()

    fun isLimitTypeChanged(): Boolean {
        // With no type chosen the answer is false, and if the use case has no default,
        // "UNLIMITED_ACCESS" is used. For example, choosing "UNLIMITED_ACCESS" with a null default
        // gives false.
        val selected = limitTypeValue ?: return false
        val defaultValue = availabilityPeriodUseCase.getDefaultLimitType()
            ?: "UNLIMITED_ACCESS"
        return selected != defaultValue
    }


    var selectedLimitId: String? = null

    /**
     * The setter is private, so setPeriodType is the only way to change the value from outside.
     * The default takes the else branch in buildSetAvailabilityRequest.
     */
    var periodType: String = "ACTIVE_THROUGHOUT_THE_DAY"
        private set
    /**
     * The starting window is built from 0 and 24, and buildSetAvailabilityRequest reads the id of
     * each ChooseTimeUI.
     */
    var startTime: ChooseTimeUI = LimitTimeUtils.createChooseTime(0)
    var endTime: ChooseTimeUI = LimitTimeUtils.createChooseTime(24)
    var periodData: LimitAvailabilityPeriodDataUI? = null

    var isInactive: Boolean = false
    var isActiveOnSpecificTime: Boolean = false

    /**
     * The request bundles limitId with one daily block, whose active flag and times depend on
     * periodType.
     */
    fun buildSetAvailabilityRequest(limitId: String?): SetAvailabilityPeriodRequest {
        // Only the two named types consult a flag. Any other value, including the default, gives
        // active = true whatever isInactive or isActiveOnSpecificTime hold.
        val isActive = when (periodType) {
            "INACTIVE_THROUGHOUT_THE_DAY" -> isInactive
            "ACTIVE_ON_SPECIFIC_TIME_FRAME" -> isActiveOnSpecificTime
            else -> true
        }

        // Hour part of the time id converted to minutes; 0 when it cannot be parsed
        val startTime =
            if (periodType == "ACTIVE_ON_SPECIFIC_TIME_FRAME") {
                try {
                    // The local startTime shadows the property, hence this.startTime. Only the
                    // part before the first dot counts, so an id of "8.30" gives 8 × 60 = 480, not
                    // 510.
                    val hourStr = this.startTime.id.split(".")[0]
                    val hour = hourStr.toIntOrNull() ?: 0

                    hour * 60L
                } catch (e: Exception) {
                    0L
                }
            } else {
                // Outside the specific time frame, both times are sent as null.
                null
            }

        val endTime =
            if (periodType == "ACTIVE_ON_SPECIFIC_TIME_FRAME") {
                try {
                    // An end id of "24" gives 24 × 60 = 1440. A text id such as "noon" fails
                    // toIntOrNull and gives 0.
                    val timeStr = this.endTime.id
                    val hourStr = timeStr.split(".")[0]
                    val hour = hourStr.toIntOrNull() ?: 0
                    hour * 60L
                } catch (e: Exception) {
                    0L
                }
            } else {
                null
            }

        return SetAvailabilityPeriodRequest(
            limitId = limitId,
            daily = SetAvailabilityDailyLimitPeriodRequest(
                active = isActive,
                type = periodType,
                startTime = startTime,
                endTime = endTime
            )
        )
    }


    /**
     * periodType, the start and end times, periodData and both flags are left untouched.
     */
    fun clearSelectedPeriod() {
        selectedPeriod = null
        selectedLimitId = null
    }

    /**
     * Any string is accepted. Values other than the two matched in buildSetAvailabilityRequest
     * give active = true and null times.
     */
    fun setPeriodType(value: String) {
        periodType = value
    }
}
