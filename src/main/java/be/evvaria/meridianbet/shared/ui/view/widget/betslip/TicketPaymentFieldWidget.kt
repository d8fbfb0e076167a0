/*
 * Shows a payment amount editor with a label and value text for a ticket, and reports the parsed
 * amount to a single listener. The amount is read from the edit text through parseAmount on every
 * access. It is sent on text changes, on focus loss and on clicks on the field. setData writes a
 * new value without triggering the text watcher, so programmatic updates are not echoed back to
 * the listener. onFinishInflate must run before any other member, because getBinding force-unwraps
 * the binding.
 */
package be.evvaria.meridianbet.shared.ui.view.widget.betslip

import android.content.Context
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.EditText
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBindings
import be.evvaria.meridianbet.common.R
import bindings.TicketPaymentFieldBinding
import extensions.parseAmount
import formatting.formatAmount
import payment.PaymentFieldState
import translation.StringTranslator
import java.util.Timer

class TicketPaymentFieldWidget(context: Context, attributeSet: AttributeSet) :
    ConstraintLayout(context, attributeSet, 0) {

    val translator: (Int) -> String = StringTranslator(context)
    private var listener: ((Any?) -> Unit)? = null
    private var binding: TicketPaymentFieldBinding? = null
    private var fieldState: PaymentFieldState? = null

    private val getBinding get() = binding!!

    private var timer: Timer? = null

    /**
     * The text is parsed fresh on every read, and how empty or malformed text is handled depends
     * on parseAmount.
     */
    private val getValue: Double
        get() = parseAmount("${getBinding.editTextPayment.text}")

    /**
     * Only afterTextChanged reports, once per edit, passing the parsed Double.
     */
    private val textWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable) {
            listener?.invoke(getValue)
        }
    }

    /**
     * setRawInputType sets the keyboard class without changing how the text is transformed for
     * display. Losing focus and clicking both resend the current parsed value.
     */
    private fun setEditText(editText: EditText) {
        editText.setRawInputType(InputType.TYPE_CLASS_TEXT)
        editText.setTextIsSelectable(false)
        editText.setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                listener?.invoke(getValue)
            }
        }
        editText.setOnClickListener {
            listener?.invoke(getValue)
        }
    }

    val input: EditText
        get() = getBinding.editTextPayment

    /**
     * The current text is parsed and formatted before comparing. If formatAmount of the field's
     * amount already equals data, nothing is rewritten and the cursor stays where the user left
     * it.
     */
    fun setData(data: String) {
        val currentValue = formatAmount(getValue)
        if (currentValue == data) return
        // The watcher is removed around setText so this update does not call the listener. It is
        // added back afterwards so that user edits still report.
        getBinding.editTextPayment.removeTextChangedListener(textWatcher)
        getBinding.editTextPayment.setText(data)
        // Moves the cursor to the end of the new text, so data of length 4 puts it at index 4.
        getBinding.editTextPayment.setSelection(data.length)
        getBinding.editTextPayment.addTextChangedListener(textWatcher)
    }

    fun setListener(event: ((Any?) -> Unit)?) {
        listener = event
    }

    /**
     * Unlike setData, this keeps the watcher attached, so the listener receives the parsed new
     * value.
     */
    fun setPaymentValue(paymentValue: String) {
        getBinding.editTextPayment.setText(paymentValue)
    }

    /**
     * Reinstalls the focus and click handlers on each call, and each call replaces the previous
     * ones.
     */
    fun showPaymentValue(paymentValue: String?) {
        getBinding.textViewLabel.text = translator(R.string.label_payment)
        getBinding.textViewValue.text = paymentValue
        setEditText(getBinding.editTextPayment)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        val view = LayoutInflater.from(context).inflate(
            R.layout.layout_ticket_payment_field,
            this,
            false
        )
        addView(view)
        var missingId = 2131362354
        val editText = ViewBindings.findChildViewById<EditText>(view, 2131362354)
        if (editText != null) {
            val layout = view as ConstraintLayout
            missingId = 2131363976
            val textViewValue = ViewBindings.findChildViewById<TextView>(view, 2131363976)
            if (textViewValue != null) {
                missingId = 2131364186
                val textViewLabel = ViewBindings.findChildViewById<TextView>(view, 2131364186)
                if (textViewLabel != null) {
                    binding = TicketPaymentFieldBinding(layout, editText, textViewValue, textViewLabel)
                    // The watcher is attached only once the binding exists, because its callback
                    // reads getValue through getBinding.
                    editText.addTextChangedListener(textWatcher)
                    return
                }
            }
        }
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }
}
