/*
 * Shows the bonus section of a betslip ticket: a progress bar, a label with the active bonus
 * percent, and the bonus amount with a currency symbol. It also holds a nested bonus-account
 * constraints widget that can be bound, enabled, disabled and queried. onFinishInflate builds the
 * binding, and every other method reaches views through requireBinding, so they may only run after
 * inflation. updateBonusDisplay stores the selected tab and whether bonus definitions exist.
 * setValueVisibleBonusFromAccount reuses those stored values to recompute the regular layout's
 * visibility.
 */
package be.evvaria.meridianbet.shared.ui.view.widget.betslip

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBindings
import be.evvaria.meridianbet.common.R as ResourceIds
import be.evvaria.meridianbet.core.modelui.BonusConstrainsForBonusAccount
import be.evvaria.meridianbet.core.modelui.TicketUI
import be.evvaria.meridianbet.shared.ui.view.widget.betslip.bonusacconunt.BonusConstraintsBonusAccountWidget
import bonusinfo.BonusInfoClickListener
import callbacks.EventCallback
import databinding.TicketBonusBinding
import translation.StringTranslator
import extensions.setVisible

class TicketBonusWidget(
    context: Context, attrs: AttributeSet?
) : ConstraintLayout(context, attrs, 0) {

    internal lateinit var listener: EventCallback
    /**
     * Stored by updateBonusDisplay so that visibility can be recomputed later without a ticket;
     * the regular layout can only show while this is 0.
     */
    var selectedTab: Int = 0
    /**
     * True when the last ticket passed to updateBonusDisplay had bonus definitions; false for a
     * null ticket.
     */
    var bonusNotNull = false
    private var binding: TicketBonusBinding? = null
    /**
     * Third condition for the regular layout's visibility; it starts true, so at first only the
     * tab and the bonus definitions decide.
     */
    var visibleBonusFromAccount = true
    val translator: EventCallback = StringTranslator(context, 5)

    /**
     * Non-null only after onFinishInflate finds every child view; any access before that throws
     * NullPointerException.
     */
    private val requireBinding: TicketBonusBinding
        get() = binding!!

    fun updateBonusDisplay(
        ticket: TicketUI?, selectedTab: Int, currencySymbol: String?
    ) {
        this.selectedTab = selectedTab
        this.bonusNotNull = ticket?.bonusDefinitionsUI != null
        val hasBonus = ticket?.bonusDefinitionsUI?.hasBonus ?: false

        requireBinding.let { binding ->

            binding.regularLayout.setVisible(selectedTab == 0 && (ticket?.bonusDefinitionsUI != null) && visibleBonusFromAccount)

            // currentPercent is scaled by 100 and then truncated by toInt, so 0.5 gives progress
            // 50 and a missing ticket or definitions gives 0.
            val progressPercent = (ticket?.bonusDefinitionsUI?.currentPercent ?: 0f) * 100

            binding.bonusProgress.setProgress(progressPercent.toInt())

            val bonusLabel = translator(ResourceIds.string.bonus_label)
            // Without a bonus the percent is forced to 0, so the label becomes the translated text
            // followed by (+0%); with a bonus and a value of 10 it ends in (+10%).
            val bonusPercent =
                if (hasBonus) ticket?.bonusDefinitionsUI?.activeBonusValue ?: 0 else 0
            val bonusLabelText = "$bonusLabel (+$bonusPercent%)"
            binding.bonusLabel.text = bonusLabelText

            // With a bonus, the ticket's own amount text is shown; otherwise a fixed 0.00. Either
            // way the currency symbol is appended after a space.
            val bonusAmount = if (hasBonus) ticket?.bonusAmount else "0.00"
            val amountText = "$bonusAmount $currencySymbol"
            binding.amountText.text = amountText
        }
    }

    fun bindBonusAccount(value: BonusConstrainsForBonusAccount?) {
        requireBinding.widgetTicketBonusConstraintsBonusAccount.bindBonusConstraints(value)
    }

    /**
     * Clears the nested widget's active flag and then calls its refreshState, so the change is
     * applied at once rather than on the next bind.
     */
    fun disableBonusAccount() {
        requireBinding.widgetTicketBonusConstraintsBonusAccount.let {
            it.active = false
            it.refreshState()
        }
    }

    /**
     * Sets the active flag and calls refreshState, mirroring disableBonusAccount.
     */
    fun enableBonusAccount() {
        requireBinding.widgetTicketBonusConstraintsBonusAccount.let {
            it.active = true
            it.refreshState()
        }
    }

    /**
     * True only when the constraints widget is visible, has constraints bound, and fewer have been
     * fulfilled than the maximum; for example, 2 of 3 gives true and 3 of 3 gives false.
     */
    fun isBonusAccountAvailable(): Boolean {
        if (requireBinding.widgetTicketBonusConstraintsBonusAccount.visibility == VISIBLE) {
            val bonusAccount = requireBinding.widgetTicketBonusConstraintsBonusAccount.bonusConstraints
            if (bonusAccount != null) {
                return bonusAccount.fullFilledCount < bonusAccount.maxCount
            }
        }
        return false
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        // The layout is inflated unattached and then added as a child, so this widget wraps the
        // inflated root.
        val view = LayoutInflater.from(context).inflate(2131559089, this, false)
        addView(view)
        val root = view as ConstraintLayout
        // Every child view is required; the first missing one is reported by its resource name
        var missingId = 2131362792
        val infoButton = ViewBindings.findChildViewById<ImageView>(view, 2131362792)
        if (infoButton != null) {
            missingId = 2131363454
            val bonusProgress = ViewBindings.findChildViewById<ProgressBar>(view, 2131363454)
            if (bonusProgress != null) {
                missingId = 2131363539
                val regularLayout = ViewBindings.findChildViewById<ConstraintLayout>(view, 2131363539)
                if (regularLayout != null) {
                    missingId = 2131363908
                    val amountText = ViewBindings.findChildViewById<TextView>(view, 2131363908)
                    if (amountText != null) {
                        missingId = 2131363934
                        val bonusLabel = ViewBindings.findChildViewById<TextView>(view, 2131363934)
                        if (bonusLabel != null) {
                            missingId = 2131364601
                            val divider = ViewBindings.findChildViewById<View>(view, 2131364601)
                            if (divider != null) {
                                missingId = 2131364802
                                val widgetTicketBonusConstraintsBonusAccount =
                                    ViewBindings.findChildViewById<BonusConstraintsBonusAccountWidget>(view, 2131364802)
                                if (widgetTicketBonusConstraintsBonusAccount != null) {
                                    // The binding is created only once all seven views are found;
                                    // the return then skips the exception at the end.
                                    binding = TicketBonusBinding(
                                        root, infoButton, bonusProgress, regularLayout, amountText, bonusLabel,
                                        divider, widgetTicketBonusConstraintsBonusAccount
                                    )
                                    requireBinding.infoButton.setOnClickListener(
                                        BonusInfoClickListener(this, 14)
                                    )
                                    return
                                }
                            }
                        }
                    }
                }
            }
        }
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    fun setListener(event: EventCallback) {
        listener = event
    }

    fun setValueVisibleBonusFromAccount(value: Boolean) {
        visibleBonusFromAccount = value
        // Uses the stored tab and bonus flag from the last updateBonusDisplay call, so no ticket
        // is needed here.
        requireBinding.regularLayout.setVisible(
            selectedTab == 0 && bonusNotNull && visibleBonusFromAccount
        )
    }

    fun setVisibleBonusConstraints(value: Boolean) {
        requireBinding.widgetTicketBonusConstraintsBonusAccount.setVisible(value)
    }
}
