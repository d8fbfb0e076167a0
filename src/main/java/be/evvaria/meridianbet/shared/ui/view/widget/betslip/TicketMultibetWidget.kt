/*
 * Vertical LinearLayout that inflates its layout in onFinishInflate, adds it as a child and wraps
 * it in a binding, then fixes its own orientation and padding.
 */
package be.evvaria.meridianbet.shared.ui.view.widget.betslip

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import databinding.TicketMultibetBinding

class TicketMultibetWidget(
    context: Context, attrs: AttributeSet?
) : LinearLayout(context, attrs, 0) {

    private var binding: TicketMultibetBinding? = null

    private val requireBinding: TicketMultibetBinding
        get() = binding!!

    override fun onFinishInflate() {
        super.onFinishInflate()

        val view = LayoutInflater.from(context).inflate(2131559019, this, false)
        addView(view)
        if (view == null) {
            throw NullPointerException("rootView")
        }
        binding = TicketMultibetBinding(view as LinearLayout)

        // Set after inflation, so they override any orientation or padding given in the XML
        // attributes.
        orientation = VERTICAL
        setPadding(0, 0, 0, 0)
    }
}
