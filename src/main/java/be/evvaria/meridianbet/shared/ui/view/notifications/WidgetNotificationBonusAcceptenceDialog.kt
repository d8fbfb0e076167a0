/*
 * Builds a two-button dialog panel: when inflated from XML it adds the
 * notification_bonus_acceptence layout as its only child and binds the title text and the accept
 * and decline buttons. Callers then call bindContent with a description and two actions. It fills
 * in translated button labels and routes each button's click through an ActionClickListener that
 * carries its action. The binding is created only in onFinishInflate, so bindContent must run
 * after that or the non-null getter throws.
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
import databinding.NotificationBonusAcceptenceBinding
import callbacks.EventCallback

class WidgetNotificationBonusAcceptenceDialog(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs, 0) {

    private var _binding: NotificationBonusAcceptenceBinding? = null
    /**
     * Throws NullPointerException until onFinishInflate has stored a binding; a dialog built in
     * code rather than inflated from XML never gets one.
     */
    private val binding get() = _binding!!

    val translator: EventCallback = StringTranslator(getContext(), 5)

    companion object {
        // Matches the 0 passed as defStyleAttr in the constructor.
        const val DEFAULT_STYLE = 0
    }

    fun bindContent(description: String, clientMessageAction: Action, top4CompetitionsAction: Action) {
        binding.bonusConditionsInfoTitle.text = description
        binding.btnDecline.text = translator(R.string.override_decline) as CharSequence?
        binding.btnAccept.text = translator(R.string.override_accept) as CharSequence?
        binding.btnAccept.setOnClickListener(ActionClickListener(top4CompetitionsAction, 20))
        // Accept runs top4CompetitionsAction and decline runs clientMessageAction; each listener
        // also gets its own second argument.
        binding.btnDecline.setOnClickListener(ActionClickListener(clientMessageAction, 21))
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Inflating with this as parent but attachToRoot false lets the layout root receive layout
        // params for this ConstraintLayout before addView attaches it.
        val v = LayoutInflater.from(context).inflate(R.layout.notification_bonus_acceptence, this, false)
        addView(v)
        // Resolve the required child views; the first missing one is reported by its resource name
        var missingId = 2131362059
        val btnDecline = ViewBindings.findChildViewById<Button>(v, 2131362059)
        if (btnDecline != null) {
            missingId = 2131362108
            val btnAccept = ViewBindings.findChildViewById<Button>(v, 2131362108)
            if (btnAccept != null) {
                missingId = 2131362746
                // The image is only checked for presence; it is not passed to the binding.
                if (ViewBindings.findChildViewById<ImageView>(v, 2131362746) != null) {
                    val root = v as ConstraintLayout
                    val bonusConditionsInfoTitle = ViewBindings.findChildViewById<TextView>(v, 2131364020)
                    if (bonusConditionsInfoTitle != null) {
                        _binding = NotificationBonusAcceptenceBinding(root, btnDecline, btnAccept, bonusConditionsInfoTitle)
                        return
                    }
                    missingId = 2131364020
                }
            }
        }
        val resourceName = v.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }
}
