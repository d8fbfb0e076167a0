/*
 * Builds a phone-number form inside a ConstraintLayout. After inflation it fills its texts from
 * the translator, puts the prefix in the input and wires the checkbox, button, keyboard action,
 * logo and terms text. A submit validates the input, swaps the button for the progress view and
 * passes the typed number to the listener as a CytetoSubmitEvent. Logo and terms clicks go to
 * eventHandler rather than the listener. The binding exists only after onFinishInflate, so
 * setError and setPrefix must not be called before it.
 */
package be.evvaria.meridianbet.shared.ui.view.widget.fastregister

import I8.CytetoEventHandler
import I8.CytetoSubmitEvent
import translation.Translations
import be.evvaria.meridianbet.common.R
import be.evvaria.meridianbet.common.util.BuildConfigUtil
import databinding.WidgetCytetoMtsBinding
import extensions.setKeyboardAction
import extensions.setVisible
import callbacks.EventCallback
import android.content.Context
import android.text.Selection
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout

class CytetoMtsWidget(
    context: Context, attrs: AttributeSet?
) : ConstraintLayout(context, attrs, 0) {

    private var _binding: WidgetCytetoMtsBinding? = null
    /**
     * Throws NullPointerException until onFinishInflate has assigned _binding.
     */
    private val binding: WidgetCytetoMtsBinding get() = _binding!!
    private var listener: EventCallback? = null
    var eventHandler: CytetoEventHandler? = null
    /**
     * The start value depends on the build flavor; setPrefix replaces it and refills the input.
     */
    private var countryPrefix: String = if (BuildConfigUtil.FLAVOR == "rs") "381" else "382"
    val translator: EventCallback = Translations.translator(context)

    override fun onFinishInflate() {
        super.onFinishInflate()
        _binding = WidgetCytetoMtsBinding.inflate(LayoutInflater.from(context), this, true)
        with(binding) {
            // Each translator result is cast to String, so a result of another type throws
            // ClassCastException here.
            title.text = translator.invoke(R.string.mts_title) as String
            description.text = translator.invoke(R.string.mts_desc) as String
            termsDescription.text = translator.invoke(R.string.mts_terms_description) as String
            button.text = translator.invoke(R.string.button_mts) as String
            subtitle.text = translator.invoke(R.string.please_enter_your_mobile_phone) as String
            phoneInput.hint = translator.invoke(R.string.phone_number_mts) as String
            // The button is enabled, and the keyboard action submits, only while the terms box is
            // checked.
            acceptTerms.setOnCheckedChangeListener { _, isChecked -> button.isEnabled = isChecked }
            cytetoLogo.setOnClickListener { eventHandler?.onTypewriterClick() }
            button.setOnClickListener { submit(this) }
            phoneInput.setKeyboardAction { if (acceptTerms.isChecked) submit(this) }
            termsDescription.setOnClickListener { eventHandler?.onTermsAndConditionsClick() }
            // Runs last, so the input opens holding only the prefix with the cursor after it.
            setPrefix(countryPrefix)
        }
    }

    // Shows the progress in place of the button and sends the entered number
    private fun submit(phoneBinding: WidgetCytetoMtsBinding) {
        if (validateInput()) {
            binding.progress.setVisible(true)
            binding.button.setVisible(false)
            // The progress view stays shown and the button stays hidden after this call, because
            // no code in this class switches them back.
            listener?.invoke(CytetoSubmitEvent(phoneBinding.phoneInput.text.toString()))
        }
    }

    fun setError(stringId: Int?) {
        if (stringId == null) {
            binding.phoneInput.error = null
        } else {
            binding.phoneInput.error = translator.invoke(stringId) as String
        }
    }

    fun setListener(event: EventCallback) {
        this.listener = event
    }

    fun setPrefix(prefix: String) {
        binding.apply {
            countryPrefix = prefix
            phoneInput.setText(countryPrefix)
            // Puts the cursor at the end, so typed digits follow the prefix.
            Selection.setSelection(phoneInput.text, phoneInput.text.toString().length)
        }
    }

    private fun validateInput(): Boolean {
        // Needs more than three characters, so the prefix alone fails. For example, "382" has
        // length 3 and fails, while "3826" passes.
        val isValid = binding.phoneInput.text.toString().length > 3
        if (!isValid) {
            setError(R.string.error_required_field)
        } else {
            setError(null)
        }
        return isValid
    }
}
