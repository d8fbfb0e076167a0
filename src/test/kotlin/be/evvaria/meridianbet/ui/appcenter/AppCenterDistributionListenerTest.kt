/*
 * Robolectric tests for the App Center update dialogs. Each test writes a release feed, starts
 * MainActivity so the update SDK asks the local release server, then runs the main looper until a
 * dialog appears. The app's ModalDialog shows both versions and hides remind-me-later for
 * mandatory releases. On update it swaps its buttons for a progress bar, and it ignores back. The
 * older AlertDialog path is driven directly through onReleaseAvailableOld, using ReleaseDetails
 * parsed from the same feed. Postponing is checked through the SDK's stored postpone time.
 */
package be.evvaria.meridianbet.ui.appcenter

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import be.evvaria.meridianbet.MainActivity
import be.evvaria.meridianbet.R
import be.evvaria.meridianbet.ui.appcenter.ReleaseServerHost.Companion.awaitMainLooper
import com.microsoft.appcenter.distribute.ReleaseDetails
import com.microsoft.appcenter.utils.storage.SharedPreferencesManager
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
import releaseserver.ReleaseServer
import java.io.File
import java.io.StringReader
import java.util.Properties
import com.microsoft.appcenter.distribute.R as DistributeR

@RunWith(RobolectricTestRunner::class)
class AppCenterDistributionListenerTest {

    @After
    fun clearFeed() {
        // The feed path is a JVM-wide system property; clearing it stops one test's feed from
        // answering a later test's release check.
        System.clearProperty(ReleaseServer.FEED_PROPERTY)
    }

