/*
 * A custom layout that inflates the match header view once its XML children have finished
 * inflating, then sets the no-stream text to a translated login prompt. It keeps a match tracker,
 * an event callback and stream data in fields that the setters or internal code fill.
 */
package be.evvaria.meridianbet.shared.ui.view.widget.sport

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import be.evvaria.meridianbet.core.modelui.BetRadarStreamUI
import be.evvaria.meridianbet.ui.R
import databinding.MatchHeaderWidgetBinding
import event.MatchHeaderEvent
import tracker.DefaultMatchTracker
import tracker.MatchTracker
import translation.Translations

class MatchHeaderWidget @JvmOverloads constructor(
    context: Context, attrs: AttributeSet?
) : ConstraintLayout(context, attrs, 0) {

    private val textFormatter = Translations.resourceStringResolver(context)
    private var _binding: MatchHeaderWidgetBinding? = null
    /**
     * This non-null accessor throws a NullPointerException if it is used before onFinishInflate
     * assigns _binding.
     */
    private val binding get() = _binding!!

    /**
     * Starts as a DefaultMatchTracker, so the field is never null, but internal code may replace
     * it.
     */
    internal var tracker : MatchTracker = DefaultMatchTracker()
    internal var listener: ((MatchHeaderEvent) -> Unit)? = null
    internal var betRadarStream: BetRadarStreamUI? = null

    override fun onFinishInflate() {
        super.onFinishInflate()
        // The layout is inflated with attachToRoot false and then added explicitly, so the
        // inflated root becomes one child of this layout.
        val layout = LayoutInflater.from(context).inflate(R.layout.widget_match_header, this, false)
        addView(layout)
        _binding = MatchHeaderWidgetBinding.bind(layout)

        binding.textViewNoStream.text =  textFormatter(be.evvaria.meridianbet.common.R.string.you_must_login_for_stream)
    }

    fun setBetRadarStream(data: BetRadarStreamUI) {
        this.betRadarStream = data
    }
    fun setListener(event: (MatchHeaderEvent) -> Unit) {
        this.listener = event
    }
}
