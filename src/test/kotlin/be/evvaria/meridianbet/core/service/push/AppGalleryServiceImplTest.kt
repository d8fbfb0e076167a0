/*
 * Robolectric tests for the HMS push service. A push's title and body become a notification, and a
 * null push or a non-numeric id does not stop that. A new token is stored as HUAWEI, and the
 * service shares its push handler with the Firebase service.
 */
package be.evvaria.meridianbet.core.service.push

import android.content.Context
import android.os.Bundle
import be.evvaria.meridianbet.core.service.push.appgallery.AppGalleryServiceImpl
import be.evvaria.meridianbet.core.service.push.firebase.FirebaseServiceImpl
import com.huawei.hms.push.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppGalleryServiceImplTest {
    /**
     * JUnit creates a new test instance for each test method, so every test gets a fresh service.
     */
    private val service = Robolectric.setupService(AppGalleryServiceImpl::class.java)

    @Test
    fun hmsPushBecomesANotificationAndANullOneShowsNothing() {
        // A null message must not throw, and it shows nothing.
        service.onMessageReceived(null)
        assertTrue(service.shownPushes().isEmpty())

        // shownPushes, from FirebaseServiceImplTest.kt, reads each posted notification's title and
        // text.
        service.onMessageReceived(RemoteMessage(mapOf("title" to "Goal!", "body" to "2:1", "leagueId" to "7")))
        assertEquals(setOf("Goal!" to "2:1"), service.shownPushes())
    }

    @Test
    fun nonNumericIdFallsBackAndThePushIsShown() {
        // "football" cannot be read as an Int sportId, yet the push is still shown.
        service.onMessageReceived(RemoteMessage(mapOf("title" to "Goal!", "body" to "2:1", "sportId" to "football")))
        assertEquals(setOf("Goal!" to "2:1"), service.shownPushes())
    }

    @Test
    fun newTokenIsKeptAsHuawei() {
        service.onNewToken("hms-token", Bundle())
        val preferences = service.getSharedPreferences("push", Context.MODE_PRIVATE)
        assertEquals("hms-token", preferences.getString("token", null))
        assertEquals("HUAWEI", preferences.getString("serviceType", null))
    }

    @Test
    fun bothServicesShareTheAppsOneHandler() {
        val firebase = Robolectric.setupService(FirebaseServiceImpl::class.java)
        // This passes only if both services are given the same @Singleton PushTokenHandler.
        assertSame(firebase.pushTokenHandler, service.pushTokenHandler)
    }
}
