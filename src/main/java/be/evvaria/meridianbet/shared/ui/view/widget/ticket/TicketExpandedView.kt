/*
 * Shows one bet ticket in expanded form: onFinishInflate inflates a child layout, checks every
 * required child view, builds viewBinding from them and sets the fixed labels and keyboard hooks;
 * updateTicket then fills the values from a TicketUI each time the ticket changes. Payout rows
 * depend on whether the ticket status is in the active set, and cash-out rows depend on the
 * cash-out amount, the app configuration and AppSettings. Clicks and keyboard events go through
 * small listener objects that receive the binding, this view or the caller's TicketActionListener.
 * setLoading and resetAutoCash work on the same binding, so every method except onFinishInflate
 * needs inflation to have finished first.
 */
package be.evvaria.meridianbet.shared.ui.view.widget.ticket

import keyboard.HideKeyboardAction
import statuses.SubStatuses
import statuses.TicketStatuses
import inputs.InitKeyboardAction
import repeatticket.RepeatTicketClickListener
import settings.AppSettings
import translation.StringTranslator
import ticketactions.TicketActionListener
import clicks.ClickDispatcher
import formatting.AmountFormatter
import translation.Translations
import formatting.PriceFormatter
import callbacks.CallbackAdapter
import android.content.Context
import android.util.AttributeSet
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
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import be.evvaria.meridianbet.common.R
import be.evvaria.meridianbet.core.modelui.TicketUI
import be.evvaria.meridianbet.shared.ui.view.widget.betslip.NumericTicketKeyboardWidget
import be.evvaria.meridianbet.shared.ui.view.widget.betslip.TicketDialogWidget
import databinding.TicketExpandedBinding
import extensions.setVisible
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import adapters.TicketItemsAdapter
import config.AppConfigHolder
import callbacks.EventCallback

/**
 * A ConstraintLayout that adds its content as an inflated child view, not by merging it, so the
 * real layout sits one level below this view.
 */
class TicketExpandedView : ConstraintLayout {

    companion object {
        const val INITIAL_STATE: Int = 0
    }

    var viewBinding: TicketExpandedBinding? = null
    /**
     * Throws NullPointerException if used before onFinishInflate has assigned viewBinding, so
     * updateTicket, setLoading and resetAutoCash must not be called earlier.
     */
    private val binding get() = viewBinding!!

    /**
     * Set once in onFinishInflate from the input of binding.autoCashWidget, using an empty
     * EditorInfo.
     */
    var inputConnection: InputConnection? = null

    var expandDetails: Boolean = false
    /**
     * Read only by updateTicket: when false, binding.tbnRepeat stays hidden whatever the ticket is,
     * so change it before calling updateTicket.
     */
    var enabledButtons: Boolean = true

