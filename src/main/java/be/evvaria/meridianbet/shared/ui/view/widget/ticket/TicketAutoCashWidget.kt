/*
 * Shows a collapsible panel for setting an automatic cash-out amount on one ticket. setTicket
 * stores the ticket's min and max limits and fills the title and limit labels. On each edit,
 * isValidAmount checks the typed amount against those limits. A valid setup click sends a
 * CashOutRequest to the listener, and clearAutoCash resets the shared TicketConstants ids,
 * collapses the panel and empties the input. onFinishInflate must run before the other UI methods,
 * because it builds the binding they all read.
 */
package be.evvaria.meridianbet.shared.ui.view.widget.ticket

import ticket.TicketConstants
import settings.AppSettings
import translation.StringTranslator
import be.evvaria.meridianbet.common.R
import be.evvaria.meridianbet.core.modelui.TicketUI
import databinding.TicketAutoCashBinding
import android.content.Context
import android.text.InputType
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBindings
import extensions.parseAmount
import extensions.setShown
import extensions.setTextChangeAction
import extensions.setVisibleOrGone
import cashout.CashOutRequest
import callbacks.EventCallback
import callbacks.VoidCallback
import java.util.Locale

class TicketAutoCashWidget(
    context: Context,
    attrs: AttributeSet?,
) : ConstraintLayout(context, attrs, 0) {

    private val stringTranslator = StringTranslator(context, 5)
    private var viewBinding: TicketAutoCashBinding? = null
    private var listener: EventCallback? = null
    private var onInitKeyboard: EventCallback? = null
    private var onHideKeyboard: VoidCallback? = null

    /**
     * Throws if read before onFinishInflate has assigned viewBinding.
     */
    private val binding get() = viewBinding!!
    private var ticket: TicketUI? = null
    private var minAmount: Double? = null
    private var maxAmount: Double? = null
    private var isExpanded = false

    /**
     * Parses the text again on every read. Any exception from parseAmount becomes NaN, which
     * isValidAmount treats as invalid.
     */
    private val inputValue: Double
        get() = try {
            binding.editTextInput.text.toString().parseAmount
        } catch (_: Exception) {
            Double.NaN
        }


    /**
     * A null item clears both limits, blanks the amount suffix and hides cancel.
     */
    fun setTicket(item: TicketUI?, isFromTicketDetail: Boolean) {
        ticket = item

        minAmount = item?.minAutomaticCashOutAmount
        maxAmount = item?.maxAutomaticCashOutAmount

        binding.apply {
            // An amount of 0.0 counts as no amount, so the title shows only the label. For
            // example, 15.0 with currency "eur" matches EUR case-insensitively and gives the
            // suffix "15.0 €", using the euro sign.
            val amount = if (item?.automaticCashOutAmount != null && item.automaticCashOutAmount != 0.0) {
                val currency =
                    if (AppSettings.currency.uppercase().equals("EUR")) "\u20AC"
                    else AppSettings.currency

                "${item.automaticCashOutAmount} $currency"
            } else {
                ""
            }
            labelTitle.text = stringTranslator(R.string.label_auto_cashout) + " $amount"
            cancel.setVisibleOrGone(item?.automaticCashOutAmount != null)
            labelMin.setVisibleOrGone(minAmount != null)
            val currencyMax =
                if (AppSettings.currency.uppercase().equals("EUR")) "\u20AC"
                else AppSettings.currency
            val currency =
                if (AppSettings.currency.uppercase().equals("EUR")) "\u20AC"
                else AppSettings.currency
            labelMax.text = "${stringTranslator(R.string.label_autocash_max)} $maxAmount $currencyMax"
            labelMin.text = "${stringTranslator(R.string.label_autocash_min)} $minAmount $currency"
        }

        // From ticket detail, the panel opens only if this ticket's id equals
        // TicketConstants.autoCashTicketId. Elsewhere, isExpanded keeps its earlier value.
        // hideAfterSubmit makes submitCashOut clear the panel right after sending.
        hideAfterSubmit = isFromTicketDetail
        if (isFromTicketDetail) {
            isExpanded = TicketConstants.autoCashTicketId == ticket?.ticketId
        }
        updateArrow()
    }


    /**
     * Draws content visibility and the arrow icon from isExpanded without changing it, so callers
     * must set isExpanded first.
     */
    private fun updateArrow() {
        binding.apply {
            content.setVisibleOrGone(isExpanded)
            expandArrow.setImageResource(
                if (isExpanded) R.drawable.ic_autocash_arrow_up
                else R.drawable.ic_autocash_arrow_down
            )
        }
    }

    /**
     * Does not set isExpanded to false itself. The reset branch (hide keyboard, stop loading,
     * empty input) runs only if a caller has already collapsed the state, as clearAutoCash does.
     */
    fun collapse() {
        updateArrow()
        if (!isExpanded) {
            onHideKeyboard?.invoke()
            setLoading(false)
            binding.editTextInput.setText("")
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        // Inflates with attachToRoot false and then adds the result explicitly, so the inflated
        // ConstraintLayout becomes a child of this widget.
        val vg = LayoutInflater.from(context).inflate(R.layout.ticket_auto_cash, this, false)
        addView(vg)

        // Looks up every required child view; on failure missingId holds the id that was not found
        var missingId = 0
        val boundViews: TicketAutoCashBinding? = run {
            missingId = 2131361968
            val divider = ViewBindings.findChildViewById<View>(vg, missingId) ?: return@run null
            missingId = 2131362017
            val labelTitle = ViewBindings.findChildViewById<Button>(vg, missingId) ?: return@run null
            missingId = 2131362025
            val cancel = ViewBindings.findChildViewById<Button>(vg, missingId) ?: return@run null
            missingId = 2131362093
            val setupButton = ViewBindings.findChildViewById<Button>(vg, missingId) ?: return@run null
            missingId = 2131362232
            val content = ViewBindings.findChildViewById<ConstraintLayout>(vg, missingId) ?: return@run null
            missingId = 2131362349
            val editTextInput = ViewBindings.findChildViewById<EditText>(vg, missingId) ?: return@run null
            missingId = 2131362736
            val expandArrow = ViewBindings.findChildViewById<ImageView>(vg, missingId) ?: return@run null
            // The inflated root fills both the binding root and mainView, the view that setVisible
            // toggles.
            val mainView = vg as ConstraintLayout
            missingId = 2131363457
            val progressCashOut = ViewBindings.findChildViewById<ProgressBar>(vg, missingId) ?: return@run null
            missingId = 2131363464
            val progressLine = ViewBindings.findChildViewById<ProgressBar>(vg, missingId) ?: return@run null
            missingId = 2131363915
            val desc = ViewBindings.findChildViewById<TextView>(vg, missingId) ?: return@run null
            missingId = 2131364061
            val labelMax = ViewBindings.findChildViewById<TextView>(vg, missingId) ?: return@run null
            missingId = 2131364062
            val labelMin = ViewBindings.findChildViewById<TextView>(vg, missingId) ?: return@run null
            missingId = 2131364071
            val labelSetInput = ViewBindings.findChildViewById<TextView>(vg, missingId) ?: return@run null
            TicketAutoCashBinding(
                mainView, divider, labelTitle, cancel, setupButton,
                content, editTextInput, expandArrow, mainView, progressCashOut, progressLine,
                desc, labelMax, labelMin, labelSetInput
            )
        }
        // Fails inflation with the resource name of the first missing child.
        viewBinding = boundViews ?: throw NullPointerException(
            "Missing required view with ID: ".plus(vg.resources.getResourceName(missingId))
        )

        binding.editTextInput.apply {
            // Each focus change, gained or lost, and each click pass the EditText itself to
            // onInitKeyboard.
            setRawInputType(InputType.TYPE_CLASS_TEXT)
            setTextIsSelectable(false)
            setOnFocusChangeListener { _, _ ->
                onInitKeyboard?.invoke(this)
            }
            setOnClickListener {
                onInitKeyboard?.invoke(this)
            }
        }

        binding.apply {
            // These plain labels stand until setTicket appends the amount and the limits.
            labelTitle.text = stringTranslator(R.string.label_auto_cashout)
            desc.text = stringTranslator(R.string.label_auto_cashout_desc)
            cancel.text = stringTranslator(R.string.label_cancel_auto_cashout)
            labelSetInput.text = stringTranslator(R.string.label_autocash_input)
            labelMax.text = stringTranslator(R.string.label_autocash_max)
            labelMin.text = stringTranslator(R.string.label_autocash_min)
            setupButton.text = stringTranslator(R.string.label_autocash_setup)
            // The arrow and the title both toggle the panel. In this case onInitKeyboard receives
            // null instead of the field.
            expandArrow.setOnClickListener {
                isExpanded = !isExpanded
                updateArrow()
                onInitKeyboard?.invoke(null)
            }
            labelTitle.setOnClickListener {
                isExpanded = !isExpanded
                updateArrow()
                onInitKeyboard?.invoke(null)
            }
            // Setup always expands first. A valid amount is sent; otherwise the field goes to
            // onInitKeyboard for correction. For example, with min 2.0, an input of 1.5 is not
            // sent.
            setupButton.setOnClickListener {
                isExpanded = true
                updateArrow()
                if (isValidAmount()) {
                    submitCashOut()
                } else {
                    onInitKeyboard?.invoke(editTextInput)
                }
            }

            cancel.setOnClickListener {
                clearAutoCash()
            }

            // The button is enabled only for a valid amount. The red background appears only for
            // non-blank invalid text, so empty text keeps the normal look while the button stays
            // disabled. labelMax shows only while there is text and a max is set.
            editTextInput.setTextChangeAction { text ->
                setupButton.isEnabled = isValidAmount()
                if (editTextInput.text.toString().trim().isEmpty()) {
                    editTextInput.setBackgroundResource(R.drawable.bg_autocash_input)
                } else {
                    editTextInput.setBackgroundResource(
                        if (isValidAmount()) R.drawable.bg_autocash_input
                        else R.drawable.bg_autocash_input_red
                    )
                }
                labelMax.setVisibleOrGone(maxAmount != null && text.trim().isNotEmpty())
            }
        }
    }

    private var hideAfterSubmit = false

    /**
     * The setup click handler is the only caller, and it checks isValidAmount first, so inputValue
     * is a number here. Loading starts before the listener is invoked.
     */
    private fun submitCashOut() {
        setLoading(true)
        listener?.invoke(CashOutRequest(ticket?.ticketId ?: "", inputValue))
        // When this branch runs, clearAutoCash calls setLoading(false), so the loading state set
        // above ends at once.
        if (hideAfterSubmit) {
            clearAutoCash()
        }
    }

    /**
     * Clearing the shared ids means a later setTicket from ticket detail leaves this panel closed.
     * isExpanded is set to false before collapse so that collapse takes its reset branch.
     */
    fun clearAutoCash() {
        TicketConstants.autoCashTicketId = ""
        TicketConstants.autoCashRequestId = ""
        isExpanded = false
        collapse()
        setLoading(false)
        binding.editTextInput.setText("")
        onHideKeyboard?.invoke()
    }

    fun isValidAmount(): Boolean {
        // Whitespace-only text is rejected before any parsing.
        val amount = binding.editTextInput.text.toString().trim()
        if (amount.isBlank()) return false

        // Both bounds are inclusive. With min 2.0 and max 100.0, the values 2.0 and 100.0 pass,
        // while 1.99 and 100.01 fail. Text that is no amount fails.
        return when {
            inputValue.isNaN() -> false
            minAmount != null && inputValue < minAmount!! -> false
            maxAmount != null && inputValue > maxAmount!! -> false
            else -> true
        }
    }

    fun setListener(event: EventCallback) {
        listener = event
    }

    fun setOnInitKeyboard(value: EventCallback) {
        onInitKeyboard = value
    }

    fun setOnHideKeyboard(value: VoidCallback) {
        onHideKeyboard = value
    }

    /**
     * progressLine takes the setup button's place while loading. With no automatic amount, cancel
     * and progressCashOut stay hidden. Otherwise progressCashOut replaces cancel while loading.
     */
    fun setLoading(loading: Boolean) {
        binding.apply {
            progressLine.setShown(loading)
            setupButton.setShown(!loading)
            if (ticket?.automaticCashOutAmount == null) {
                cancel.setVisibleOrGone(false)
                progressCashOut.setShown(false)
            } else {
                progressCashOut.setShown(loading)
                cancel.setShown(!loading && ticket?.automaticCashOutAmount != null)
            }
        }
    }

    /**
     * Toggles the inflated root, not this outer layout.
     */
    fun setVisible(visible: Boolean) {
        binding.mainView.setVisibleOrGone(visible)
    }

    fun getInput(): EditText = binding.editTextInput
}
