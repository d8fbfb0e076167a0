/*
 * Wraps an InputBetShopWidget under a label so a user can pick a bet shop for a withdrawal. The
 * layout is inflated and bound in init, so its accessors work right after construction. Callers
 * supply the bet-shop list through setBetShops and read the choice back through input and value.
 */
package be.evvaria.meridianbet.shared.ui.view.widget.payments

import translation.StringTranslator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBindings
import be.evvaria.meridianbet.common.R
import be.evvaria.meridianbet.core.modelui.BetShopUI
import databinding.WithdrawAutocompleteBinding
import callbacks.EventCallback

class WithdrawAutocompleteTextViewWidget(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs, 0) {
    val translator: EventCallback = StringTranslator(context, 5)
    private val _binding: WithdrawAutocompleteBinding?
    private val binding get() = _binding!!
    /**
     * Public, and also assignable through setListener.
     */
    var event: EventCallback? = null


    init {
        // Inflated without attaching and then added, so the layout root becomes a child of this
        // widget.
        val view = LayoutInflater.from(context).inflate(2131559106, this, false)
        addView(view)
        val layout = view as ConstraintLayout

        // Finds a child view of the inflated layout, failing with its resource name when it is missing
        fun <T : View> required(id: Int): T = ViewBindings.findChildViewById<T>(view, id)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))

        val betShopInput = required<InputBetShopWidget>(2131362878)
        val chooseBetShopLabel = required<TextView>(2131364408)
        // Assigned here in init, so binding never sees null after construction.
        _binding = WithdrawAutocompleteBinding(layout, betShopInput, chooseBetShopLabel)
    }

    val input: EditText
        get() = binding.betShopInput.editText

    val value: BetShopUI
        get() = binding.betShopInput.value

    fun setInputActive(active: Boolean) {
        // Active passes an empty search text and inactive passes null; what each means is left to
        // setSearchText.
        binding.betShopInput.setSearchText(if (active) "" else null)
    }

    fun setBetShops(payoutOptions: List<BetShopUI>) {
        // The event is passed by its current value, so a listener set after this call does not
        // reach the bet-shop input; call setListener first.
        binding.betShopInput.setupBetShops(payoutOptions, event)
        binding.chooseBetShopLabel.text = translator(R.string.choose_betshop)
    }

    fun setListener(listener: EventCallback) {
        event = listener
    }
}