    /**
     * Only the two-argument constructor exists, so the view is meant to be created by layout
     * inflation; the default style attribute is 0.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs, 0)

    /**
     * Can be called again for each new ticket state: it overwrites every text and visibility it
     * touches, and it replaces listeners on each call. eventCallback must be null or a
     * TicketActionListener, otherwise the casts throw ClassCastException.
     */
    fun updateTicket(ticket: TicketUI, eventCallback: EventCallback?) {

        // Active tickets show potential payouts; any other status shows the settled payout
        // instead.
        val isBets = TicketStatuses.activeStatuses.contains(ticket.status)

        with(binding.ticketItemsList){
            // The adapter is built only on the first call and kept afterwards, so the listener
            // wrapped here comes from the first eventCallback; later calls only submit a new list.
            if (adapter == null) {
                adapter = TicketItemsAdapter(isMyTickets = true, showEventInfo = false,
                    ticketListener = CallbackAdapter(eventCallback as TicketActionListener?, 0))
            }
            // Turning off the item animator makes list changes appear at once without change
            // animations.
            itemAnimator = null
            (adapter as? TicketItemsAdapter)?.submitList(ticket.ticketItems)
        }

        binding.tvInfoPayin.text = AmountFormatter.format(ticket.payin)

        // The minimum rows have their own group (2131363005), which the binding does not keep;
        // binding.groupPotential holds the maximum rows.
        ViewBindings.findChildViewById<Group>(binding.root, 2131363005)
            ?.setVisible(ticket.minimumPotentialPayout > 0 && ticket.combinationCount > 1 && isBets)
        binding.tvInfoMinPotentialPayout.text = AmountFormatter.format(ticket.minimumPotentialPayout)

        binding.groupPotential.setVisible(ticket.maximumPotentialPayout > 0 && isBets)
        binding.tvInfoMaxPotentialPayout.text = AmountFormatter.format(ticket.maximumPotentialPayout)

        // Example: a ticket whose status is in activeStatuses hides binding.groupPayoutV2; a settled
        // ticket shows it with the formatted payout.
        binding.groupPayoutV2.setVisible(!isBets)
        binding.tvInfoPayout.text = AmountFormatter.format(ticket.payout)

        binding.groupMaxPayoutTax.setVisible(ticket.showMaxPayoutTax)
        binding.groupMinPayoutTax.setVisible(ticket.showMinPayoutTax)
        binding.groupPayinTax.setVisible(ticket.showPayinTax)
        binding.tvInfoMinPayoutTax.text = AmountFormatter.format(ticket.minimumBetwinTax)
        binding.tvInfoMaxPayoutTax.text = AmountFormatter.format(ticket.maximumBetwinTax)
        binding.tvInfoPayinTax.text = AmountFormatter.format(ticket.payinTax)

        binding.tvInfoTicketStatus.text = Translations.translate(R.string.ticket_status, context);
        binding.tvInfoTicketStatusValue.apply {
            text = Translations.translateStatus(ticket.status)
            // Won is checked before lost, so a status in both sets turns green; active and any
            // unknown status both use the same grey.
            setTextColor(context.getColor(when {
                TicketStatuses.wonStatuses.contains(ticket.status) -> R.color.green_17BB00
                TicketStatuses.lostStatuses.contains(ticket.status) -> R.color.red_CF3A33
                TicketStatuses.activeStatuses.contains(ticket.status) -> R.color.grey_light_7B7B7B
                else -> R.color.grey_light_7B7B7B
            }))
        }

        // Hidden only when the value equals 0.0; a null value compares as unequal and leaves the
        // row visible.
        binding.groupNoBonus.setVisible(ticket.noBonusValue  != 0.0)
        binding.tvInfoNoBonus.text = ticket.noBonusValue?.let { AmountFormatter.format(it) }
        // A missing bonus amount gives empty text rather than a formatted zero.
        binding.tvInfoBonusValue.text = ticket.bonusAmount?.let { AmountFormatter.format(it) } ?: ""

        // Combinations appear only for system tickets with more than one combination; a single bet
        // hides them.
        binding.groupCombinationCount.setVisible(ticket.combinationCount > 1)
        binding.tvInfoCombinationCount.text = ticket.combinationCount.toString()

        binding.tvInfoTotalOdd.text = PriceFormatter.format(ticket.maximumPrice, false)

        // The timestamp is read as epoch milliseconds and formatted as day/month/year
        // hours:minutes in 24-hour form, using the device default locale and time zone.
        binding.tvInfoDate.text = SimpleDateFormat("dd/MM/yyyy HH:mm").format(Date(ticket.timestamp)).also {
            binding.tvInfoDate.setVisible(it.isNotEmpty())
        }

        // binding.tvHasCashOut shows only for sub-statuses listed in cashOutSubStatuses,
        // independently of the cash-out amount.
        binding.tvHasCashOut.setVisible(SubStatuses.cashOutSubStatuses.contains(ticket.subStatus))

        binding.cashOutButton.setVisible(ticket.cashOutAmount  != null)

        // All three must hold: a cash-out amount is present, the initial configuration enables
        // automatic cash-out (a null configuration counts as disabled), and AppSettings reports it
        // as available.
        val showAutoCashOut = with(AppConfigHolder.initialConfiguration) {
            ticket.cashOutAmount  != null && (this?.enableAutomaticCashOut ?: false) && AppSettings.autoCashOutAvailable;
        }

        // binding.keyboard is only ever hidden here; when auto cash-out is allowed its visibility is
        // left as it was, not forced on.
        if(!showAutoCashOut) binding.keyboard.setVisible(false)
        binding.autoCashWidget.setVisible(showAutoCashOut)
        val listener = eventCallback as TicketActionListener?
        binding.autoCashWidget.setListener(CallbackAdapter(listener, 1))
        // The widget is bound and given its listener even when hidden, so toggling its visibility
        // later shows current data.
        binding.autoCashWidget.bind(ticket, false)

        val currency = AppSettings.currency
        // The currency code is compared in upper case, so "eur" or "EUR" becomes the euro sign,
        // while a code such as "RSD" is shown unchanged after the amount. This replaces the plain
        // label set in onFinishInflate.
        binding.cashOutButton.text = "${Translations.translate(R.string.turbo_payout, context)} ${ticket.cashOutAmount} ${
            if (currency.uppercase(Locale.ROOT) == "EUR") "\u20ac" else currency}"

