package be.evvaria.meridianbet.ui.appcenter

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import be.evvaria.meridianbet.MainActivity
import be.evvaria.meridianbet.R
import com.microsoft.appcenter.distribute.Distribute
import com.microsoft.appcenter.distribute.ReleaseDetails
import com.microsoft.appcenter.distribute.UpdateAction
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class AppCenterDistributionListenerTest {

    @After
    fun clearFeed() {
        System.clearProperty(Distribute.FEED_PROPERTY)
    }

    /** Starts the launcher activity with [feed] as the update service's release feed. */
    private fun launchWithRelease(feed: String): ModalDialog {
        val file = File.createTempFile("release", ".properties").apply { deleteOnExit(); writeText(feed) }
        System.setProperty(Distribute.FEED_PROPERTY, file.path)
        Robolectric.buildActivity(MainActivity::class.java).setup()
        shadowOf(Looper.getMainLooper()).idle()
        return ShadowDialog.getLatestDialog() as ModalDialog
    }

    private fun ModalDialog.button(id: Int): Button = findViewById(id)!!

    @Test
    fun releaseInTheFeedShowsTheUpdateDialogAndUpdateReportsUpdate() {
        val dialog = launchWithRelease("shortVersion=4.1.0\n")

        assertTrue(dialog.isShowing)
        assertEquals("Update app", dialog.findViewById<TextView>(R.id.text_view_update_app)!!.text.toString())
        assertEquals(
            "New version: 4.1.0\nCurrent version: 4.0.0",
            dialog.findViewById<TextView>(R.id.text_view_in_app_update_text)!!.text.toString()
        )
        assertEquals(View.VISIBLE, dialog.button(R.id.button_remind_me_later).visibility)

        dialog.button(R.id.button_update).performClick()
        assertEquals(UpdateAction.UPDATE, Distribute.getInstance().userAction)
        assertEquals(View.VISIBLE, dialog.findViewById<ProgressBar>(R.id.progress)!!.visibility)
        assertEquals(View.GONE, dialog.button(R.id.button_update).visibility)
        assertEquals(View.GONE, dialog.button(R.id.button_remind_me_later).visibility)
    }

    @Test
    fun remindMeLaterReportsPostponeAndClosesAndBackDoesNotClose() {
        val dialog = launchWithRelease("shortVersion=4.1.0\n")
        dialog.onBackPressed()
        assertTrue(dialog.isShowing)

        dialog.button(R.id.button_remind_me_later).performClick()
        assertEquals(UpdateAction.POSTPONE, Distribute.getInstance().userAction)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun mandatoryReleaseHasNoRemindMeLater() {
        val dialog = launchWithRelease("shortVersion=4.1.0\nmandatoryUpdate=true\n")
        assertEquals(View.GONE, dialog.button(R.id.button_remind_me_later).visibility)
    }

    @Test
    fun emptyFeedShowsNoDialog() {
        Robolectric.buildActivity(MainActivity::class.java).setup()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(ShadowDialog.getLatestDialog())
    }

    private fun showOld(mandatory: Boolean): AlertDialog {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val shown = AppCenterDistributionListener()
            .onReleaseAvailableOld(activity, ReleaseDetails("4.1.0", "Faster start", mandatory))
        assertTrue(shown)
        return ShadowAlertDialog.getLatestAlertDialog()
    }

    @Test
    fun olderDialogNamesTheVersionAndDownloadOrPostponeReports() {
        val dialog = showOld(mandatory = false)
        val shadow = shadowOf(dialog)
        assertEquals("Version 4.1.0 available!", shadow.title.toString())
        assertEquals("Faster start", shadow.message.toString())
        assertFalse(shadow.isCancelable)

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(UpdateAction.UPDATE, Distribute.getInstance().userAction)
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(UpdateAction.POSTPONE, Distribute.getInstance().userAction)
    }

    @Test
    fun olderDialogOfAMandatoryReleaseCannotBePostponed() {
        val dialog = showOld(mandatory = true)
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).visibility)
    }
}
