/*
 * A themed Dialog that ignores the Back button by leaving onBackPressed empty.
 */
package be.evvaria.meridianbet.ui.appcenter

import android.app.Dialog
import android.content.Context
import androidx.annotation.StyleRes

class ModalDialog(context: Context, @StyleRes themeResId: Int) : Dialog(context, themeResId) {

    override fun onBackPressed() {}

}
