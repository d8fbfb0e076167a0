/*
 * Builds a bonus hint for a betslip ticket from its bonus definitions and shows it in a single
 * text view. The widget inflates its own child layout once XML inflation finishes and keeps the
 * binding. showBonusDetails then writes a styled string into that binding's text view, so it must
 * run after onFinishInflate.
 */
package be.evvaria.meridianbet.shared.ui.view.widget.betslip

import android.content.Context
import android.text.style.RelativeSizeSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.text.bold
import androidx.core.text.buildSpannedString
import androidx.core.text.inSpans
import androidx.viewbinding.ViewBindings
import be.evvaria.meridianbet.common.R
import be.evvaria.meridianbet.core.modelui.TicketUI
import bindings.TicketNotificationBinding
import formatting.formatPrice
import translation.StringTranslator

class TicketNotificationWidget(context: Context, attributeSet: AttributeSet) :
    ConstraintLayout(context, attributeSet, 0) {

    val translator: (Int) -> String = StringTranslator(context)
    private var binding: TicketNotificationBinding? = null

    /**
     * Force-unwraps the binding, so any access before onFinishInflate throws a
     * NullPointerException.
     */
    private val getBinding get() = binding!!

    /**
     * When ticketUI or its bonus definitions are null, the text view is left unchanged rather than
     * cleared. Translated labels alternate with values that are bold and 1.1 times the normal
     * size, and each piece is followed by a space.
     */
    fun showBonusDetails(ticketUI: TicketUI?) {
        // A null ticket or null definitions count as having no bonus.
        val hasBonus = ticketUI?.bonusDefinitionsUI?.hasBonus ?: false
        ticketUI?.bonusDefinitionsUI?.let {
            getBinding.textViewNotification.text = buildSpannedString {
                append("${translator(R.string.label_add)} ")
                bold {
                    inSpans(RelativeSizeSpan(1.1f)) {
                        append("${it.addMoreItems} ")
                    }
                }
                append("${translator(R.string.more_event_with_odds_of)} ")
                bold {
                    inSpans(RelativeSizeSpan(1.1f)) {
                        append("${formatPrice(it.minPrice, false)} ")
                    }
                }
                append("${translator(R.string.or_more_to_get)} ")
                bold {
                    inSpans(RelativeSizeSpan(1.1f)) {
                        append("${it.nextBonusValue}% ")
                    }
                }
                append("${translator(R.string.bonus_label).lowercase()} ")
                // The second line, with the active and maximum bonus percentages, appears only
                // when hasBonus is true. Otherwise the text ends after the lowercased bonus label.
                if (hasBonus) {
                    append("\n")
                    append("${translator(R.string.active_bonus)} ")
                    bold {
                        inSpans(RelativeSizeSpan(1.1f)) {
                            append("${it.activeBonusValue}% ")
                        }
                    }
                    append("${translator(R.string.out_of)} ")
                    bold {
                        inSpans(RelativeSizeSpan(1.1f)) {
                            append("${it.maxBonusValue}% ")
                        }
                    }
                }
            }
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // The layout is inflated with attachToRoot false and then added explicitly, so its root
        // becomes the single child of this widget.
        val view = LayoutInflater.from(context).inflate(
            R.layout.layout_ticket_notification,
            this,
            false
        )
        addView(view)
        // A missing text view stops inflation with the resource name in the message, so no binding
        // is ever created with a null field.
        val textView = ViewBindings.findChildViewById<TextView>(view, 2131364326)
        if (textView == null) {
            val resourceName = view.resources.getResourceName(2131364326)
            throw NullPointerException("Missing required view with ID: $resourceName")
        }
        binding = TicketNotificationBinding(view as ConstraintLayout, textView)
    }
}
