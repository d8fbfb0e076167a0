/*
 * Handles App Center in-app update callbacks by showing a custom dialog that lists the new and
 * current versions. The Update button hands control back to Distribute with UPDATE and swaps both
 * buttons for a progress indicator. Remind me later sends POSTPONE and closes the dialog, and it
 * is hidden for mandatory releases. A second builder-based variant offers the same choice through
 * a platform AlertDialog, using translated keys and the release notes.
 */
package be.evvaria.meridianbet.ui.appcenter

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.Window
import be.evvaria.meridianbet.common.util.BuildConfigUtil
import be.evvaria.meridianbet.ui.R
import com.microsoft.appcenter.distribute.Distribute
import com.microsoft.appcenter.distribute.DistributeListener
import com.microsoft.appcenter.distribute.ReleaseDetails
import com.microsoft.appcenter.distribute.UpdateAction
import databinding.DialogInAppUpdateBinding
import extensions.setVisible
import extensions.showIf
import translation.Translations

class AppCenterDistributionListener : DistributeListener {

    override fun onReleaseAvailable(activity: Activity, releaseDetails: ReleaseDetails): Boolean {
        val version = BuildConfigUtil.VERSION
        val resources = Translations.resourceStringResolver(activity)

        val shortVersion: String = releaseDetails.shortVersion

        val binding = DialogInAppUpdateBinding.inflate(LayoutInflater.from(activity))

        // ModalDialog ignores Back, so this dialog closes only through the remind-me button's
        // dismiss().
        val alertDialog = ModalDialog(activity, R.style.Theme_MeridianV4App)
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        alertDialog.setContentView(binding.root)

        // For example, with shortVersion 2.1 and VERSION 2.0 the body reads the new-version label
        // and 2.1, a line break, then the current-version label and 2.0.
        val newVersionMsg = "${resources(R.string.update_message_new_version)} $shortVersion"
        val currentVersionMsg = "${resources(R.string.update_message_current_version)} $version"

        binding.buttonUpdate.text = resources(R.string.update_now)
        binding.buttonRemindMeLater.text = resources(R.string.remind_me_later)
        binding.textViewUpdateApp.text = resources(R.string.update_app)
        binding.textViewInAppUpdateText.text = "$newVersionMsg\n$currentVersionMsg"
        binding.buttonRemindMeLater.showIf(!releaseDetails.isMandatoryUpdate)
        binding.buttonUpdate.setOnClickListener {
            // The buttons are hidden rather than the dialog dismissed, so the user cannot send a
            // second action and the progress indicator stays on screen.
            binding.progress.setVisible(true)
            binding.buttonUpdate.setVisible(false)
            binding.buttonRemindMeLater.setVisible(false)
            Distribute.notifyUpdateAction(UpdateAction.UPDATE)
        }
        binding.buttonRemindMeLater.setOnClickListener {
            Distribute.notifyUpdateAction(UpdateAction.POSTPONE)
            alertDialog.dismiss()
        }

        alertDialog.show()
        // Returning true tells Distribute that this listener shows its own dialog, so the SDK does
        // not show its default one.
        return true
    }

    /**
     * Nothing is shown when the check finds no newer release.
     */
    override fun onNoReleaseAvailable(activity: Activity) {}

    /**
     * Builds the title from the translated version and available keys around shortVersion, so a
     * 2.1 release reads as those two words around 2.1, followed by an exclamation mark.
     */
    fun onReleaseAvailableOld(activity: Activity, releaseDetails: ReleaseDetails): Boolean {
        val shortVersion: String = releaseDetails.shortVersion
        val releaseNotes: String? = releaseDetails.releaseNotes
        val builder: AlertDialog.Builder = AlertDialog.Builder(activity)
        Translations.let {
            builder.setTitle("${it.translate("version")} $shortVersion ${it.translate("available")}!")
        }

        builder.setMessage(releaseNotes)
        builder.setPositiveButton(
            R.string.appcenter_distribute_update_dialog_download
        ) { dialog: DialogInterface?, which: Int ->
            Distribute.notifyUpdateAction(UpdateAction.UPDATE)
        }

        //mandatory update can only be updated
        if (!releaseDetails.isMandatoryUpdate) {
            builder.setNegativeButton(
                R.string.appcenter_distribute_update_dialog_postpone
            ) { dialog: DialogInterface?, which: Int ->
                Distribute.notifyUpdateAction(UpdateAction.POSTPONE)
            }
        }

        // The dialog cannot be cancelled, so Back does not close it. For a mandatory release, only
        // the download button remains.
        builder.setCancelable(false)
        builder.create().show()
        return true
    }
}
