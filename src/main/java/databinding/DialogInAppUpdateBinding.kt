/*
 * Holds the views of the in-app update dialog. inflate builds the root view without a parent, and
 * the constructor then looks up each button, text and the progress bar once.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import be.evvaria.meridianbet.R

/**
 * The views of res/layout/dialog_in_app_update.xml.
 */
class DialogInAppUpdateBinding private constructor(val root: View) {
    /**
     * With !!, a view that is missing from the layout throws NullPointerException while the
     * binding is being built.
     */
    val buttonUpdate: Button = root.findViewById(R.id.button_update)!!
    val buttonRemindMeLater: Button = root.findViewById(R.id.button_remind_me_later)!!
    val textViewUpdateApp: TextView = root.findViewById(R.id.text_view_update_app)!!
    val textViewInAppUpdateText: TextView = root.findViewById(R.id.text_view_in_app_update_text)!!
    val progress: ProgressBar = root.findViewById(R.id.progress)!!

    companion object {
        /**
         * There is no parent, so the caller must attach root itself.
         */
        fun inflate(inflater: LayoutInflater): DialogInAppUpdateBinding =
            DialogInAppUpdateBinding(inflater.inflate(R.layout.dialog_in_app_update, null, false))
    }
}
