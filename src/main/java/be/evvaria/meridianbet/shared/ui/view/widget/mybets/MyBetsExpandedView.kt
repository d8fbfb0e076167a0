/*
 * Inflates an expanded bet-ticket detail layout into this ConstraintLayout and fills it from a
 * TicketUI. onFinishInflate must run first: it checks that each required child view exists, builds
 * the binding, sets the fixed translated labels and opens an input connection on the auto cash-out
 * input. bindTicket reads the binding through a non-null accessor, so calling it earlier throws.
 * bindTicket sets amounts, taxes, the status colour and the date, shows or hides rows and buttons
 * from the ticket's status and fields, and sends clicks and keyboard events to two optional
 * listeners. TicketConstants.hashedTicketId is state shared across binds that decides which
 * ticket's keyboard stays open.
 */
package be.evvaria.meridianbet.shared.ui.view.widget.mybets

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.constraintlayout.widget.Guideline
import androidx.viewbinding.ViewBindings
import be.evvaria.meridianbet.common.R
import be.evvaria.meridianbet.core.modelui.TicketUI
import be.evvaria.meridianbet.shared.ui.view.widget.betslip.NumericTicketKeyboardWidget
import be.evvaria.meridianbet.shared.ui.view.widget.ticket.TicketAutoCashWidget
import config.AppConfigHolder
import databinding.MyBetsExpandedBinding
import extensions.setVisible
import formatting.AmountFormatter
import formatting.PriceFormatter
import translation.Translations
import settings.AppSettings
import ticket.TicketConstants
import statuses.SubStatuses
import statuses.TicketStatuses
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Built from XML attributes and passes DEFAULT_STYLE_ATTR as the default style attribute; all
 * child setup waits for onFinishInflate, so the view is unusable until inflation finishes.
 */
