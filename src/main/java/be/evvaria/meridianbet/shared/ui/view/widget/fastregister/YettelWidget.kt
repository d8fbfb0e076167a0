/*
 * Shows a terms checkbox and one log-in button, with all texts taken from the translator. The
 * button is enabled only while the checkbox is checked. A button click sends the log-in event, and
 * the terms link sends the terms event, both through the listener set by setListener. The owner
 * calls setLoading around the log-in request to show the progress bar.
 */
package be.evvaria.meridianbet.shared.ui.view.widget.fastregister

import translation.Translations
import be.evvaria.meridianbet.common.R
import databinding.WidgetYettelBinding
import extensions.setVisible
import extensions.setEnabledState
import callbacks.EventCallback
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout

class YettelWidget(
    context: Context, attrs: AttributeSet?
) : ConstraintLayout(context, attrs, 0) {
    private var _binding: WidgetYettelBinding? = null
    /**
     * Throws NullPointerException until onFinishInflate has assigned _binding.
     */
    private val binding: WidgetYettelBinding get() = _binding!!
    val translator: EventCallback = Translations.translator(context)
    /**
     * Stays null until setListener runs, so clicks before that send nothing.
     */
    private var listener: EventCallback? = null

    override fun onFinishInflate() {
        super.onFinishInflate()
        _binding = WidgetYettelBinding.inflate(LayoutInflater.from(context), this, true)
        with(binding) {
            // Each translator result is cast to String, so a result of another type throws
            // ClassCastException.
            title.text = translator.invoke(R.string.yettel_title) as String
            termsDescription.text = translator.invoke(R.string.yettel_desc) as String
            termsLink.text = translator.invoke(R.string.yettel_terms) as String
            yettelButton.text = translator.invoke(R.string.button_yettel) as String
            buttonDescription.text = translator.invoke(R.string.button_or_register_with_form) as String
            acceptTerms.setOnCheckedChangeListener { _, isChecked -> yettelButton.isEnabled = isChecked }
            yettelButton.setOnClickListener { listener?.invoke(YettelEvent.YettelLogInEvent) }
            termsLink.setOnClickListener { listener?.invoke(YettelEvent.YettelTnCEvent) }
        }
    }

    fun setListener(event: EventCallback) {
        this.listener = event
    }

    /**
     * While loading, the progress bar shows and the button's enabled state is switched off;
     * afterwards it is on again only while the terms box is checked.
     */
    fun setLoading(isLoading: Boolean) {
        binding.apply {
            progressBar.setVisible(isLoading)
            yettelButton.setEnabledState(!isLoading && acceptTerms.isChecked)
        }
    }
}
