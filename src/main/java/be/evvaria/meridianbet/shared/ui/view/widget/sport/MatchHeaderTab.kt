/*
 * A custom layout that inflates a tab row once its XML children have finished inflating, shows a
 * translated title and forwards taps on its clickable area to a stored callback. onFinishInflate
 * must run before setTitle or setListener, because both go through binding, which throws while
 * _binding is still null.
 */
package be.evvaria.meridianbet.shared.ui.view.widget.sport

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import be.evvaria.meridianbet.ui.R
import databinding.MatchHeaderTabBinding
import translation.Translations

class MatchHeaderTab @JvmOverloads constructor(
    context: Context, attrs: AttributeSet?
) : ConstraintLayout(context, attrs, 0) {

    private var _binding: MatchHeaderTabBinding? = null
    private val binding get() = _binding!!

    internal var titleFormatter = Translations.resourceStringResolver(context)
    internal var listener: (() -> Unit)? = null

    override fun onFinishInflate() {
        super.onFinishInflate()
        val layout = LayoutInflater.from(context).inflate(R.layout.widget_match_tab, this, false)
        addView(layout)
        _binding = MatchHeaderTabBinding.bind(layout)

    }

    fun setTitle(resId: Int) {
        binding.textViewStatistic.text = titleFormatter(resId)
    }
    fun setEventId(eventId: Long) {
    }

    fun setListener(event: () -> Unit) {
        listener = event
        // The click handler reads listener at tap time, so a later assignment to listener takes
        // effect without registering the handler again.
        binding.viewStatisticClickable.setOnClickListener { listener?.invoke() }
    }

    companion object {
        const val DEFAULT_STATE = 0
    }
}