class MyBetsExpandedView(
    context: Context, attrs: AttributeSet?
) : ConstraintLayout(context, attrs, DEFAULT_STYLE_ATTR) {

    /**
     * Stays null until onFinishInflate assigns it after every required view has been found.
     */
    var _binding: MyBetsExpandedBinding? = null
    /**
     * Set at the end of onFinishInflate from the auto cash input; it is null before that.
     */
    var inputConnection: InputConnection? = null
    /**
     * The !! makes any read before onFinishInflate throw a NullPointerException instead of
     * silently doing nothing.
     */
    private val binding: MyBetsExpandedBinding
        get() = _binding!!
    /**
     * Captures the constructor's context, so every label is translated through that context and
     * never through the bound ticket.
     */
    val translator: (Int) -> String
    /**
     * Receives the cash-out info click and every event the auto cash widget emits, unchanged; the
     * payload is typed Any, so receivers must check its type.
     */
    var ticketListener: ((Any) -> Unit)? = null
    /**
     * Receives the CashOut and RepeatTicket actions from the two buttons.
     */
    var myBetsListener: ((MyBetsListeners) -> Unit)? = null
    /**
     * Read only inside bindTicket, so a change takes effect on the next bind and not on the ticket
     * already shown.
     */
    var enabledButtons: Boolean = true

    init {
        translator = { id -> Translations.translate(id, context) }
    }

    /**
     * Can run again for the same view; each setter and click listener below replaces the previous
     * one, so the handlers always refer to the ticket from the latest call.
     */
    fun bindTicket(ticket: TicketUI) {
        binding.ivInfo.setOnClickListener {
            ticketListener?.invoke(MyBetsExpandedListeners.CashOutInfoClick(ticket))
        }

        binding.apply {
            // Connects the numeric keyboard to the auto cash input field, so its key presses go
            // into that field.
            keyboard.bindInput(tbnAutoCash.input)
            // Stores this ticket's id in the shared TicketConstants.hashedTicketId before showing
            // the keyboard; a later bind uses that id to reopen the keyboard only for this ticket.
            tbnAutoCash.onInitKeyboard = {
                TicketConstants.hashedTicketId = ticket.ticketId
                keyboard.setVisible(true)
            }
            tbnAutoCash.onHideKeyboard = {
                keyboard.setVisible(false)
            }
            // Only the Done key is handled here. The widget is told first, then the keyboard is
            // hidden, then focus is cleared; other keypad events are ignored.
            keyboard.listener = { keypadListener ->
                if (keypadListener is KeypadListener.Done) {
                    tbnAutoCash.onKeyboardHide()
                    keyboard.setVisible(false)
                    tbnAutoCash.input.clearFocus()
                }
            }
        }
        binding.keyboard.bindInput(binding.tbnAutoCash.input)

        val rootContext = binding.root.context
        // True when the status is in openSetTemp. It decides between the potential payout rows and
        // the final payout group, and it needs the status to match exactly.
        val isOpenTicket = TicketStatuses.openSetTemp.contains(ticket.status)

        // Formatted amount, a space, then the currency symbol, for example "10.00" plus " " plus
        // the symbol.
        binding.tvInfoPayin.text =
            AmountFormatter.formatAmountValue(ticket.payin) + " " + AppSettings.getCurrencySymbol()

        // The minimum rows have their own group (2131363005), which the binding does not keep;
        // groupPotential holds the maximum rows.
        ViewBindings.findChildViewById<Group>(binding.root, 2131363005)?.setVisible(
            ticket.minimumPotentialPayout > 0.0 && ticket.combinationCount > 1 && isOpenTicket
        )

        // Shown only for an open ticket with a positive maximum, so an open ticket whose maximum
        // is 0.0 shows no row.
        binding.groupPotential.setVisible(
            ticket.maximumPotentialPayout > 0.0 && isOpenTicket
        )

        binding.tvInfoMaxPotentialPayout.text =
            AmountFormatter.formatAmountValue(ticket.maximumPotentialPayout) + " " + AppSettings.getCurrencySymbol()
        // The opposite of isOpenTicket: tickets that are not open show the actual payout group
        // instead of the potential rows.
        binding.groupPayoutV2.setVisible(!isOpenTicket)

        Log.e(
            "TICKET_DETAILS",
            isOpenTicket.toString() + ", " + ticket.status + ", " + AmountFormatter.formatAmountValue(
                ticket.payout
            )
        )

        // Unlike payin and the maximum payout, this amount gets no currency symbol.
        binding.tvInfoPayout.text =
            AmountFormatter.formatAmountValue(ticket.payout)

        // The three tax rows follow their own ticket flags whatever the status; the values below
        // are filled in even when a row is hidden.
        binding.groupMaxPayoutTax.setVisible(ticket.showMaxPayoutTax)
        binding.groupMinPayoutTax.setVisible(ticket.showMinPayoutTax)
        binding.groupPayinTax.setVisible(ticket.showPayinTax)
        binding.tvInfoMinPayoutTax.text =
            AmountFormatter.formatAmountValue(ticket.minimumBetwinTax)
        binding.tvInfoMaxPayoutTax.text =
            AmountFormatter.formatAmountValue(ticket.maximumBetwinTax)
        binding.tvInfoPayinTax.text =
            AmountFormatter.formatAmountValue(ticket.payinTax)

        binding.tvInfoTicketStatus.text = Translations.translate(R.string.ticket_status, rootContext)
        binding.tvInfoTicketStatusValue.apply {
            text = Translations.getMyBetStatusText(
                ticket.status
            )
            // Checked in order: finalGreen gives green, then finalRed gives red, and any other
            // status gets grey, so a status in both final sets shows green.
            setTextColor(
                rootContext.getColor(
                    if (TicketStatuses.finalGreen
                            .contains(ticket.status)
                    ) {
                        R.color.green_17BB00
                    } else if (TicketStatuses.finalRed
                            .contains(ticket.status)
                    ) {
                        R.color.red_CF3A33
                    } else if (TicketStatuses.openSetTemp
                            .contains(ticket.status)
                    ) {
                        R.color.grey_light_7B7B7B
                    } else {
                        R.color.grey_light_7B7B7B
                    }
                )
            )
        }

        // Shown whenever bonusAmount is not exactly 0.0; under Kotlin equality a null amount also
        // counts as not equal and shows the row.
        binding.groupNoBonus.setVisible(ticket.bonusAmount != 0.0)

        // noBonusValue is turned into a Double before formatting; when it is null the text is null
        // and the TextView shows nothing.
        val noBonusText = ticket.noBonusValue?.let {
            AmountFormatter.formatAmountValue(it.toDouble())
        }
        binding.tvInfoNoBonus.text = noBonusText

        // A null bonus becomes an empty string rather than a formatted zero.
        val bonusValueText = ticket.bonusAmount?.let {
            AmountFormatter.formatAmountValue(it)
        } ?: ""
        binding.tvInfoBonusValue.text = bonusValueText
        // A single bet has one combination, so the row is shown only for two or more.
        binding.groupCombinationCount.setVisible(ticket.combinationCount > 1)
        val textCombination = ticket.combinationCount.toString()
        binding.tvInfoCombinationCount.text = textCombination
        val textMaxPrice = PriceFormatter.formatPrice(ticket.maximumPrice, false)
        binding.tvInfoTotalOdd.text = textMaxPrice

        val timeStampMillisTime = ticket.timestamp
        // Day, month, year and 24-hour time in the device's default locale and time zone; for
        // example a timestamp of 0 in UTC gives "01/01/1970 00:00". A new formatter is made on
        // each bind.
        val sdf = SimpleDateFormat("dd/MM/yyyy HH:mm")
        val netDate = Date(timeStampMillisTime)
        val ticketDate = sdf.format(netDate)
        binding.tvInfoDate.text = ticketDate
        binding.tvInfoDate.setVisible(ticketDate.isNotEmpty())

        // The cash-out label depends only on the sub-status being in SubStatuses.allAvailable, not
        // on whether an amount exists.
        binding.tvHasCashOut.setVisible(SubStatuses.allAvailable.contains(ticket.subStatus))

        // Cash-out counts as available only when cashOutAmount is non-null, whatever the status.
        val availableCashOutAmount = ticket.cashOutAmount != null

        binding.btnCashOut.apply {
            setVisible(availableCashOutAmount)
            // The text is built even when the button is hidden, and the amount is inserted by
            // string templating, not by AmountFormatter, so 12.5 shows as "12.5". A null amount
            // would appear as "null", but the button is hidden then.
            text = Translations.translate(R.string.turbo_payout, rootContext) + " " + ticket.cashOutAmount + " " + AppSettings.getCurrencySymbol()
        }

        binding.apply {

            // All three must hold: an available cash-out amount, the remote config flag (a missing
            // config counts as false) and the local settings flag.
            val cashOutEnabled =
                availableCashOutAmount && (AppConfigHolder.appConfig?.enableAutomaticCashOut ?: false) && AppSettings.enableAutomaticCashOutGuiSetting

            // The keyboard stays open only for the ticket that opened it
            if (cashOutEnabled) {
                keyboard.setVisible(TicketConstants.hashedTicketId == ticket.ticketId)
            } else {
                keyboard.setVisible(false)
            }

            tbnAutoCash.setVisible(cashOutEnabled)

            // Forwards every widget event to ticketListener; replacing ticketListener later still
            // works, because it is read at event time.
            tbnAutoCash.listener = { event ->
                ticketListener?.invoke(event)
            }

            // Runs even when the widget is hidden, so the widget always holds the data of the
            // latest bound ticket.
            tbnAutoCash.bindAutoCashOut(ticket, true)
            tbnAutoCash.showAutoCashOut()
        }


        // Repeat is offered only when the ticket has no temporary code and the buttons are
        // enabled.
        val isRepeatTicketEnabled = ticket.temporaryTicketCode == null && enabledButtons

        binding.tbnRepeat.setVisible(isRepeatTicketEnabled)
        // Each handler captures the ticket from this call; the next bind replaces it.
        binding.btnCashOut.setOnClickListener {
            myBetsListener?.invoke(MyBetsListeners.CashOut(ticket))
        }
        binding.tbnRepeat.setOnClickListener {
            myBetsListener?.invoke(MyBetsListeners.RepeatTicket(ticket))
        }
    }

    /**
     * Inflates the layout without attaching it and then adds it, so the layout root becomes the
     * only added child of this view.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        val view = LayoutInflater.from(context).inflate(2131559022, this, false)
        addView(view)

        // Every required view must be present; missingId holds the one being looked up
        var missingId = 0
        // The labelled run block returns null at the first missing view, leaving missingId at that
        // view's id. Some lookups keep no result: those views are only checked for presence and
        // are not passed to the binding.
        val inflated: MyBetsExpandedBinding? = run bind@{
            missingId = 2131362018
            val tbnAutoCash = ViewBindings.findChildViewById<TicketAutoCashWidget>(view, missingId) ?: return@bind null
            missingId = 2131362026
            val btnCashOut = ViewBindings.findChildViewById<Button>(view, missingId) ?: return@bind null
            missingId = 2131362087
            val tbnRepeat = ViewBindings.findChildViewById<Button>(view, missingId) ?: return@bind null
            missingId = 2131362436
            ViewBindings.findChildViewById<ConstraintLayout>(view, missingId) ?: return@bind null
            missingId = 2131362636
            ViewBindings.findChildViewById<Guideline>(view, missingId) ?: return@bind null
            missingId = 2131362841
            val ivInfo = ViewBindings.findChildViewById<ImageView>(view, missingId) ?: return@bind null
            missingId = 2131362971
            val keyboard = ViewBindings.findChildViewById<NumericTicketKeyboardWidget>(view, missingId) ?: return@bind null
            missingId = 2131362987
            val groupNoBonus = ViewBindings.findChildViewById<Group>(view, missingId) ?: return@bind null
            missingId = 2131362988
            val groupCombinationCount = ViewBindings.findChildViewById<Group>(view, missingId) ?: return@bind null
            missingId = 2131363003
            val groupPotential = ViewBindings.findChildViewById<Group>(view, missingId) ?: return@bind null
            missingId = 2131363004
            val groupMaxPayoutTax = ViewBindings.findChildViewById<Group>(view, missingId) ?: return@bind null
            missingId = 2131363005
            ViewBindings.findChildViewById<Group>(view, missingId) ?: return@bind null
            missingId = 2131363006
            val groupMinPayoutTax = ViewBindings.findChildViewById<Group>(view, missingId) ?: return@bind null
            missingId = 2131363009
            val groupPayinTax = ViewBindings.findChildViewById<Group>(view, missingId) ?: return@bind null
            missingId = 2131363010
            val groupPayoutV2 = ViewBindings.findChildViewById<Group>(view, missingId) ?: return@bind null
            missingId = 2131363647
            val seperatorTopMain = ViewBindings.findChildViewById<View>(view, missingId) ?: return@bind null
            missingId = 2131363648
            val seperatorTopSeperator = ViewBindings.findChildViewById<View>(view, missingId) ?: return@bind null
            missingId = 2131363865
            val tvInfoTotalPriceLabel = ViewBindings.findChildViewById<TextView>(view, missingId) ?: return@bind null
            missingId = 2131363873
            val tvInfoTotalOdd = ViewBindings.findChildViewById<TextView>(view, missingId) ?: return@bind null
            missingId = 2131363933
            val tvInfoBonusValueLabel = ViewBindings.findChildViewById<TextView>(view, missingId) ?: return@bind null
            missingId = 2131363935
            val tvInfoBonusValue = ViewBindings.findChildViewById<TextView>(view, missingId) ?: return@bind null
            missingId = 2131363944
            val tvHasCashOut = ViewBindings.findChildViewById<TextView>(view, missingId) ?: return@bind null
            missingId = 2131363969
            val tvInfoCombinationCountLabel = ViewBindings.findChildViewById<TextView>(view, missingId) ?: return@bind null
            missingId = 2131363970
            val tvInfoCombinationCount = ViewBindings.findChildViewById<TextView>(view, missingId) ?: return@bind null
            missingId = 2131363988
            val tvInfoDateLabel = ViewBindings.findChildViewById<TextView>(view, missingId) ?: return@bind null
            missingId = 2131363989
            val tvInfoDate = ViewBindings.findChildViewById<TextView>(view, missingId) ?: return@bind null
            missingId = 2131364096
            val tvInfoMaxPotentialPayoutLabel = ViewBindings.findChildViewById<TextView>(view, missingId) ?: return@bind null
            missingId = 2131364097
            val tvInfoMaxPayoutTaxLabel = ViewBindings.findChildViewById<TextView>(view, missingId) ?: return@bind null
            missingId = 2131364098
            val tvInfoMaxPayoutTax = ViewBindings.findChildViewById<TextView>(view, missingId) ?: return@bind null
            missingId = 2131364099
            val tvInfoMaxPotentialPayout = ViewBindings.findChildViewById<TextView>(view, missingId) ?: return@bind null
            missingId = 2131364114
            val tvInfoMinPotentialPayoutLabel = ViewBindings.findChildViewById<TextView>(view, missingId) ?: return@bind null
            missingId = 2131364115
            val tvInfoMinPayoutTaxLabel = ViewBindings.findChildViewById<TextView>(view, missingId) ?: return@bind null
            missingId = 2131364116
            val tvInfoMinPayoutTax = ViewBindings.findChildViewById<TextView>(view, missingId) ?: return@bind null
            missingId = 2131364117
            ViewBindings.findChildViewById<TextView>(view, missingId) ?: return@bind null
            missingId = 2131364146
            val tvInfoNoBonusLabel = ViewBindings.findChildViewById<TextView>(view, missingId) ?: return@bind null
            missingId = 2131364147
            val tvInfoNoBonus = ViewBindings.findChildViewById<TextView>(view, missingId) ?: return@bind null
            missingId = 2131364181
            val tvInfoPayinTaxLabel = ViewBindings.findChildViewById<TextView>(view, missingId) ?: return@bind null
            missingId = 2131364182
            val tvInfoPayinTax = ViewBindings.findChildViewById<TextView>(view, missingId) ?: return@bind null
            missingId = 2131364192
            val tvInfoPayoutLabel = ViewBindings.findChildViewById<TextView>(view, missingId) ?: return@bind null
            missingId = 2131364193
            val tvInfoPayout = ViewBindings.findChildViewById<TextView>(view, missingId) ?: return@bind null
            missingId = 2131364296
            val tvTitleStake = ViewBindings.findChildViewById<TextView>(view, missingId) ?: return@bind null
            missingId = 2131364297
            val tvInfoPayin = ViewBindings.findChildViewById<TextView>(view, missingId) ?: return@bind null
            missingId = 2131364302
            val tvInfoTicketStatus = ViewBindings.findChildViewById<TextView>(view, missingId) ?: return@bind null
            missingId = 2131364303
            val tvInfoTicketStatusValue = ViewBindings.findChildViewById<TextView>(view, missingId) ?: return@bind null

            // The layout root must be a ConstraintLayout, or this cast throws a
            // ClassCastException.
            MyBetsExpandedBinding(
                view as ConstraintLayout, tbnAutoCash, btnCashOut, tbnRepeat,
                ivInfo, keyboard, groupNoBonus, groupCombinationCount, groupPotential,
                groupMaxPayoutTax, groupMinPayoutTax, groupPayinTax, groupPayoutV2, seperatorTopMain,
                seperatorTopSeperator, tvInfoTotalPriceLabel, tvInfoTotalOdd, tvInfoBonusValueLabel, tvInfoBonusValue,
                tvHasCashOut, tvInfoCombinationCountLabel, tvInfoCombinationCount, tvInfoDateLabel, tvInfoDate,
                tvInfoMaxPotentialPayoutLabel, tvInfoMaxPayoutTaxLabel, tvInfoMaxPayoutTax, tvInfoMaxPotentialPayout, tvInfoMinPotentialPayoutLabel,
                tvInfoMinPayoutTaxLabel, tvInfoMinPayoutTax, tvInfoNoBonusLabel, tvInfoNoBonus, tvInfoPayinTaxLabel,
                tvInfoPayinTax, tvInfoPayoutLabel, tvInfoPayout, tvTitleStake, tvInfoPayin,
                tvInfoTicketStatus, tvInfoTicketStatusValue
            )
        }
        // Turns the id that failed into its resource name, so the crash message names the missing
        // view rather than a number.
        if (inflated == null) {
            val resourceName = view.resources.getResourceName(missingId)
            throw NullPointerException("Missing required view with ID: $resourceName")
        }
        // Must be assigned before the binding accessor is used below.
        _binding = inflated

        // Fixed labels are translated once, at inflation time, through translator; only the stake
        // and total odd labels get a ": " suffix.
        binding.apply {
            tvInfoTotalPriceLabel.text = translator.invoke(R.string.total_odd) + ": "
            tvTitleStake.text = translator.invoke(R.string.stake) + ": "
            tvInfoMaxPotentialPayoutLabel.text = translator.invoke(R.string.maximum_payout)
            tvInfoMinPotentialPayoutLabel.text = translator.invoke(R.string.minimum_payout)
            tvInfoPayoutLabel.text = translator.invoke(R.string.label_payout)
            tvInfoNoBonusLabel.text = translator.invoke(R.string.no_bonus_money)
            tvInfoBonusValueLabel.text = translator.invoke(R.string.bonus_value)
            tvInfoCombinationCountLabel.text = translator.invoke(R.string.label_combinations)
            tvInfoPayinTaxLabel.text = translator.invoke(R.string.payin_tax)
            tvInfoMinPayoutTaxLabel.text = translator.invoke(R.string.min_payout_tax)
            tvInfoMaxPayoutTaxLabel.text = translator.invoke(R.string.max_payout_tax)
            tbnRepeat.text = translator.invoke(R.string.repeat_ticket)
            tvInfoDateLabel.text = translator.invoke(R.string.label_date)
            tvHasCashOut.text = translator.invoke(R.string.cash_out)
        }

        // Built from a fresh, empty EditorInfo and kept in a public field.
        inputConnection =
            binding.tbnAutoCash.input.onCreateInputConnection(EditorInfo())

    }

    companion object {
        /**
         * Zero means no default style attribute is looked up in the theme.
         */
        const val DEFAULT_STYLE_ATTR: Int = 0
    }
}
