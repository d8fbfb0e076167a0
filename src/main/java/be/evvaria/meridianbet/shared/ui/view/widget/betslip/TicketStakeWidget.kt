/*
 * Provides a stake input for a ticket, with clear and done buttons and a label, and reports to a
 * single listener. Text changes and focus loss send the stake parsed by parseAmount. A click on
 * the field instead sends the stake type set by setupInput, so the listener receives values of
 * different types. setStakeValue and clearInput write text with the watcher detached, so
 * programmatic changes are not reported. onFinishInflate must come before every other call,
 * because getBinding force-unwraps the binding.
 */
package be.evvaria.meridianbet.shared.ui.view.widget.betslip

import android.content.Context
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBindings
import be.evvaria.meridianbet.common.R
import bindings.TicketStakeBinding
import extensions.parseAmount
import formatting.formatAmount

class TicketStakeWidget(context: Context, attributeSet: AttributeSet) :
    ConstraintLayout(context, attributeSet, 0) {

    private var listener: ((Any?) -> Unit)? = null
    private var binding: TicketStakeBinding? = null

    private val getBinding get() = binding!!

    /**
     * Starts as an empty string and is replaced by setupInput, possibly with null. It is sent
     * as-is on field clicks.
     */
    private var stakeType: String? = ""

    /**
     * Reports the parsed amount once per edit, including the edit made by the clear button.
     */
    private val textWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable) {
            listener?.invoke(parseAmount(getStakeValue))
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
    }

    private val getStakeValue: String get() = "${getBinding.editTextStake.text}"

    private fun setEditText(editText: EditText) {
        editText.setRawInputType(InputType.TYPE_CLASS_TEXT)
        editText.setTextIsSelectable(false)
        editText.setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                listener?.invoke(parseAmount(getStakeValue))
            }
        }
        editText.setOnClickListener {
            // Sends the stored type instead of the amount, so the listener must accept a String or
            // null as well as a parsed amount.
            listener?.invoke(stakeType)
        }
    }

    private fun setType(type: String?) {
        this.stakeType = type
    }

    /**
     * Empties the field without notifying the listener. The clear button also empties it, but its
     * setText goes through the watcher.
     */
    fun clearInput() {
        input.removeTextChangedListener(textWatcher)
        input.setText("")
        input.addTextChangedListener(textWatcher)
    }

    val input: EditText
        get() = getBinding.editTextStake

    fun setupInput(type: String?) {
        setEditText(getBinding.editTextStake)
        setType(type)

        val stakeBinding = getBinding
        // Clearing here goes through the attached watcher, so the listener receives the parsed
        // empty text.
        stakeBinding.buttonClear.setOnClickListener {
            stakeBinding.editTextStake.setText("")
        }
        stakeBinding.buttonDone.setOnClickListener {
            // Clearing focus fires the focus listener from setEditText, which sends the parsed
            // amount.
            stakeBinding.editTextStake.clearFocus()
        }
    }

    fun setLabel(label: String?) {
        getBinding.textViewLabel.text = label
    }

    /**
     * For a stake of 10.0, the field shows formatAmount(10.0) with the cursor after its last
     * character, and the listener is not called.
     */
    fun setStakeValue(stake: Double) {
        input.removeTextChangedListener(textWatcher)
        input.setText(formatAmount(stake))
        input.setSelection(input.text.length)
        input.addTextChangedListener(textWatcher)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        val view = LayoutInflater.from(context).inflate(
            R.layout.layout_ticket_stake,
            this,
            false
        )
        addView(view)
        var missingId = 2131362096
        val buttonDone = ViewBindings.findChildViewById<Button>(view, 2131362096)
        if (buttonDone != null) {
            missingId = 2131362097
            val buttonClear = ViewBindings.findChildViewById<Button>(view, 2131362097)
            if (buttonClear != null) {
                missingId = 2131362359
                val editText = ViewBindings.findChildViewById<EditText>(view, 2131362359)
                if (editText != null) {
                    missingId = 2131364295
                    val textViewLabel = ViewBindings.findChildViewById<TextView>(view, 2131364295)
                    if (textViewLabel != null) {
                        binding = TicketStakeBinding(
                            view as ConstraintLayout,
                            buttonDone,
                            buttonClear,
                            editText,
                            textViewLabel
                        )
                        // The watcher is attached once here. Later programmatic writes detach it
                        // and reattach it around each setText.
                        binding?.editTextStake?.addTextChangedListener(textWatcher)
                        return
                    }
                }
            }
        }
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    fun setListener(event: ((Any?) -> Unit)?) {
        listener = event
    }
}
