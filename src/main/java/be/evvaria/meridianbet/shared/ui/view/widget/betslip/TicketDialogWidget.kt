/*
 * Shows a ticket dialog in one of two states. The loading state has an animated icon and loading
 * text. The result state has a success or warning icon, a message and a buttons area.
 * onFinishInflate inflates the layout, builds the binding, wires the cancel and confirm buttons to
 * DialogClickListener and sets the translated texts; applyState and showLoading need it to have
 * run first. applyState records the success and bonus flags, while showLoading clears both and
 * starts the logo animation. Both methods hide contentLayout.
 */
package be.evvaria.meridianbet.shared.ui.view.widget.betslip

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.Barrier
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBindings
import be.evvaria.meridianbet.common.R as ResourceIds
import callbacks.EventCallback
import databinding.TicketDialogBinding
import ticketlisteners.DialogClickListener
import translation.StringTranslator
import extensions.setVisible

class TicketDialogWidget(
    context: Context, attrs: AttributeSet?
) : ConstraintLayout(context, attrs, 0) {

    internal lateinit var listener: EventCallback
    private var binding: TicketDialogBinding? = null
    val translator: EventCallback = StringTranslator(context, 5)
    var logoAnimation: Animation? = null
    var rotateAnimation: Animation? = null
    /**
     * Set by applyState and reset to false by showLoading; it also selects the done or warning
     * icon.
     */
    var success = false
    /**
     * Set by applyState and reset to false by showLoading.
     */
    var bonus = false

    private val requireBinding: TicketDialogBinding
        get() = binding!!

    /**
     * With only visible and message given, the dialog shows the warning icon with the confirm
     * button visible.
     */
    fun applyState(
        visible: Boolean,
        message: String,
        isSuccess: Boolean = false,
        hideConfirm: Boolean = false,
        isBonus: Boolean = false
    ) {
        success = isSuccess
        bonus = isBonus
        // Shows or hides the whole widget; buttonsLayout follows the same flag. The loading and
        // content layouts are always hidden, so a result replaces any loading state.
        setVisible(visible)

        requireBinding.let { binding ->
            binding.confirmButton.setVisible(!hideConfirm)
            val drawableId = if (isSuccess) ResourceIds.drawable.ic_turbo_done else ResourceIds.drawable.ic_warning
            binding.statusIcon.setImageResource(drawableId)
            binding.messageText.text = message
            binding.loadingLayout.setVisible(false)
            binding.contentLayout.setVisible(false)
            binding.buttonsLayout.setVisible(visible)
        }
    }

    fun showLoading(
        message: String?,
        visible: Boolean
    ) {
        setVisible(visible)

        requireBinding.let { binding ->

            binding.cancelButton.setVisible(false)

            // Both animations are built only on the first call; afterwards logoAnimation is
            // non-null and the same instances are reused.
            if (logoAnimation == null) {

                logoAnimation = AnimationUtils.loadAnimation(context.applicationContext, ResourceIds.anim.mb_logo_anim)
                logoAnimation?.fillAfter = true

                // A full turn around the view's centre (both pivots at 0.5 of its own size), 2000
                // ms per turn at a constant rate, repeated 1000 times.
                rotateAnimation = RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f).apply {
                    repeatCount = 1000
                }
                rotateAnimation?.fillAfter = true
                rotateAnimation?.interpolator = LinearInterpolator()
                rotateAnimation?.duration = 2000
            }

            val animation = logoAnimation
            if (animation != null) {
                binding.closeIcon.let {
                    // Only attached and started while showing the dialog, and skipped once the
                    // animation has begun, so repeated loading calls do not restart it.
                    if (visible && !animation.hasStarted()) {
                        it.animation = animation
                        animation.start()
                    }
                }
            }

            success = false
            bonus = false

            // A null message falls back to the translated loading label.
            if (message != null) {
                binding.loadingText.text = message
            } else {
                binding.loadingText.text = translator(ResourceIds.string.label_loading) as CharSequence
            }

            // Only loadingLayout follows visible; buttons and content are hidden, which is the
            // reverse of applyState.
            binding.loadingLayout.setVisible(visible)
            binding.buttonsLayout.setVisible(false)
            binding.contentLayout.setVisible(false)
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        val view = LayoutInflater.from(context).inflate(2131559094, this, false)
        addView(view)
        // Every child view is required; the first missing one is reported by its resource name
        var missingId = 2131361904
        val contentLayout = ViewBindings.findChildViewById<ConstraintLayout>(view, 2131361904)
        if (contentLayout != null) {
            missingId = 2131361932
            // The barrier here and the image view checked below are only tested for presence;
            // neither is kept in the binding.
            if (ViewBindings.findChildViewById<Barrier>(view, 2131361932) != null) {
                missingId = 2131362023
                val cancelButton = ViewBindings.findChildViewById<Button>(view, 2131362023)
                if (cancelButton != null) {
                    missingId = 2131362065
                    val confirmButton = ViewBindings.findChildViewById<Button>(view, 2131362065)
                    if (confirmButton != null) {
                        missingId = 2131362688
                        if (ViewBindings.findChildViewById<ImageView>(view, 2131362688) != null) {
                            missingId = 2131362863
                            val closeIcon = ViewBindings.findChildViewById<ImageView>(view, 2131362863)
                            if (closeIcon != null) {
                                missingId = 2131362864
                                val statusIcon = ViewBindings.findChildViewById<ImageView>(view, 2131362864)
                                if (statusIcon != null) {
                                    missingId = 2131362875
                                    val buttonsLayout = ViewBindings.findChildViewById<ConstraintLayout>(view, 2131362875)
                                    if (buttonsLayout != null) {
                                        val root = view as ConstraintLayout
                                        missingId = 2131364108
                                        val messageText = ViewBindings.findChildViewById<TextView>(view, 2131364108)
                                        if (messageText != null) {
                                            missingId = 2131364385
                                            val loadingText = ViewBindings.findChildViewById<TextView>(view, 2131364385)
                                            if (loadingText != null) {
                                                missingId = 2131364386
                                                val loadingSubText = ViewBindings.findChildViewById<TextView>(view, 2131364386)
                                                if (loadingSubText != null) {
                                                    missingId = 2131364751
                                                    val loadingLayout = ViewBindings.findChildViewById<ConstraintLayout>(view, 2131364751)
                                                    if (loadingLayout != null) {
                                                        // Built only when all eleven views are present; the
                                                        // return then skips the exception at the end.
                                                        binding = TicketDialogBinding(
                                                            root, contentLayout, cancelButton, confirmButton, closeIcon,
                                                            statusIcon, buttonsLayout, messageText, loadingText,
                                                            loadingSubText, loadingLayout
                                                        )

                                                        requireBinding.let { binding ->
                                                            binding.cancelButton.setOnClickListener(DialogClickListener(this, 0))
                                                            binding.confirmButton.setOnClickListener(DialogClickListener(this, 1))

                                                            binding.confirmButton.text = translator(ResourceIds.string.button_ok) as CharSequence
                                                            binding.cancelButton.text = translator(ResourceIds.string.ticket_dialog_button_cancel) as CharSequence

                                                            binding.loadingText.text = translator(ResourceIds.string.label_loading) as CharSequence
                                                            // Both loading texts start with the same translated
                                                            // label; showLoading later overwrites only
                                                            // loadingText.
                                                            binding.loadingSubText.text = translator(ResourceIds.string.label_loading) as CharSequence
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
                }
            }
        }
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    fun setListener(event: EventCallback) {
        listener = event
    }

    companion object {

        const val DEFAULT_VALUE = 0
    }
}
