/*
 * Shows a player's wallet: cash, bonus, sport, casino-promo and reserved balances, lifetime net
 * profit, and buttons for bonus info, withdrawal, releasing reserved funds and hiding the balance.
 * The layout is inflated and bound in onFinishInflate, and every other method reads binding, so
 * each needs that step to have run first. Button taps are forwarded as WalletInfoEvent values to
 * the callback given to setEvent. Callers push data in through updateBalances, setTotalBalance and
 * the visibility setters. The fields visibleTotalBalance, balanceHidden and netBalancesModelUI
 * carry state across calls, so a later update can redraw the text and the separator in step with
 * earlier ones.
 */
package be.evvaria.meridianbet.shared.ui.view.widget.payments

import translation.StringTranslator
import formatting.formatAmount
import formatting.formatCurrency
import androidx.constraintlayout.widget.Barrier
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.viewbinding.ViewBindings
import be.evvaria.meridianbet.common.R
import be.evvaria.meridianbet.common.util.BuildConfigUtil
import be.evvaria.meridianbet.core.modelui.AccountBalancesModelUI
import be.evvaria.meridianbet.core.modelui.LifetimeNetProfitUI
import be.evvaria.meridianbet.core.modelui.MyAccountUI
import databinding.WalletInfoBinding
import com.google.android.material.card.MaterialCardView
import extensions.setVisible
import extensions.setVisibleOrInvisible
import config.AppConfigHolder
import callbacks.EventCallback
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

class WalletInfoWidget2(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs, 0) {
    private var _binding: WalletInfoBinding? = null
    /**
     * Throws NullPointerException if read before onFinishInflate has assigned _binding, so no
     * update method may be called earlier.
     */
    private val binding get() = _binding!!
    /**
     * Receives every click event; it stays null until setEvent, and taps before then are dropped
     * by the safe calls.
     */
    private var event: EventCallback? = null
    /**
     * Called below with a string resource to produce each label's text.
     */
    val translator: EventCallback = StringTranslator(context, 5)
    /**
     * Kept so updateSeparatorVisibility can combine it with the release-funds group's visibility
     * whenever either of them changes.
     */
    private var visibleTotalBalance = false
    /**
     * Cached so updateBalances can redraw the lifetime net profit under a new hidden state; while
     * it is null, updateBalances leaves that text untouched.
     */
    var netBalancesModelUI: LifetimeNetProfitUI? = null
    /**
     * Null until the first updateBalances call; setTotalBalance treats null like false and shows
     * the amount.
     */
    var balanceHidden: Boolean? = null

