/*
 * Shows one chosen phone number with a collapsible list of alternatives. bindList inflates the
 * layout if needed, selects the first number and creates the ChoosePhoneNumberAdapter once. Taps
 * on either header row call toggleRecyclerView, and picks from the adapter come back through
 * selectNumber with fromList true, which closes the list. selectNumber switches between the
 * selected-number row and the new-number row, keyed on the sentinel "new", and reports every pick,
 * the initial one included, to onValueChangedListener.
 */
package be.evvaria.meridianbet.shared.ui.view.widget.payments.phonunumber

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import be.evvaria.meridianbet.common.R
import databinding.AutocompletePhoneNumberBinding
import extensions.hideKeyboard
import extensions.setVisible
import translation.Translations
import phonenumber.ChoosePhoneNumberAdapter

class AutocompleteChoosePhoneNumberWidget(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs, 0) {

    companion object {
        const val INITIAL_INDEX = 0
    }

    private var _binding: AutocompletePhoneNumberBinding? = null
    private val binding get() = _binding!!
    val translator = Translations.createStringTranslator(context)
    var recyclerVisible = false
    var list = listOf<String>()
    var onValueChangedListener: ((String) -> Unit)? = null
    var selectedValue = ""

    /**
     * Reads the choice held by the adapter, not selectedValue. The cast throws unless bindList has
     * set the adapter first.
     */
    val value get() = (binding.recyclerViewValues.adapter as ChoosePhoneNumberAdapter).selectedValue

    var onNewNumberClickListener: ((String) -> Unit)? = null

    fun bindList(list: List<String>, hideNewNumber: Boolean) {
        this.list = list
        // The layout is inflated once, here only when onFinishInflate has not; later calls reuse
        // its views.
        if (_binding == null) _binding = AutocompletePhoneNumberBinding.inflate(LayoutInflater.from(context), this)
        with(binding) {
            textViewAvailableNumbersLabel.text = translator.invoke(R.string.lp_available_numbers)
            textViewNewNumberLabel.text = translator.invoke(R.string.lp_new_phone_number)
            layoutNewNumber.setOnClickListener { toggleRecyclerView() }
            layoutSelectedNumber.setOnClickListener { toggleRecyclerView() }
        }
        // An empty list leaves selectedValue and the shown text unchanged and fires no listener.
        if (list.isNotEmpty()) {
            selectedValue = list[INITIAL_INDEX]
            selectNumber(list[INITIAL_INDEX], false)
        }
        // The adapter is built only on the first call, so the hideNewNumber flag and starting
        // selection it receives stay fixed. Later calls only submit the new list.
        if (binding.recyclerViewValues.adapter == null) {
            binding.recyclerViewValues.adapter = ChoosePhoneNumberAdapter(hideNewNumber, selectedValue, { v ->
                selectNumber(
                    v, true
                )
            },
                { v ->
                    selectNumber(
                        v, true
                    )
                })
        }
        (binding.recyclerViewValues.adapter as ChoosePhoneNumberAdapter?)?.submitList(this.list)
    }

    /**
     * Opening turns the arrow down and hides the keyboard; closing turns the arrow right.
     */
    fun toggleRecyclerView() {
        recyclerVisible = !recyclerVisible
        binding.recyclerViewValues.setVisible(recyclerVisible)
        binding.imageViewArrow.setImageDrawable(
            context.getDrawable(
                if (recyclerVisible) R.drawable.ic_arrow_down_theme
                else R.drawable.ic_arrow_right_theme
            )
        )
        if (recyclerVisible) {
            context.hideKeyboard(binding.recyclerViewValues)
        }
    }


    fun selectNumber(number: String, fromList: Boolean) {
        binding.run {
            textViewMessage.setText("")
            textViewMessage.setTextColor(context.getColor(R.color.secondary_text_color))
            layoutNewNumber.setBackgroundResource(R.drawable.background_edit_text_unfocused)
            layoutSelectedNumber.setBackgroundResource(R.drawable.background_edit_text_unfocused)
        }
        // A pick from the list arrives while the list is open, so toggling here closes it. The
        // initial pick from bindList passes false and leaves the list alone.
        if (fromList) {
            toggleRecyclerView()
        }
        selectedValue = number
        // A number not found in list leaves the previously shown text in place.
        if (selectedValue != "new") {
            val selectedNumber = list.find { it == selectedValue }
            if (selectedNumber != null) {
                binding.textViewSelectedNumber.setText(selectedNumber)
            }
        }
        binding.layoutNewNumber.setVisible(selectedValue == "new")
        binding.layoutSelectedNumber.setVisible(selectedValue != "new")

        // Fires on every selection, so the owner also learns the first item chosen by bindList if
        // the listener is set beforehand.
        onValueChangedListener?.invoke(number)

    }

    /**
     * When the widget is built from XML, the layout is inflated here and bindList then reuses this
     * binding.
     */
    override fun onFinishInflate() {
        _binding = AutocompletePhoneNumberBinding.inflate(LayoutInflater.from(context), this)
        super.onFinishInflate()
    }
}
