/*
 * Shows bonus conditions as up to five min/max rows, each filled from a nullable range in
 * NotificationsUI, plus a translated close button. When inflated from XML, onFinishInflate adds
 * the notification_info layout as the only child and resolves the close button, the conditions
 * text and five included row views into a NotificationInfoBinding. bindNotification then passes
 * each range to bindOddsRow, which writes all texts and hides the parts whose bound is null. The
 * payout and payin rows also append the currency's alphabetic code. bindNotification relies on
 * that binding, so it must run after inflation finishes.
 */
package be.evvaria.meridianbet.shared.ui.view.notifications

import D8.ActionClickListener
import translation.StringTranslator
import V7.Action
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBindings
import be.evvaria.meridianbet.common.R
import be.evvaria.meridianbet.core.modelui.NotificationsUI
import databinding.NotificationInfoBinding
import databinding.OddsRowBinding
import extensions.setVisible
import callbacks.EventCallback

class WidgetNotificationInfoDialog(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs, 0) {

    private var _binding: NotificationInfoBinding? = null
    /**
     * Non-null getter; calling bindNotification before onFinishInflate has set _binding throws
     * NullPointerException.
     */
    private val binding get() = _binding!!

    val translator: EventCallback = StringTranslator(getContext(), 5)

    companion object {
        const val DEFAULT_STYLE = 0
    }

    fun bindNotification(notificationUI: NotificationsUI, onclose: Action) {
        bindOddsRow(
            binding.selectionOddsRow,
            R.string.selection_odds,
            notificationUI.minPricePerItemFrom,
            notificationUI.minPricePerItemTo,
            false
        )
        bindOddsRow(
            binding.selectionNumberRow,
            R.string.selection_winner_odds,
            notificationUI.minNumberOfWinnerItemsFrom,
            notificationUI.minNumberOfWinnerItemsTo,
            false
        )
        // The money rows pass true and the currency code, so both bounds read as an amount
        // followed by the code.
        bindOddsRow(
            binding.payoutRow,
            R.string.payout,
            notificationUI.maxPayoutFrom,
            notificationUI.maxPayoutTo,
            true,
            notificationUI.currency.alphabeticCode
        )
        bindOddsRow(
            binding.payinRow,
            R.string.payin,
            notificationUI.payinFrom,
            notificationUI.payinTo,
            true,
            notificationUI.currency.alphabeticCode
        )
        bindOddsRow(
            binding.thresholdOddsRow,
            R.string.no_of_comb,
            notificationUI.numberOfCombinationsFrom,
            notificationUI.numberOfCombinationsTo,
            false
        )
        // Labels come from translator, while the close click invokes onclose through an
        // ActionClickListener.
        binding.btnClose.text = translator(R.string.label_close) as CharSequence?
        binding.bonusConditionsText.text = translator(R.string.bonus_conditions) as CharSequence?
        binding.btnClose.setOnClickListener(ActionClickListener(onclose, 22))
    }


    /**
     * All texts are written before visibility is decided, so a null bound still produces text but
     * its views end up hidden. Example: from = 2, to = null, currencyVisible = false gives
     * minValue "2" and maxValue "null". The title, min label and min value show, while the max
     * label, max value and comma are hidden.
     */
    fun bindOddsRow(
        rowBinding: OddsRowBinding,
        titleText: Int,
        from: Number?,
        to: Number?,
        currencyVisible: Boolean,
        alphabeticCode: String? = null
    ) {
        rowBinding.oddsText.text = translator(titleText) as CharSequence?
        rowBinding.minText.text = translator(R.string.bonus_min) as CharSequence?
        rowBinding.minValue.text = if (currencyVisible) "$from $alphabeticCode" else "$from"
        // The separator is read straight from Android resources instead of through translator.
        rowBinding.comma.text = context.getString(R.string.comma)
        rowBinding.maxText.text = translator(R.string.bonus_max) as CharSequence?
        rowBinding.maxValue.text = if (currencyVisible) "$to $alphabeticCode" else "$to"
        // The title stays visible while at least one bound exists, and the comma shows only when
        // both do, so a single bound never shows a dangling separator.
        rowBinding.oddsText.setVisible(from != null || to != null)
        rowBinding.minText.setVisible(from != null)
        rowBinding.minValue.setVisible(from != null)
        rowBinding.maxText.setVisible(to != null)
        rowBinding.maxValue.setVisible(to != null)
        rowBinding.comma.setVisible(from != null && to != null)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        val v = LayoutInflater.from(context).inflate(R.layout.notification_info, this, false)
        addView(v)
        // Resolve the required child views; the first missing one is reported by its resource name
        var missingId = 2131362030
        val btnClose = ViewBindings.findChildViewById<Button>(v, 2131362030)
        if (btnClose != null) {
            // The cast requires the inflated layout root to be a ConstraintLayout; any other root
            // type throws ClassCastException.
            val root = v as ConstraintLayout
            missingId = 2131364059
            val bonusConditionsText = ViewBindings.findChildViewById<TextView>(v, 2131364059)
            if (bonusConditionsText != null) {
                missingId = 2131364788
                // Each row is an included layout: it is located as a plain View and then wrapped
                // with OddsRowBinding.bind to reach its child texts.
                val thresholdOddsView = ViewBindings.findChildViewById<View>(v, 2131364788)
                if (thresholdOddsView != null) {
                    val thresholdOddsRow = OddsRowBinding.bind(thresholdOddsView)
                    missingId = 2131364789
                    val payinView = ViewBindings.findChildViewById<View>(v, 2131364789)
                    if (payinView != null) {
                        val payinRow = OddsRowBinding.bind(payinView)
                        missingId = 2131364790
                        val payoutView = ViewBindings.findChildViewById<View>(v, 2131364790)
                        if (payoutView != null) {
                            val payoutRow = OddsRowBinding.bind(payoutView)
                            missingId = 2131364791
                            val selectionOddsView = ViewBindings.findChildViewById<View>(v, 2131364791)
                            if (selectionOddsView != null) {
                                val selectionOddsRow = OddsRowBinding.bind(selectionOddsView)
                                missingId = 2131364792
                                val selectionNumberView = ViewBindings.findChildViewById<View>(v, 2131364792)
                                if (selectionNumberView != null) {
                                    val selectionNumberRow = OddsRowBinding.bind(selectionNumberView)
                                    _binding = NotificationInfoBinding(
                                        root,
                                        btnClose,
                                        bonusConditionsText,
                                        thresholdOddsRow,
                                        payinRow,
                                        payoutRow,
                                        selectionOddsRow,
                                        selectionNumberRow
                                    )
                                    return
                                }
                            }
                        }
                    }
                }
            }
        }
        // getResourceName returns the package:type/entry form used in the exception message.
        val resourceName = v.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }
}
