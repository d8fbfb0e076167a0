/*
 * Inflates the login header layout into this view once XML inflation finishes, builds the binding
 * by hand from its header image, and may then tint that image. For the "jogabets" flavor nothing
 * changes, and for every other flavor the tint is applied only when ThemeUtil.isNM returns false.
 */
package be.evvaria.meridianbet.shared.ui.view.widget.login

import android.content.Context
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBindings
import be.evvaria.meridianbet.common.R as ResourceIds
import be.evvaria.meridianbet.common.util.BuildConfigUtil
import be.evvaria.meridianbet.common.util.ThemeUtil
import be.evvaria.meridianbet.shared.R
import databinding.LoginHeaderImageBinding

class LoginHeaderImageWidget(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs, 0) {

    /**
     * Set in onFinishInflate. Reading it, or currentBinding, before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var binding: LoginHeaderImageBinding

    private val currentBinding: LoginHeaderImageBinding
        get() = binding

    override fun onFinishInflate() {
        // The layout is inflated without attaching and then added as this widget's single child.
        // Its root is later cast to ConstraintLayout, so a layout with another root type would
        // fail that cast.
        val view: View = LayoutInflater.from(context).inflate(R.layout.login_header_image, this, false)
        addView(view)
        val headerImage: AppCompatImageView? = ViewBindings.findChildViewById(view, R.id.header_image)
        // A layout without header_image fails here with a NullPointerException naming the
        // resource, and no binding is made.
        if (headerImage == null) {
            val missingId = view.resources.getResourceName(R.id.header_image)
            throw NullPointerException("Missing required view with ID: $missingId")
        }
        binding = LoginHeaderImageBinding(view as ConstraintLayout, headerImage)
        super.onFinishInflate()

        // The "jogabets" flavor keeps the image's own colours
        when (BuildConfigUtil.FLAVOR) {
            "jogabets" -> {
            }

            else -> {
                if (ThemeUtil.isNM(context).not()) {
                    val color = context.getColor(ResourceIds.color.meridianDefaultLight)
                    // SRC_IN draws the single colour only where the image is opaque, so the shape
                    // stays but its own colours are replaced.
                    currentBinding.headerImage.setColorFilter(color, PorterDuff.Mode.SRC_IN)
                }
            }
        }
    }
}
