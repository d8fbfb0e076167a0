/*
 * Builds a phone-number form that starts with the prefix "382". The button is enabled only while
 * the terms box is checked. The button and the keyboard action both validate the input, call
 * setLoading(true) and send the typed number to the listener as a CytetoSubmitEvent. The terms
 * text sends CytetoTnCEvent through the same listener. The owner calls setLoading(false) to show
 * the input group again and setError to show a translated message on the input. The binding exists
 * only after onFinishInflate.
 */
package be.evvaria.meridianbet.shared.ui.view.widget.fastregister

import I8.CytetoSubmitEvent
import I8.CytetoTnCEvent
import translation.Translations
import be.evvaria.meridianbet.common.R
import databinding.WidgetCytetoTelecomBinding
import extensions.setVisible
import extensions.setKeyboardAction
import callbacks.EventCallback
import android.content.Context
import android.text.Selection
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout

class CytetoTelecomWidget(
    context: Context, attrs: AttributeSet?,
) : ConstraintLayout(context, attrs, 0) {
    private var _binding: WidgetCytetoTelecomBinding? = null
    /**
     * Throws NullPointerException until onFinishInflate has assigned _binding.
     */
    private val binding: WidgetCytetoTelecomBinding get() = _binding!!
    val translator: EventCallback = Translations.translator(context)
    private var listener: EventCallback? = null
    private var countryPrefix = "382"

    override fun onFinishInflate() {
        super.onFinishInflate()
        _binding = WidgetCytetoTelecomBinding.inflate(LayoutInflater.from(context), this, true)
        with(binding) {
            // Each translator result is cast to String, so a result of another type throws
            // ClassCastException.
            title.text = translator.invoke(R.string.cyteto_telecom_title) as String
            description.text = translator.invoke(R.string.cyteto_telecom_desc) as String
            termsDescription.text = translator.invoke(R.string.cyteto_telecom_terms) as String
            fastRegistrationText.text = translator.invoke(R.string.fast_registration) as String
            poweredByCytetoText.text = translator.invoke(R.string.powered_by_cyteto) as String
            subtitle.text = translator.invoke(R.string.please_enter_your_mobile_phone_mtel) as String
            phoneInput.hint = translator.invoke(R.string.cyteto_phone_number) as String
            acceptTerms.setOnCheckedChangeListener { _, isChecked -> button.isEnabled = isChecked }
            button.setOnClickListener {
                if (validateInput()) {
                    setLoading(true)
                    // If no listener is set, the form still switches to loading, but the number is
                    // not sent anywhere.
                    listener?.invoke(CytetoSubmitEvent(phoneInput.text.toString()))
                }
            }
            // The keyboard submit repeats the button path, which needs the terms box checked.
            phoneInput.setKeyboardAction {
                if (acceptTerms.isChecked && validateInput()) {
                    setLoading(true)
                    listener?.invoke(CytetoSubmitEvent(phoneInput.text.toString()))
                }
            }
            termsDescription.setOnClickListener { listener?.invoke(CytetoTnCEvent) }
            setPrefix(countryPrefix)
        }
    }

    fun setError(stringId: Int?) {
        // A null id clears the error. Any other id is translated and shown on the phone input.
        if (stringId == null) {
            binding.phoneInput.error = null
        } else {
            binding.phoneInput.error = translator.invoke(stringId) as String
        }
    }

    fun setLoading(isLoading: Boolean) {
        binding.apply {
            // The progress view and the input group always have opposite visibility.
            progress.setVisible(isLoading)
            inputGroup.setVisible(!isLoading)
        }
    }

    fun setListener(event: EventCallback) {
        this.listener = event
    }

    fun setPrefix(prefix: String) {
        binding.apply {
            countryPrefix = prefix
            // setText replaces everything typed so far with the prefix.
            phoneInput.setText(countryPrefix)
            Selection.setSelection(phoneInput.text, phoneInput.text.toString().length)
        }
    }

    private fun validateInput(): Boolean {
        // Needs more than three characters. For example, "382" alone has length 3 and fails, while
        // "3826" passes.
        val isValid = binding.phoneInput.text.toString().length > 3
        if (!isValid) {
            setError(R.string.error_required_field)
        } else {
            setError(null)
        }
        return isValid
    }
}
