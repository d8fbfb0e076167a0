/*
 * Shows a rejection message on a ticket, with a warning icon and an OK button. onFinishInflate
 * inflates the child layout, checks that the required views exist and wires the OK button to
 * errorHandler. showMessage then makes the widget and button visible and fills in the text, so it
 * must follow inflation.
 */
package be.evvaria.meridianbet.shared.ui.view.widget.betslip

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBindings
import be.evvaria.meridianbet.common.R
import bindings.TicketRejectBinding
import extensions.setVisible
import translation.StringTranslator

class TicketRejectWidget(context: Context, attributeSet: AttributeSet) :
    ConstraintLayout(context, attributeSet, 0) {

    private var listener: ((Any?) -> Unit)? = null
    /**
     * Invoked when OK is clicked. When it is null, clicks do nothing.
     */
    var errorHandler: (() -> Unit)? = null
    val translator: (Int) -> String = StringTranslator(context)
    private var binding: TicketRejectBinding? = null

    private val getBinding get() = binding!!

    fun showMessage(message: String) {
        // The widget itself is made visible as well, so a hidden widget appears when a message
        // arrives.
        setVisible(this, true)
        val rejectBinding = getBinding
        setVisible(rejectBinding.buttonOk, true)
        rejectBinding.imageViewIcon.setImageResource(R.drawable.ic_warning)
        rejectBinding.textViewMessage.text = message
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        val view = LayoutInflater.from(context).inflate(
            R.layout.layout_ticket_reject,
            this,
            false
        )
        addView(view)
        var missingId = 2131362065
        val button = ViewBindings.findChildViewById<Button>(view, 2131362065)
        if (button != null) {
            missingId = 2131362234
            // This view must exist, but it is not kept in the binding.
            if (ViewBindings.findChildViewById<ConstraintLayout>(view, 2131362234) != null) {
                missingId = 2131362864
                val imageView = ViewBindings.findChildViewById<ImageView>(view, 2131362864)
                if (imageView != null) {
                    val layout = view as ConstraintLayout
                    // missingId is set to this ID only after the lookup fails, so the exception
                    // still names the right view.
                    val textView = ViewBindings.findChildViewById<TextView>(view, 2131364108)
                    if (textView != null) {
                        binding = TicketRejectBinding(layout, button, imageView, textView)
                        getBinding.buttonOk.setOnClickListener {
                            errorHandler?.invoke()
                        }
                        // The OK label is set once here from the translator, not on each
                        // showMessage call.
                        getBinding.buttonOk.text = translator(R.string.button_ok)
                        return
                    }
                    missingId = 2131364108
                }
            }
        }
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    fun setListener(event: (Any?) -> Unit) {
        listener = event
    }
}