    fun updateSeparatorVisibility() {
        // The separator shows when the total balance or the release-funds group is visible
        binding.viewSeparator2.setVisible(visibleTotalBalance || binding.groupReleaseFunds.visibility == VISIBLE)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Inflated without attaching and then added explicitly, so the layout's root becomes a
        // child of this widget.
        val view = LayoutInflater.from(context).inflate(2131559105, this, false)
        addView(view)

        // Finds a child view of the inflated layout, failing with its resource name when it is missing
        fun <T : View> required(id: Int): T = ViewBindings.findChildViewById<T>(view, id)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))

        _binding = run {
            // Views whose result is discarded are still looked up, so a missing one fails here
            // rather than later.
            required<Barrier>(2131361932)
            val bonusInfoButton = required<View>(2131362082)
            val withdrawButton = required<View>(2131362083)
            val releaseFundsButton = required<Button>(2131362085)
            required<MaterialCardView>(2131362127)
            val groupBonusMoney = required<Group>(2131362533)
            val groupCasinoBonus = required<Group>(2131362539)
            val groupBalanceAmounts = required<Group>(2131362591)
            val groupWithdrawalIdle = required<Group>(2131362594)
            val groupReleaseFunds = required<Group>(2131362595)
            val groupReservedMoney = required<Group>(2131362596)
            val groupHidden = required<Group>(2131362616)
            required<ImageView>(2131362831)
            val reloadIcon = required<ImageView>(2131362832)
            val balanceVisibilityEye = required<ImageView>(2131362860)
            required<ConstraintLayout>(2131362985)
            val groupBalanceHidden = required<ProgressBar>(2131363451)
            val groupWithdrawalPending = required<ProgressBar>(2131363466)
            val bonusMoneyLabel = required<TextView>(2131363931)
            val bonusBalanceText = required<TextView>(2131363932)
            val cashMoneyLabel = required<TextView>(2131363942)
            val balanceText = required<TextView>(2131363943)
            val casinoPromoBalanceText = required<TextView>(2131363946)
            val reservedMoneyLabel = required<TextView>(2131364217)
            val reservedBalanceText = required<TextView>(2131364218)
            val sportBalanceText = required<TextView>(2131364291)
            val totalBalanceTitle = required<TextView>(2131364355)
            val lifetimeNetProfitText = required<TextView>(2131364356)
            val casinoPromoLabel = required<TextView>(2131364406)
            val sportBonusLabel = required<TextView>(2131364416)
            val totalNetLayout = required<ConstraintLayout>(2131364454)
            val viewSeparator1 = required<View>(2131364705)
            val viewSeparator2 = required<View>(2131364706)
            val viewSeparator3 = required<View>(2131364715)
            // The cast fails with ClassCastException if the inflated root is not a
            // ConstraintLayout.
            WalletInfoBinding(
                view as ConstraintLayout, bonusInfoButton, withdrawButton, releaseFundsButton,
                groupBonusMoney, groupCasinoBonus, groupBalanceAmounts, groupWithdrawalIdle,
                groupReleaseFunds, groupReservedMoney, groupHidden, reloadIcon, balanceVisibilityEye,
                groupBalanceHidden, groupWithdrawalPending, bonusMoneyLabel, bonusBalanceText,
                cashMoneyLabel, balanceText, casinoPromoBalanceText, reservedMoneyLabel,
                reservedBalanceText, sportBalanceText, totalBalanceTitle, lifetimeNetProfitText,
                casinoPromoLabel, sportBonusLabel, totalNetLayout, viewSeparator1, viewSeparator2,
                viewSeparator3
            )
        }

        binding.apply {
            cashMoneyLabel.text = translator(R.string.cash_money)
            bonusMoneyLabel.text = translator(R.string.bonus_money)
            casinoPromoLabel.text = translator(R.string.casino_promotions_promo_account)
            sportBonusLabel.text = translator(R.string.sport_bonus_money)
            reservedMoneyLabel.text = translator(R.string.reserved_money)
            releaseFundsButton.text = translator(R.string.release_reserved_funds)
            totalBalanceTitle.text = translator(R.string.nb_total_balance_title)

            groupHidden.setVisible(false)

            bonusInfoButton.setOnClickListener {
                event?.invoke(WalletInfoEvent.ON_BONUS_PAGE_CLICK)
            }
            // The release-funds button reports ON_CANCEL_CLICKED, not a release-specific event.
            releaseFundsButton.setOnClickListener {
                event?.invoke(WalletInfoEvent.ON_CANCEL_CLICKED)
            }
            withdrawButton.setOnClickListener {
                event?.invoke(WalletInfoEvent.ON_WITHDRAWAL_CLICK)
            }

            balanceVisibilityEye.setOnClickListener {
                event?.invoke(WalletInfoEvent.ON_BALANCE_VISIBILITY_CLICK)
            }

            // Shown only when the initial configuration exists and its flag is true; a missing
            // configuration hides the eye.
            balanceVisibilityEye.setVisible(AppConfigHolder.initialConfiguration?.playerBalanceVisibilityEye ?: false)
        }
    }

    fun setEvent(event: EventCallback) {
        this.event = event
    }

    fun updateBalances(ui: AccountBalancesModelUI, isHidden: Boolean) {
        // Stored before rendering, so a later setTotalBalance masks or shows its text consistently
        // with these balances.
        this.balanceHidden = isHidden
        binding.apply {
            balanceText.text = ui.getDisplayBalance(isHidden)
            bonusBalanceText.text = ui.getDisplayBonusBalance(isHidden)
            sportBalanceText.text = ui.getDisplaySportBalance(isHidden)
            casinoPromoBalanceText.text = ui.getDisplayCasinoPromoBalance(isHidden)
            reservedBalanceText.text = ui.getDisplayReservedBalance(isHidden)

            // Skipped until setTotalBalance has supplied data; hidden balances use the same
            // six-asterisk mask that setTotalBalance uses.
            netBalancesModelUI?.let {
                val formattedText = if (isHidden) "******" else "${it.lifetimeNetProfit.formatAmount()} ${it.currency.formatCurrency()}"
                lifetimeNetProfitText.text = formattedText
            }

            // Update visibility groups based on balance amounts and config
            groupReleaseFunds.setVisible(ui.reservedMoneyAmount > 0 && AppConfigHolder.initialConfiguration?.enableCancelWithdrawal == true)
            // With reservedMoneyAmount 10 and enableCancelWithdrawal null, the reserved row shows
            // but the release group stays hidden; with 0, both are hidden.
            groupReservedMoney.setVisible(ui.reservedMoneyAmount > 0)

            // Always switches back to the amounts, replacing the groupBalanceHidden view that
            // showBalanceGroups(true) displays.
            showBalanceGroups(false)

            // Must follow the groupReleaseFunds update above, because the separator reads that
            // group's current visibility.
            updateSeparatorVisibility()

            // A hidden balance gets the eye-on icon and a visible one gets the eye-off icon.
            balanceVisibilityEye.setImageDrawable(
                context.getDrawable(
                    if (isHidden) R.drawable.ic_balance_visibility_eye_on
                    else R.drawable.ic_balance_visibility_eye_off
                )
            )
        }
    }

    fun updateBonusGroup(data: MyAccountUI) {
        // Shares groupBonusMoney with updateBonusVisibility, so whichever of the two runs last
        // decides its visibility.
        binding.groupBonusMoney.setVisible(data.isBonusAccountActive)
    }

    fun updateCasinoBonusGroup(data: MyAccountUI) {
        // Shown whenever a casino promotion id is present, whatever its value.
        binding.groupCasinoBonus.setVisible(data.activeCasinoPromotionId != null)
    }

    fun setTotalBalance(netBalancesModelUI: LifetimeNetProfitUI) {
        this.netBalancesModelUI = netBalancesModelUI
        // Masked only when balanceHidden is true; null, before any updateBalances call, shows the
        // formatted amount and currency.
        binding.lifetimeNetProfitText.text = if (balanceHidden == true) "******" else "${netBalancesModelUI.lifetimeNetProfit.formatAmount()} ${netBalancesModelUI.currency.formatCurrency()}"
        // The grey reload icon marks that enableFetch is false.
        binding.reloadIcon.setImageResource(if (netBalancesModelUI.enableFetch) R.drawable.reload_icon else R.drawable.reload_icon_grey)
    }

    fun setVisibleTotalBalance(value: Boolean) {
        visibleTotalBalance = value
        // The layout and the separator both follow the new value.
        binding.totalNetLayout.setVisible(visibleTotalBalance)
        updateSeparatorVisibility()
    }

    fun showBalanceGroups(show: Boolean) {
        binding.apply {
            // The amounts and groupBalanceHidden are always set to opposite states, driven by the
            // same flag.
            groupBalanceAmounts.setVisibleOrInvisible(!show)
            groupBalanceHidden.setVisibleOrInvisible(show)
        }
    }

    fun updateWithdrawalState(isPending: Boolean) {
        binding.apply {
            // The idle and pending views swap, and the withdraw button stays disabled for as long
            // as a withdrawal is pending.
            groupWithdrawalIdle.setVisibleOrInvisible(!isPending)
            groupWithdrawalPending.setVisibleOrInvisible(isPending)
            withdrawButton.isEnabled = !isPending
        }
    }

    fun enableReleaseFundsButton() {
        binding.releaseFundsButton.isEnabled = true
    }

    fun updateBonusVisibility() {
        // Hidden for any build flavor whose name contains "casino" and shown otherwise.
        binding.groupBonusMoney.setVisible(!BuildConfigUtil.FLAVOR.contains("casino"))
    }
}
