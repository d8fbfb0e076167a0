/*
 * Lets the user pick a stored phone number or type a new one, and tracks whether the result is
 * usable. onFinishInflate builds the binding by hand and wires the child picker and edit text back
 * to onSelectionChanged and onInputChanged; showNumbers must come later to fill the picker. Both
 * callbacks recompute validity from selectedNumber and the typed text, and they tell
 * validityListener only when it flips. data then yields whichever value applies, and each pick is
 * also copied to the shared PhoneNumberHolder.
 */
package be.evvaria.meridianbet.shared.ui.view.widget.payments.phonunumber

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ProgressBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.viewbinding.ViewBindings
import be.evvaria.meridianbet.common.R
import be.evvaria.meridianbet.core.modelui.PaymentMethodUI
import be.evvaria.meridianbet.shared.ui.view.widget.inputs.CommonEditText
import databinding.PhoneNumbersBinding
import extensions.setVisible
import translation.Translations
import state.PhoneNumberHolder

class PhoneNumbersWidget(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs, 0) {

    val translator = Translations.createStringTranslator(context)
    var selectedNumber: String? = null
    private var _binding: PhoneNumbersBinding? = null
    private val binding get() = _binding!!
    private var selectionListener: ((String) -> Unit)? = null
    /**
     * Starts false, so the first valid selection reports true to validityListener.
     */
    private var valid = false
    var validityListener: ((Boolean) -> Unit)? = null

    /**
     * When null, any non-empty input counts as valid. Otherwise the whole input must match the
     * pattern.
     */
    var phoneRegex: String? = null

    /**
     * Example: selectedNumber "new" with typed "123" gives "123"; selectedNumber "456" gives
     * "456"; null gives "".
     */
    val data get() = if (selectedNumber == "new" || selectedNumber == "") binding.editTextNewNumber.value ?: "" else selectedNumber ?: ""

    fun showNewNumberHint(paymentMethodUI: PaymentMethodUI) {
        binding.editTextNewNumber.setHint(translator.invoke(R.string.lp_new_phone_number))
    }



    fun showNumbers(list: List<String>, hideNewNumber: Boolean) {
        // Example: list ["a","b"] with hideNewNumber false becomes ["a","b","new"]. An empty list
        // becomes ["new"], so the first selection is the new-number entry and its input appears.
        // With hideNewNumber true, an empty list hides the picker.
        val items = if (hideNewNumber) list else list.toMutableList().apply { add("new") }
        // The input stays hidden until onSelectionChanged sees "new". The initial pick from
        // bindList then sets its visibility again.
        binding.layoutNewNumber.setVisible(false)
        binding.autocompletePhoneNumbers.setVisible(items.isNotEmpty())
        binding.autocompletePhoneNumbers.bindList(items, hideNewNumber)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // The layout is inflated without attaching and then added, so view is the layout root that
        // the lookups search and that the binding wraps.
        val view = LayoutInflater.from(context).inflate(2131559037, this, false)
        addView(view)
        // Required children are looked up in turn; the id being looked up is reported when one is missing
        var missingId = 2131362167
        val widget: AutocompleteChoosePhoneNumberWidget? = ViewBindings.findChildViewById(view, 2131362167)
        if (widget != null) {
            missingId = 2131362587
            val group: Group? = ViewBindings.findChildViewById(view, 2131362587)
            if (group != null) {
                missingId = 2131362884
                val editText: CommonEditText? = ViewBindings.findChildViewById(view, 2131362884)
                if (editText != null) {
                    missingId = 2131363007
                    val layout: ConstraintLayout? = ViewBindings.findChildViewById(view, 2131363007)
                    if (layout != null) {
                        missingId = 2131363463
                        if (ViewBindings.findChildViewById<ProgressBar>(view, 2131363463) != null) {
                            missingId = 2131364692
                            val separator: View? = ViewBindings.findChildViewById(view, 2131364692)
                            if (separator != null) {
                                // Listeners are attached only once the binding exists. Any member
                                // that reads binding throws if called before this point.
                                _binding = PhoneNumbersBinding(view as ConstraintLayout, widget, group, editText, layout, separator)
                                binding.editTextNewNumber.onChangedListener =
                                    { text -> onInputChanged(text) }
                                binding.autocompletePhoneNumbers.onValueChangedListener = { select -> onSelectionChanged(select) }
                                return
                            }
                        }
                    }
                }
            }
        }
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    fun onInputChanged(current: String) {
        // The error shows whenever the input fails isInputValid, even while a stored number is
        // selected. Overall validity below depends on the selection.
        if (!isInputValid()) {
            binding.editTextNewNumber.setError(
                translator.invoke(
                    R.string.lp_error
                )
            )
        } else {
            binding.editTextNewNumber.clearError()
        }
        val isValid = isSelectionValid()
        // Notifies only on a change, so further typing that keeps the state valid sends nothing
        // more.
        if (valid != isValid) {
            valid = isValid
            validityListener?.invoke(valid)
        }
    }

    fun isSelectionValid(): Boolean {
        // The "new" sentinel defers to the typed text; any other non-empty number is valid as it
        // is.
        return if (selectedNumber == "new") {
            isInputValid()
        } else {
            !selectedNumber.isNullOrEmpty()
        }
    }

    /**
     * Without a regex, the length is compared with 0 twice, giving 1 for any text and 0 for empty
     * or null, so the result is true only for non-empty input. For example, "12" gives 1 > 0.
     */
    fun isInputValid() =
        phoneRegex?.toRegex()?.matches(
            binding.editTextNewNumber.value
                ?: ""
        ) ?: (binding.editTextNewNumber.value?.length?.compareTo(0)?.compareTo(0) ?: 0 > 0)

    /**
     * Routes the child picker's onNewNumberClickListener to l. Needs the binding from
     * onFinishInflate.
     */
    fun setSelectionListener(l: (String) -> Unit) {
        selectionListener = l
        binding.autocompletePhoneNumbers.onNewNumberClickListener = {
            selectionListener?.invoke(it)
        }
    }

    private fun onSelectionChanged(select: String) {
        // The shared holder is written before validity is checked, so it holds every pick, valid
        // or not.
        PhoneNumberHolder.selectedValue = select
        selectedNumber = select
        binding.layoutNewNumber.setVisible(selectedNumber == "new")
        val isValid = isSelectionValid()
        if (valid != isValid) {
            valid = isValid
            validityListener?.invoke(valid)
        }
    }

    fun clearInput() {
        binding.editTextNewNumber.value = ""
    }

    fun hideProgress(visible: Boolean) {
        binding.groupProgress.setVisible(false)
    }

    companion object {
        const val INITIAL_INDEX = 0
    }
}
