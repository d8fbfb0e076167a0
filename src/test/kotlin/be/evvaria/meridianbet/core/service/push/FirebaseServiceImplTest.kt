/*
 * Robolectric tests for how the Firebase push service routes each push, judged by the
 * notifications Robolectric records. A plain push becomes a notification that opens MainActivity.
 * A Marketing Cloud push with _od fills the shared PushTokenHandler and is shown, while one
 * without _od goes to the Marketing Cloud SDK. Once SdkHolder has both a context and a config,
 * pushes carrying PushHelper's marker go to PushHelper. A marker that throws is reported and the
 * push is shown anyway. New tokens are stored as FIREBASE.
 */
package be.evvaria.meridianbet.core.service.push

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import be.evvaria.meridianbet.MainActivity
import be.evvaria.meridianbet.core.service.push.firebase.FirebaseServiceImpl
import com.google.firebase.messaging.RemoteMessage
import com.salesforce.marketingcloud.MarketingCloudSdk
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import pushsdk.PushHelper
import sdkaccess.SdkHolder

/**
 * Reads every notification that Robolectric's NotificationManager shadow has recorded for this
 * context.
 */
fun Context.notifications(): List<Notification> =
    shadowOf(getSystemService(NotificationManager::class.java)).allNotifications

/** The shown notifications' title and text. */
fun Context.shownPushes(): Set<Pair<String?, String?>> =
    notifications().map { it.extras.getString(Notification.EXTRA_TITLE) to it.extras.getString(Notification.EXTRA_TEXT) }.toSet()

@RunWith(RobolectricTestRunner::class)
class FirebaseServiceImplTest {
    private val service = Robolectric.setupService(FirebaseServiceImpl::class.java)

    // The Builder needs a recipient, but the tests read only the data map.
    private fun push(vararg data: Pair<String, String>) = RemoteMessage.Builder("to").setData(mapOf(*data)).build()

    // SdkHolder is process-wide, so clearing it stops a push SDK set up in one test from taking
    // the next test's pushes.
    @After
    fun tearDownPushSdk() {
        SdkHolder.instance.context = null
        SdkHolder.instance.config = null
    }

    @Test
    fun plainPushBecomesANotificationAndMissingTextIsEmpty() {
        service.onMessageReceived(push("title" to "Goal!", "body" to "2:1", "sportId" to "5", "eventId" to "12"))
        // The content intent wraps the package's launch intent; savedIntent exposes it so the test
        // can check that it targets MainActivity.
        val tapped = shadowOf(service.notifications().single().contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, tapped.component!!.className)

        // A push with no data still shows, with an empty title and body. Each notification gets
        // its own id, so both entries are present.
        service.onMessageReceived(push())
        assertEquals(setOf("Goal!" to "2:1", "" to ""), service.shownPushes())
    }

    @Test
    fun nonNumericIdFallsBackAndThePushIsShown() {
        // "twelve" cannot be a Long eventId, yet the push is still shown rather than dropped.
        service.onMessageReceived(push("title" to "Goal!", "body" to "2:1", "eventId" to "twelve"))
        assertEquals(setOf("Goal!" to "2:1"), service.shownPushes())
    }

    @Test
    fun marketingCloudPushWithOpenDirectFillsTheHandlerAndShows() {
        // _sid=SFMC marks a Marketing Cloud push, alert carries its text, and _od carries the
        // query. Here sportId=5 sets sportId to 5 and matchId=12 sets eventId to 12.
        service.onMessageReceived(
            push("_sid" to "SFMC", "title" to "Promo", "alert" to "Bonus", "_od" to "sportId=5&matchId=12")
        )
        // The handler is the singleton, so its fields still hold what this push set.
        val handler = service.pushTokenHandler
        assertEquals("PushPromoSF", handler.pushSource)
        assertEquals(5, handler.sportId)
        assertEquals(12L, handler.eventId)
        assertEquals(setOf("Promo" to "Bonus"), service.shownPushes())
    }

    @Test
    fun openDirectPairWithoutEqualsKeepsTheFieldsSetBeforeIt() {
        // Reading stops at the pair that has no "=". sportId=5 before it is kept, while matchId=12
        // after it is not read, so eventId stays at its default of -1.
        service.onMessageReceived(
            push("_sid" to "SFMC", "title" to "Promo", "alert" to "Bonus", "_od" to "sportId=5&leagueId&matchId=12")
        )
        assertEquals(5, service.pushTokenHandler.sportId)
        assertEquals(-1L, service.pushTokenHandler.eventId)
        assertEquals(setOf("Promo" to "Bonus"), service.shownPushes())
    }

    @Test
    fun marketingCloudPushWithoutOpenDirectGoesToItsSdk() {
        // With no _od, the message goes to MarketingCloudSdk. requestSdk calls back at once with
        // its single instance, so the check below runs synchronously.
        val message = push("_sid" to "SFMC", "title" to "Promo", "alert" to "Bonus")
        service.onMessageReceived(message)
        MarketingCloudSdk.requestSdk { assertSame(message, it.pushMessageManager.handledMessages.last()) }
        // The SDK took the push, so the app posts no notification of its own.
        assertTrue(service.shownPushes().isEmpty())
    }

    @Test
    fun pushSdkTakesItsOwnPushOnceSetUp() {
        // With both context and config set, the push SDK counts as set up; config can be any
        // object.
        SdkHolder.instance.context = service
        SdkHolder.instance.config = Any()
        // A marker of "true" makes isPush return true, so handlePush receives this exact message.
        val message = push(PushHelper.MARKER to "true", "title" to "Sdk")
        service.onMessageReceived(message)
        assertSame(message, PushHelper.handledPushes.last())
        assertTrue(service.shownPushes().isEmpty())
    }

    @Test
    fun pushSdkCheckThatThrowsIsReportedAndThePushShown() {
        SdkHolder.instance.context = service
        SdkHolder.instance.config = Any()
        // "maybe" is neither true nor false, so toBooleanStrict throws IllegalArgumentException.
        // Reporter logs it under the tag PushSdk, and the push then falls through to a normal
        // notification.
        service.onMessageReceived(push(PushHelper.MARKER to "maybe", "title" to "Goal!", "body" to "2:1"))
        assertTrue(ShadowLog.getLogsForTag("PushSdk").any { it.throwable is IllegalArgumentException })
        assertEquals(setOf("Goal!" to "2:1"), service.shownPushes())
    }

    @Test
    fun newTokenIsKeptAsFirebase() {
        // The expected names match PushTokenHandler.registerToken: the "push" preferences, key
        // "token", plus the service type.
        service.onNewToken("fcm-token")
        val preferences = service.getSharedPreferences("push", Context.MODE_PRIVATE)
        assertEquals("fcm-token", preferences.getString("token", null))
        assertEquals("FIREBASE", preferences.getString("serviceType", null))
    }
}
