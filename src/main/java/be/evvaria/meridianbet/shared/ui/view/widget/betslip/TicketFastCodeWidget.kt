/*
 * Holds a quick-code entry box with a title, a description, clear and submit buttons, a progress
 * bar and a result view. onFinishInflate inflates the layout, builds the binding, configures the
 * edit text and attaches a text watcher and the clear and submit listeners. The input property and
 * resetInput read the binding, so they need inflation to have finished. The submit button starts
 * disabled, and the watcher is given the whole binding, which includes that button.
 */
package be.evvaria.meridianbet.shared.ui.view.widget.betslip

import android.content.Context
import android.text.InputType
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBindings
import be.evvaria.meridianbet.common.R as ResourceIds
import callbacks.EventCallback
import databinding.TicketFastCodeBinding
import focuslisteners.ExclusionFocusChangeListener
import quickcode.QuickCodeWatcher
import submitlisteners.SubmitClickListener
import ticketlisteners.TicketFastCodeClickListener
import translation.StringTranslator
import extensions.setEnabledState
import extensions.setVisible
import extensions.watchText

class TicketFastCodeWidget(
    context: Context, attrs: AttributeSet?
) : ConstraintLayout(context, attrs, 0) {

    internal lateinit var listener: EventCallback
    private var binding: TicketFastCodeBinding? = null
    val translator: EventCallback = StringTranslator(context, 5)

    private val requireBinding: TicketFastCodeBinding
        get() = binding!!

    /**
     * Returns the binding's edit text; reading it before onFinishInflate throws
     * NullPointerException.
     */
    val input: EditText
        get() = requireBinding.editTextQuickCode

    private fun setEditText(editText: EditText) {
        editText.run {
            // setRawInputType changes the keyboard type to plain text without changing how the
            // field transforms its displayed text.
            setRawInputType(InputType.TYPE_CLASS_TEXT)
            setTextIsSelectable(false)
            // Focus changes and clicks on the field both go to listeners that hold this widget.
            setOnFocusChangeListener(ExclusionFocusChangeListener(this@TicketFastCodeWidget, 9))
            setOnClickListener(TicketFastCodeClickListener(this@TicketFastCodeWidget, 0))
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        val view = LayoutInflater.from(context).inflate(2131559093, this, false)
        addView(view)
        // Every child view is required; the first missing one is reported by its resource name
        var missingId = 2131361966
        val separatorView = ViewBindings.findChildViewById<View>(view, 2131361966)
        if (separatorView != null) {
            missingId = 2131362355
            val editTextQuickCode = ViewBindings.findChildViewById<EditText>(view, 2131362355)
            if (editTextQuickCode != null) {
                missingId = 2131362759
                val clearButton = ViewBindings.findChildViewById<ImageView>(view, 2131362759)
                if (clearButton != null) {
                    missingId = 2131362777
                    val submitButton = ViewBindings.findChildViewById<ImageView>(view, 2131362777)
                    if (submitButton != null) {
                        val root = view as ConstraintLayout
                        missingId = 2131363451
                        val progressBar = ViewBindings.findChildViewById<ProgressBar>(view, 2131363451)
                        if (progressBar != null) {
                            missingId = 2131363650
                            val backgroundView = ViewBindings.findChildViewById<View>(view, 2131363650)
                            if (backgroundView != null) {
                                missingId = 2131364108
                                val descriptionText = ViewBindings.findChildViewById<TextView>(view, 2131364108)
                                if (descriptionText != null) {
                                    missingId = 2131364333
                                    val titleText = ViewBindings.findChildViewById<TextView>(view, 2131364333)
                                    if (titleText != null) {
                                        missingId = 2131364676
                                        val resultView = ViewBindings.findChildViewById<View>(view, 2131364676)
                                        if (resultView != null) {
                                            // Built only when all ten views are found; the return
                                            // then skips the exception at the end.
                                            binding = TicketFastCodeBinding(
                                                root, separatorView, editTextQuickCode, clearButton, submitButton,
                                                progressBar, backgroundView, descriptionText, titleText, resultView
                                            )

                                            requireBinding.let { binding ->

                                                setEditText(binding.editTextQuickCode)

                                                binding.titleText.text = translator(ResourceIds.string.quick_code) as CharSequence
                                                binding.descriptionText.text = translator(ResourceIds.string.quick_code_desc) as CharSequence

                                                // Submit starts disabled; the watcher attached next
                                                // receives the binding, which contains this button.
                                                binding.submitButton.setEnabledState(false)

                                                binding.editTextQuickCode.watchText(QuickCodeWatcher(binding, 9))

                                                binding.editTextQuickCode.hint = translator(ResourceIds.string.insert_quick_code) as CharSequence

                                                // The clear button shares the click listener type
                                                // used on the field itself, with a different second
                                                // argument.
                                                binding.clearButton.setOnClickListener(TicketFastCodeClickListener(this, 1))
                                                // The submit listener receives both the binding and
                                                // this widget.
                                                binding.submitButton.setOnClickListener(SubmitClickListener(6, binding, this))
                                            }
                                            return
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    fun resetInput(visible: Boolean) {
        requireBinding.let { binding ->
            binding.editTextQuickCode.setText("")
            binding.resultView.setVisible(false)
            binding.progressBar.setVisible(false)
        }
        setVisible(visible)
    }

    fun setListener(event: EventCallback) {
        listener = event
    }

    companion object {
        const val DEFAULT_VALUE = 0
    }
}
