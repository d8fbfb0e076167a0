/*
 * Drives a ticket's pay button, whose state depends on five boolean flags that must all be true.
 * Each setter stores one flag and calls updateButtonState, which shows a disabling overlay and a
 * grey background unless isSubmittable holds, and a green background otherwise. A click goes
 * through scheduleEnableDelay. When TicketSettings allows payment and the button is submittable,
 * it clears the delay flag for three seconds and sends TicketPayClick to the listener.
 * updatePayout rewrites the labels and sets the payout flag from the payout text.
 */
package be.evvaria.meridianbet.shared.ui.view.widget.betslip

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBindings
import be.evvaria.meridianbet.common.R
import bindings.TicketPaymentButtonBinding
import config.TicketSettings
import events.TicketPayClick
import extensions.setVisible
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import translation.StringTranslator

class TicketPaymentButtonWidget(context: Context, attributeSet: AttributeSet) :
    ConstraintLayout(context, attributeSet, 0) {

    /**
     * Receives TicketPayClick. When it is null, clicks still start the delay but notify no one.
     */
    private var listener: ((Any?) -> Unit)? = null
    var translator: (Int) -> String = StringTranslator(context)
    private var binding: TicketPaymentButtonBinding? = null

    private val getBinding get() = binding!!

    /**
     * These flags are combined with AND in isSubmittable. All of them start true, so the button is
     * submittable until a setter or updatePayout clears one.
     */
    var enableButton = true
    var enableBonusAccountConstraintsValue = true
    var enableDelayedButton = true
    var payoutEnable = true
    var enableButtonPayin = true

    fun scheduleEnableDelay() {
        // Both checks come before the delay starts, so clicking a button that is not submittable
        // does nothing.
        if (TicketSettings.paymentEnabled && isSubmittable()) {
            // The flag is cleared before the listener is called, so the button already looks
            // disabled while the listener runs. A second click within three seconds fails
            // isSubmittable and is ignored.
            setEnableDelayed(false)
            // Blocks repeated submits until the delay has passed
            GlobalScope.launch(Dispatchers.Main) {
                // The coroutine runs on the main dispatcher, so updateButtonState touches the
                // views on the UI thread after the wait.
                delay(3000)
                setEnableDelayed(true)
            }
            listener?.invoke(TicketPayClick)
        }
    }

    private fun setEnableDelayed(value: Boolean) {
        enableDelayedButton = value
        updateButtonState()
    }

    fun setEnableBonusAccountConstraints(value: Boolean) {
        enableBonusAccountConstraintsValue = value
        updateButtonState()
    }

    fun setEnable(value: Boolean) {
        enableButton = value
        updateButtonState()
    }

    fun setEnableSetPayin(value: Boolean) {
        enableButtonPayin = value
        updateButtonState()
    }

    fun setListener(event: ((Any?) -> Unit)?) {
        listener = event
    }

    fun updatePayout(payout: String?) {
        // The payout text is compared exactly: null or "0.00" disables submission, and any other
        // string enables it.
        payoutEnable = payout != null && payout != "0.00"
        getBinding.textViewSubmit.text = translator(R.string.button_submit)
        getBinding.textViewPayout.text = "${translator(R.string.label_payout)} $payout"
        // The empty-payout label always reads zero, whatever payout is passed in.
        getBinding.textViewPayoutEmpty.text = "${translator(R.string.label_payout)} 0.00"
        updateButtonState()
    }

    /**
     * This runs after every flag change, so the overlay and background always match isSubmittable.
     */
    fun updateButtonState() {
        val submittable = isSubmittable()
        // The overlay is visible exactly when submission is not possible.
        setVisible(getBinding.viewDisabled, !submittable)
        getBinding.buttonPay.background = getBinding.root.context.getDrawable(
            if (submittable) {
                R.drawable.background_ticket_green_button
            } else {
                R.drawable.background_ticket_grey_button
            }
        )
    }

    fun isSubmittable(): Boolean {
        return enableButton && payoutEnable && enableDelayedButton && enableButtonPayin && enableBonusAccountConstraintsValue
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        val view = LayoutInflater.from(context).inflate(
            R.layout.layout_ticket_payment_button,
            this,
            false
        )
        addView(view)
        // missingId holds the ID of the next view to look up and is updated before each lookup. If
        // a lookup fails, the exception names that view.
        var missingId = 2131362192
        val button = ViewBindings.findChildViewById<Button>(view, 2131362192)
        if (button != null) {
            missingId = 2131364186
            val textViewSubmit = ViewBindings.findChildViewById<TextView>(view, 2131364186)
            if (textViewSubmit != null) {
                missingId = 2131364190
                val textViewPayout = ViewBindings.findChildViewById<TextView>(view, 2131364190)
                if (textViewPayout != null) {
                    missingId = 2131364191
                    val textViewPayoutEmpty = ViewBindings.findChildViewById<TextView>(view, 2131364191)
                    if (textViewPayoutEmpty != null) {
                        missingId = 2131364646
                        val viewDisabled = ViewBindings.findChildViewById<View>(view, 2131364646)
                        if (viewDisabled != null) {
                            binding = TicketPaymentButtonBinding(
                                view as ConstraintLayout,
                                button,
                                textViewSubmit,
                                textViewPayout,
                                textViewPayoutEmpty,
                                viewDisabled
                            )
                            // The click handler is attached only after the binding exists, because
                            // the click path reaches updateButtonState, which uses getBinding.
                            getBinding.buttonPay.setOnClickListener {
                                scheduleEnableDelay()
                            }
                            return
                        }
                    }
                }
            }
        }
        // Reached only when one of the lookups returned null.
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }
}
