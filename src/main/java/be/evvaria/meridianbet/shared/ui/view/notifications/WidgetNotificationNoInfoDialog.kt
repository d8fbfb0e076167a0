/*
 * Shows a fixed message that no bonus information is required, with a translated title, body text
 * and close button. When inflated from XML, onFinishInflate adds the notification_no_info layout
 * as the only child. It resolves the close button, an image and two text views, and stores all but
 * the image in a NotificationNoInfoBinding. bindContent fills the three texts from translator and
 * wires the close button to the given action. It must be called after inflation, because the
 * binding getter throws until then.
 */
package be.evvaria.meridianbet.shared.ui.view.notifications

import D8.ActionClickListener
import translation.StringTranslator
import V7.Action
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBindings
import be.evvaria.meridianbet.common.R
import databinding.NotificationNoInfoBinding
import callbacks.EventCallback

class WidgetNotificationNoInfoDialog(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs, 0) {

    private var _binding: NotificationNoInfoBinding? = null
    private val binding get() = _binding!!

    val translator: EventCallback = StringTranslator(getContext(), 5)

    companion object {
        const val DEFAULT_STYLE = 0
    }

    fun bindContent(onClose: Action) {
        binding.btnClose.text = translator(R.string.label_close) as CharSequence?
        binding.bonusConditionsTitle.text = translator(R.string.bonus_conditions) as CharSequence?
        binding.bonusInfoContent.text = translator(R.string.no_info_required_description) as CharSequence?
        binding.btnClose.setOnClickListener(ActionClickListener(onClose, 23))
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        val v = LayoutInflater.from(context).inflate(R.layout.notification_no_info, this, false)
        addView(v)
        // Resolve the required child views; the first missing one is reported by its resource name
        var missingId = 2131362031
        // Lookups run in the order close button, image, content text, title, each guarded by the
        // success of the previous one.
        val btnClose = ViewBindings.findChildViewById<Button>(v, 2131362031)
        if (btnClose != null) {
            missingId = 2131362810
            // Only the presence of the image is enforced; the view itself is not kept.
            if (ViewBindings.findChildViewById<ImageView>(v, 2131362810) != null) {
                val root = v as ConstraintLayout
                missingId = 2131364148
                val bonusInfoContent = ViewBindings.findChildViewById<TextView>(v, 2131364148)
                if (bonusInfoContent != null) {
                    missingId = 2131364149
                    val bonusConditionsTitle = ViewBindings.findChildViewById<TextView>(v, 2131364149)
                    if (bonusConditionsTitle != null) {
                        _binding = NotificationNoInfoBinding(root, btnClose, bonusInfoContent, bonusConditionsTitle)
                        return
                    }
                }
            }
        }
        val resourceName = v.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }
}