        binding.cashOutButton.setOnClickListener(ClickDispatcher(14, listener, ticket))

        // Tickets with a temporary code cannot be repeated, so the button is shown only when that
        // code is null and enabledButtons is true.
        binding.tbnRepeat.setVisible(ticket.temporaryTicketCode == null && enabledButtons)
        binding.tbnRepeat.setOnClickListener(RepeatTicketClickListener(binding, listener, ticket, 5))

    }

    /**
     * Delegates to binding.autoCashWidget; it has no effect on the other cash-out rows.
     */
    fun resetAutoCash() {
        binding.autoCashWidget.reset();
    }

    /**
     * The two calls work in opposite directions: loading true shows the loading state in
     * binding.loadingDialog and hides binding.contentLayout, and false reverses both.
     */
    fun setLoading(loading: Boolean) {
        binding.loadingDialog.showLoading(Translations.translate(R.string.label_loading, context), loading)
        binding.contentLayout.setVisible(loading.not())
    }

    /**
     * The order matters: the layout must be inflated and added, every child found, and viewBinding
     * assigned before anything reads binding below.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()

        // attachToRoot is false, so inflate returns the inflated root itself; addView then makes
        // it the single child of this view.
        val view = LayoutInflater.from(context).inflate(2131558928, this, false)
        addView(view)

        // Every required child view must exist; a missing one fails with its resource name.
        fun missingView(id: Int): Nothing =
            throw NullPointerException("Missing required view with ID: ".plus(view.resources.getResourceName(id)))

        val repeatButton = ViewBindings.findChildViewById<Button>(view, 2131362087) ?: missingView(2131362087)
        val cashOutButton = ViewBindings.findChildViewById<Button>(view, 2131362103) ?: missingView(2131362103)
        // The inflated root must be a ConstraintLayout, or this cast throws ClassCastException.
        val root = view as ConstraintLayout
        val innerLayout = ViewBindings.findChildViewById<ConstraintLayout>(view, 2131362436) ?: missingView(2131362436)
        // This guideline, like the group checked further down, must exist but is not passed to the
        // binding.
        if (ViewBindings.findChildViewById<Guideline>(view, 2131362636) == null) missingView(2131362636)
        val expandIcon = ViewBindings.findChildViewById<ImageView>(view, 2131362772) ?: missingView(2131362772)
        val keyboard = ViewBindings.findChildViewById<NumericTicketKeyboardWidget>(view, 2131362971)
            ?: missingView(2131362971)
        val noBonusGroup = ViewBindings.findChildViewById<Group>(view, 2131362987) ?: missingView(2131362987)
        val combinationsGroup = ViewBindings.findChildViewById<Group>(view, 2131362988) ?: missingView(2131362988)
        val potentialPayoutGroup = ViewBindings.findChildViewById<Group>(view, 2131363003) ?: missingView(2131363003)
        val maxPayoutTaxGroup = ViewBindings.findChildViewById<Group>(view, 2131363004) ?: missingView(2131363004)
        if (ViewBindings.findChildViewById<Group>(view, 2131363005) == null) missingView(2131363005)
        val minPayoutTaxGroup = ViewBindings.findChildViewById<Group>(view, 2131363006) ?: missingView(2131363006)
        val payinTaxGroup = ViewBindings.findChildViewById<Group>(view, 2131363009) ?: missingView(2131363009)
        val payoutGroup = ViewBindings.findChildViewById<Group>(view, 2131363010) ?: missingView(2131363010)
        val ticketItemsList = ViewBindings.findChildViewById<RecyclerView>(view, 2131363578) ?: missingView(2131363578)
        val dividerTop = ViewBindings.findChildViewById<View>(view, 2131363647) ?: missingView(2131363647)
        val dividerBottom = ViewBindings.findChildViewById<View>(view, 2131363648) ?: missingView(2131363648)
        val totalOddLabel = ViewBindings.findChildViewById<TextView>(view, 2131363865) ?: missingView(2131363865)
        val totalOddValue = ViewBindings.findChildViewById<TextView>(view, 2131363873) ?: missingView(2131363873)
        val bonusLabel = ViewBindings.findChildViewById<TextView>(view, 2131363933) ?: missingView(2131363933)
        val bonusValue = ViewBindings.findChildViewById<TextView>(view, 2131363935) ?: missingView(2131363935)
        val cashOutLabel = ViewBindings.findChildViewById<TextView>(view, 2131363944) ?: missingView(2131363944)
        val combinationsLabel = ViewBindings.findChildViewById<TextView>(view, 2131363969) ?: missingView(2131363969)
        val combinationsValue = ViewBindings.findChildViewById<TextView>(view, 2131363970) ?: missingView(2131363970)
        val dateLabel = ViewBindings.findChildViewById<TextView>(view, 2131363988) ?: missingView(2131363988)
        val dateValue = ViewBindings.findChildViewById<TextView>(view, 2131363989) ?: missingView(2131363989)
        val maxPayoutLabel = ViewBindings.findChildViewById<TextView>(view, 2131364096) ?: missingView(2131364096)
        val maxPayoutTaxLabel = ViewBindings.findChildViewById<TextView>(view, 2131364097) ?: missingView(2131364097)
        val maxPayoutTaxValue = ViewBindings.findChildViewById<TextView>(view, 2131364098) ?: missingView(2131364098)
        val maxPayoutValue = ViewBindings.findChildViewById<TextView>(view, 2131364099) ?: missingView(2131364099)
        val minPayoutLabel = ViewBindings.findChildViewById<TextView>(view, 2131364114) ?: missingView(2131364114)
        val minPayoutTaxLabel = ViewBindings.findChildViewById<TextView>(view, 2131364115) ?: missingView(2131364115)
        val minPayoutTaxValue = ViewBindings.findChildViewById<TextView>(view, 2131364116) ?: missingView(2131364116)
        val minPayoutValue = ViewBindings.findChildViewById<TextView>(view, 2131364117) ?: missingView(2131364117)
        val noBonusLabel = ViewBindings.findChildViewById<TextView>(view, 2131364146) ?: missingView(2131364146)
        val noBonusValue = ViewBindings.findChildViewById<TextView>(view, 2131364147) ?: missingView(2131364147)
        val payinTaxLabel = ViewBindings.findChildViewById<TextView>(view, 2131364181) ?: missingView(2131364181)
        val payinTaxValue = ViewBindings.findChildViewById<TextView>(view, 2131364182) ?: missingView(2131364182)
        val payoutLabel = ViewBindings.findChildViewById<TextView>(view, 2131364192) ?: missingView(2131364192)
        val payoutValue = ViewBindings.findChildViewById<TextView>(view, 2131364193) ?: missingView(2131364193)
        val stakeLabel = ViewBindings.findChildViewById<TextView>(view, 2131364296) ?: missingView(2131364296)
        val stakeValue = ViewBindings.findChildViewById<TextView>(view, 2131364297) ?: missingView(2131364297)
        val statusLabel = ViewBindings.findChildViewById<TextView>(view, 2131364302) ?: missingView(2131364302)
        val statusValue = ViewBindings.findChildViewById<TextView>(view, 2131364303) ?: missingView(2131364303)
        val contentLayout = ViewBindings.findChildViewById<ConstraintLayout>(view, 2131364427)
            ?: missingView(2131364427)
        val loadingDialog = ViewBindings.findChildViewById<TicketDialogWidget>(view, 2131364430)
            ?: missingView(2131364430)
        val bottomSpace = ViewBindings.findChildViewById<View>(view, 2131364732) ?: missingView(2131364732)
        val autoCashWidget = ViewBindings.findChildViewById<TicketAutoCashWidget>(view, 2131364776)
            ?: missingView(2131364776)

        // The arguments are positional and must stay in the order of the TicketExpandedBinding
        // constructor parameters; swapping two views of the same type would compile but bind the
        // wrong view.
        viewBinding = TicketExpandedBinding(root, repeatButton, cashOutButton, innerLayout,
            expandIcon, keyboard, noBonusGroup, combinationsGroup, potentialPayoutGroup,
            maxPayoutTaxGroup, minPayoutTaxGroup, payinTaxGroup, payoutGroup, ticketItemsList,
            dividerTop, dividerBottom, totalOddLabel, totalOddValue, bonusLabel,
            bonusValue, cashOutLabel, combinationsLabel, combinationsValue, dateLabel,
            dateValue, maxPayoutLabel, maxPayoutTaxLabel, maxPayoutTaxValue, maxPayoutValue,
            minPayoutLabel, minPayoutTaxLabel, minPayoutTaxValue, minPayoutValue, noBonusLabel,
            noBonusValue, payinTaxLabel, payinTaxValue, payoutLabel, payoutValue,
            stakeLabel, stakeValue, statusLabel, statusValue, contentLayout,
            loadingDialog, bottomSpace, autoCashWidget)

        // The numeric ticket keyboard is attached to the auto cash-out input before the connection
        // is taken from that same input below.
        NumericTicketKeyboardWidget.attachInput(binding.autoCashWidget.input)

        inputConnection = binding.autoCashWidget
            .input
            .onCreateInputConnection(EditorInfo())

        // binding.innerLayout starts hidden; nothing in this view makes it visible again.
        binding.innerLayout.setVisible(false);

        // Each label is looked up through the translator and cast to CharSequence?, so a null
        // result clears the text instead of failing.
        val translator = StringTranslator(context, 5)
        binding.tvInfoTotalPriceLabel.text = translator.invoke(R.string.total_odd) as CharSequence?;
        binding.tvTitleStake.text = translator.invoke(R.string.stake) as CharSequence?;
        binding.tvInfoMaxPotentialPayoutLabel.text = translator.invoke(R.string.maximum_payout) as CharSequence?;
        binding.tvInfoMinPotentialPayoutLabel.text = translator.invoke(R.string.minimum_payout) as CharSequence?;
        binding.tvInfoPayoutLabel.text = translator.invoke(R.string.label_payout) as CharSequence?;
        binding.tvInfoNoBonusLabel.text = translator.invoke(R.string.no_bonus_money) as CharSequence?;
        binding.tvInfoBonusValueLabel.text = translator.invoke(R.string.bonus_value) as CharSequence?;
        binding.tvInfoCombinationCountLabel.text = translator.invoke(R.string.label_combinations) as CharSequence?;
        binding.tvInfoPayinTaxLabel.text = translator.invoke(R.string.payin_tax) as CharSequence?;
        binding.tvInfoMinPayoutTaxLabel.text = translator.invoke(R.string.min_payout_tax) as CharSequence?;
        binding.tvInfoMaxPayoutTaxLabel.text = translator.invoke(R.string.max_payout_tax) as CharSequence?;
        // A placeholder only: updateTicket overwrites this text with the label, amount and
        // currency.
        binding.cashOutButton.text = translator.invoke(R.string.turbo_payout) as CharSequence?;
        binding.tbnRepeat.text = translator.invoke(R.string.repeat_ticket) as CharSequence?;
        binding.tvInfoDateLabel.text = translator.invoke(R.string.label_date) as CharSequence?;
        binding.tvHasCashOut.text = translator.invoke(R.string.cash_out) as CharSequence?;

        // The click handler gets this view and the binding, so it can change either one when
        // tapped.
        binding.expandIcon.setOnClickListener(ClickDispatcher(13, this, binding))

        // Showing and hiding the keyboard are handled by separate action objects that both receive
        // the binding.
        binding.autoCashWidget.setOnInitKeyboard(InitKeyboardAction(14, binding, this))

        binding.autoCashWidget.setOnHideKeyboard(HideKeyboardAction(binding, 12))

        // binding.keyboard's listener is a StringTranslator built with the binding, not with a context
        // as the label translator above is.
        binding.keyboard.setListener(StringTranslator(binding, 13))
    }
}
