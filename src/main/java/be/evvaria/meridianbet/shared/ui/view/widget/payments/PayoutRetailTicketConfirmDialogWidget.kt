/*
 * A dialog-style widget where the user enters a payout code for a retail ticket and submits it.
 * The views are built in onFinishInflate. The submit button is enabled only while the code field
 * is not empty, and it passes the typed text to listener. setLoading covers the input and swaps
 * the button for a progress bar while a request runs. reset clears the field and shows or hides
 * the whole widget, and hiding it also forgets ticket, which holds the ticket the entered code
 * belongs to.
 */
package be.evvaria.meridianbet.shared.ui.view.widget.payments

import translation.StringTranslator
import android.content.Context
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
import be.evvaria.meridianbet.common.R
import databinding.PayoutRetailTicketConfirmDialogBinding
import extensions.setTextChangedCallback
import extensions.setVisible
import extensions.setVisibleOrInvisible
import callbacks.EventCallback

class PayoutRetailTicketConfirmDialogWidget(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs, defaultValue) {
    private var binding: PayoutRetailTicketConfirmDialogBinding? = null
    /**
     * checkNotNull throws IllegalStateException if any member that needs views is used before
     * onFinishInflate.
     */
    private fun getBinding() = checkNotNull(binding)

    /**
     * Called with a string resource id; each result is cast to CharSequence before it is shown.
     */
    val translator: EventCallback = StringTranslator(context, 5)

    /**
     * Read from the binding on each access, so it throws like getBinding before inflation.
     */
    val input: EditText get() = getBinding().editTextQuickCode

    private var listener: EventCallback? = null
    var ticket: String = ""

    /**
     * Another name for ticket, with no extra logic.
     */
    var ticketId: String
        get() = ticket
        set(value) {
            ticket = value
        }

    /**
     * reset(true) clears the code but keeps ticket, while reset(false) also empties ticket and
     * hides the widget. Both hide the overlay and the loader and show the submit button again.
     */
    fun reset(visibility: Boolean) {
        val b = getBinding()
        b.editTextQuickCode.setText("")
        b.viewOverInput.setVisible(false)
        b.progress.setVisible(false)
        b.buttonSubmit.setVisibleOrInvisible(true)
        if (!visibility) ticket = ""
        setVisible(visibility)
    }

    /**
     * While loading, viewOverInput is shown over the field and the submit button is hidden;
     * passing false reverses this.
     */
    fun setLoading(loading: Boolean) {
        val b = getBinding()
        b.viewOverInput.setVisible(loading)
        b.progress.setVisibleOrInvisible(loading)
        b.buttonSubmit.setVisibleOrInvisible(!loading)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        val rootView = LayoutInflater.from(context).inflate(2131559032, this, false)
        addView(rootView)
        val back = ViewBindings.findChildViewById<View>(rootView, 2131361966)
            ?: throw NullPointerException("Missing required view with ID: ${rootView.resources.getResourceName(2131361966)}")
        val button = ViewBindings.findChildViewById<Button>(rootView, 2131362098)
            ?: throw NullPointerException("Missing required view with ID: ${rootView.resources.getResourceName(2131362098)}")
        val input = ViewBindings.findChildViewById<EditText>(rootView, 2131362355)
            ?: throw NullPointerException("Missing required view with ID: ${rootView.resources.getResourceName(2131362355)}")
        val inputClear = ViewBindings.findChildViewById<ImageView>(rootView, 2131362759)
            ?: throw NullPointerException("Missing required view with ID: ${rootView.resources.getResourceName(2131362759)}")
        // Cast before the remaining lookups; a root that is not a ConstraintLayout throws
        // ClassCastException here.
        val rootView1 = rootView as ConstraintLayout
        val loader = ViewBindings.findChildViewById<ProgressBar>(rootView, 2131363451)
            ?: throw NullPointerException("Missing required view with ID: ${rootView.resources.getResourceName(2131363451)}")
        val contentView = ViewBindings.findChildViewById<View>(rootView, 2131363650)
            ?: throw NullPointerException("Missing required view with ID: ${rootView.resources.getResourceName(2131363650)}")
        val title = ViewBindings.findChildViewById<TextView>(rootView, 2131364333)
            ?: throw NullPointerException("Missing required view with ID: ${rootView.resources.getResourceName(2131364333)}")
        val viewOverInput = ViewBindings.findChildViewById<View>(rootView, 2131364676)
            ?: throw NullPointerException("Missing required view with ID: ${rootView.resources.getResourceName(2131364676)}")
        // Arguments follow the binding constructor's order, so swapping two views of the same type
        // would compile but wire the wrong views.
        binding = PayoutRetailTicketConfirmDialogBinding(rootView1, back, button, input, inputClear, loader, contentView, title, viewOverInput)
        val b = getBinding()
        b.title.text = translator.invoke(R.string.enter_payout_code) as CharSequence
        b.editTextQuickCode.setTextChangedCallback {
            b.buttonSubmit.isEnabled = it.isNotEmpty()
        }
        b.editTextQuickCode.hint = translator.invoke(R.string.enter_payout_code_input) as CharSequence
        val buttonText = translator.invoke(R.string.retail_payout) as CharSequence
        b.buttonSubmit.text = buttonText
        // The listener gets only the typed code; the caller reads ticketId to link the code to its
        // ticket.
        b.buttonSubmit.setOnClickListener {
            listener?.invoke(b.editTextQuickCode.text.toString())
        }
        // The clear icon does more than empty the field: it hides the whole widget and forgets the
        // ticket.
        b.inputClear.setOnClickListener {
            reset(false)
        }
    }

    fun setListener(ev: EventCallback) {
        listener = ev
    }

    companion object {
        const val defaultValue = 0
    }
}