    /** Starts the launcher activity with [feed] as the release server's feed. */
    private fun launch(feed: String): Activity {
        // The file must outlive this call because the server reads it again on each release check.
        val file = File.createTempFile("release", ".properties").apply { deleteOnExit(); writeText(feed) }
        System.setProperty(ReleaseServer.FEED_PROPERTY, file.path)
        // setup() drives the activity to resumed. The dialog comes later from the SDK's threads,
        // which is why the tests wait on the looper.
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    /** Waits for the update SDK to offer the feed's release in the update dialog. */
    private fun updateDialog(): ModalDialog {
        // The SDK's work on other threads lands on the main looper, so the dialog appears only
        // while that looper runs; the wait defaults to 10 seconds.
        assertTrue(awaitMainLooper { ShadowDialog.getLatestDialog()?.isShowing == true })
        // The cast fails if the latest dialog is not the app's ModalDialog.
        return ShadowDialog.getLatestDialog() as ModalDialog
    }

    /**
     * The !! throws NullPointerException when the dialog has no view with that id.
     */
    private fun ModalDialog.button(id: Int): Button = findViewById(id)!!

    /** When the SDK last took a postpone; 0 before any. */
    private fun postponedAt() = SharedPreferencesManager.getLong("Distribute.postpone_time")

    /** The SDK asks to allow installs from this source, its step after an update is chosen here. */
    private fun sdkGoesOnWithTheUpdate(activity: Activity) {
        // The unknown-sources prompt is the SDK's own step, so seeing its text proves the update
        // choice reached the SDK.
        assertTrue(awaitMainLooper { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true })
        assertEquals(
            activity.getString(DistributeR.string.appcenter_distribute_unknown_sources_dialog_message),
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString()
        )
    }

    @Test
    fun releaseOnTheServerShowsTheUpdateDialogAndUpdateGoesOnInTheSdk() {
        // The feed has shortVersion 4.1.0, and its version code defaults to 1.
        val activity = launch("shortVersion=4.1.0\n")
        val dialog = updateDialog()

        assertTrue(dialog.isShowing)
        assertEquals("Update app", dialog.findViewById<TextView>(R.id.text_view_update_app)!!.text.toString())
        assertEquals(
            "New version: 4.1.0\nCurrent version: 4.0.0",
            dialog.findViewById<TextView>(R.id.text_view_in_app_update_text)!!.text.toString()
        )
        assertEquals(View.VISIBLE, dialog.button(R.id.button_remind_me_later).visibility)

        // Choosing update hides both buttons and shows progress while the SDK carries on.
        dialog.button(R.id.button_update).performClick()
        assertEquals(View.VISIBLE, dialog.findViewById<ProgressBar>(R.id.progress)!!.visibility)
        assertEquals(View.GONE, dialog.button(R.id.button_update).visibility)
        assertEquals(View.GONE, dialog.button(R.id.button_remind_me_later).visibility)
        sdkGoesOnWithTheUpdate(activity)
    }

    @Test
    fun remindMeLaterPostponesInTheSdkAndClosesAndBackDoesNotClose() {
        launch("shortVersion=4.1.0\n")
        val dialog = updateDialog()
        // Back is swallowed, so the dialog stays open until a button is chosen.
        dialog.onBackPressed()
        assertTrue(dialog.isShowing)

        dialog.button(R.id.button_remind_me_later).performClick()
        assertFalse(dialog.isShowing)
        // The SDK writes the postpone time from its own thread, so the test waits for it to become
        // non-zero.
        assertTrue(awaitMainLooper { postponedAt() > 0 })
    }

    @Test
    fun mandatoryReleaseHasNoRemindMeLater() {
        // mandatoryUpdate=true reaches the SDK as mandatory_update in the release JSON.
        launch("shortVersion=4.1.0\nmandatoryUpdate=true\n")
        assertEquals(View.GONE, updateDialog().button(R.id.button_remind_me_later).visibility)
    }

    @Test
    fun noReleaseOnTheServerShowsNoDialog() {
        // An empty feed has no shortVersion, so the server answers the release check with 404.
        launch("")
        val server = ReleaseServerHost.server
        // Waiting for the check to reach the server first rules out a missing dialog caused by the
        // SDK not having asked yet.
        assertTrue(awaitMainLooper { server.requests.any { "/releases/latest" in it } })
        // A condition that is never true makes the looper run for the whole second, giving a late
        // dialog time to appear before the null check.
        awaitMainLooper(1_000) { false }
        assertNull(ShadowDialog.getLatestDialog())
    }

    /** The older dialog, over the launcher activity that the SDK has just offered [feed]'s release in. */
    private fun showOld(feed: String): Pair<Activity, AlertDialog> {
        val activity = launch(feed)
        updateDialog()
        // This JSON is built from the same feed the server answered with, so the parsed release
        // matches the one the SDK offered.
        val json = ReleaseServerHost.server.releaseJson(Properties().apply { load(StringReader(feed)) })
        // parse cannot be called directly from here, so reflection opens it. It is static, hence
        // invoke with a null receiver.
        val release = ReleaseDetails::class.java.getDeclaredMethod("parse", String::class.java)
            .apply { isAccessible = true }.invoke(null, json) as ReleaseDetails
        // The test requires true and then takes the AlertDialog this call showed as the latest
        // one.
        assertTrue(AppCenterDistributionListener().onReleaseAvailableOld(activity, release))
        return activity to ShadowAlertDialog.getLatestAlertDialog()
    }

    @Test
    fun olderDialogNamesTheVersionAndPostponeReachesTheSdk() {
        val (_, dialog) = showOld("shortVersion=4.1.0\nreleaseNotes=Faster start\n")
        val shadow = shadowOf(dialog)
        // Version 4.1.0 with releaseNotes "Faster start" gives the title "Version 4.1.0
        // available!" and "Faster start" as the message.
        assertEquals("Version 4.1.0 available!", shadow.title.toString())
        assertEquals("Faster start", shadow.message.toString())
        // The dialog is not cancelable, so it cannot be dismissed without a choice.
        assertFalse(shadow.isCancelable)

        // In this dialog the negative button postpones and the positive button downloads.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        assertTrue(awaitMainLooper { postponedAt() > 0 })
    }

    @Test
    fun olderDialogDownloadReachesTheSdk() {
        val (activity, dialog) = showOld("shortVersion=4.1.0\n")
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        sdkGoesOnWithTheUpdate(activity)
    }

    @Test
    fun olderDialogOfAMandatoryReleaseCannotBePostponed() {
        val (_, dialog) = showOld("shortVersion=4.1.0\nmandatoryUpdate=true\n")
        // For a mandatory release the postpone button still exists but is GONE.
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).visibility)
    }
}
