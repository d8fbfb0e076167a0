/*
 * Loading indicator container that, at construction time, inflates the progress layout and
 * attaches its views directly to itself.
 */
package be.evvaria.meridianbet.shared.ui.view.progress

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import be.evvaria.meridianbet.common.R

class Progress : ConstraintLayout {
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs, 0)

    init {
        View.inflate(getContext(), R.layout.progress, this)
    }
}
