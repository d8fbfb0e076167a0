/*
 * Shows one tappable registration option card. Its background, icon, label, status line and
 * disabled overlay are all set by the owner after inflation. Taps on the container are passed to
 * clickListener. bindAccountStatus maps an account status to a translated status line.
 */
package be.evvaria.meridianbet.shared.ui.view.widget.fastregister

import D4.FastRegisterStatuses
import translation.Translations
import be.evvaria.meridianbet.common.R
import be.evvaria.meridianbet.core.room.model.ExternalAccountInfoModel
import databinding.ItemFastRegisterBinding
import extensions.setVisible
import extensions.dpToPx
import callbacks.EventCallback
import callbacks.VoidCallback
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.annotation.DrawableRes
import androidx.constraintlayout.widget.ConstraintLayout

class ItemFastRegister(
    context: Context, attrs: AttributeSet?
) : ConstraintLayout(context, attrs, 0) {

    private var _binding: ItemFastRegisterBinding? = null
    private val binding: ItemFastRegisterBinding get() = _binding!!
    var clickListener: VoidCallback? = null
    val translator: EventCallback = Translations.translator(context)
    private var enabled = true

    override fun onFinishInflate() {
        super.onFinishInflate()
        _binding = ItemFastRegisterBinding.inflate(LayoutInflater.from(context), this, true)
        binding.container.setOnClickListener { clickListener?.invoke() }
    }

    fun setStatusInfo(@DrawableRes background: Int, @DrawableRes icon: Int, text: String?) {
        binding.container.setBackgroundResource(background)
        binding.icon.setImageResource(icon)
        // A null text keeps the label that is already shown.
        text?.let { binding.label.text = it }
    }

    fun bindAccountStatus(externalAccountData: ExternalAccountInfoModel?) {
        // A null model changes nothing, so status views from an earlier call stay as they were.
        if (externalAccountData != null) {
            // INFORMATION_MISMATCH is checked first, and it is the only status that shows the
            // alert icon.
            if (externalAccountData.status == "INFORMATION_MISMATCH") {
                binding.statusText.text = translator.invoke(R.string.blinking_mismatch_error) as String
                binding.statusBg.setVisible(true)
                binding.alertIcon.setVisible(true)
            } else {
                if (externalAccountData.status in FastRegisterStatuses.statuses) {
                    // The label key is built from the lowercased status, so a status ABC reads
                    // label_abc. A status outside the list leaves the views unchanged.
                    binding.statusText.text = Translations.label("label_${externalAccountData.status?.lowercase()}")
                    binding.statusBg.setVisible(true)
                    binding.alertIcon.setVisible(false)
                }
            }
        }
    }

    fun setEnable(value: Boolean) {
        // The flag only drives the overlay: false shows viewDisabled, and true hides it.
        enabled = value
        binding.viewDisabled.setVisible(!enabled)
    }

    fun setHeight(height: Float) {
        // Converts the dp value to pixels and replaces the container's layout params with full
        // width and that height.
        binding.container.layoutParams =
            LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, context.dpToPx(height))
    }
}
