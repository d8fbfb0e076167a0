package pushhandler

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import be.evvaria.meridianbet.R
import be.evvaria.meridianbet.core.modelui.NotificationMessage
import be.evvaria.meridianbet.core.usecase.model.ServiceType
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Shows the app's push messages as system notifications and keeps its push token. The push
 * services set [service], the service handling a push, before they call it.
 */
@Singleton
class PushTokenHandler @Inject constructor() {

    lateinit var service: Service

    // The push being shown, as a Marketing Cloud push fills it.
    var pushSource: String = ""
    var title: String = ""
    var body: String = ""
    var imageUrl: String = ""
    var sportId: Int = -1
    var regionId: Int = -1
    var sectionId: String = ""
    var eventGame: String = ""
    var eventId: Long = -1L
    var leagueId: Long = -1L

    private var nextNotificationId = 1

    fun handleNotification(message: NotificationMessage) {
        notify(message.title, message.body)
    }

    fun showMarketingCloudPush() {
        notify(title, body)
    }

    /** Keeps [token] with its service type in the app's preferences. */
    fun registerToken(token: String, serviceType: ServiceType) {
        service.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
            .putString(KEY_TOKEN, token)
            .putString(KEY_SERVICE_TYPE, serviceType.name)
            .apply()
    }

    /** Posts [title] and [body] on the app's push channel; a tap opens the launcher activity. */
    private fun notify(title: String, body: String) {
        val context = service
        val manager = context.getSystemService(NotificationManager::class.java)!!
        manager.createNotificationChannel(
            NotificationChannel(CHANNEL_ID, context.getString(R.string.push_channel_name), NotificationManager.IMPORTANCE_HIGH)
        )
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)
        val notificationId = nextNotificationId++
        val notification = Notification.Builder(context, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.ic_dialog_info)
            .setContentTitle(title)
            .setContentText(body)
            .setAutoCancel(true)
            .setContentIntent(
                PendingIntent.getActivity(
                    context, notificationId, launch,
                    PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                )
            )
            .build()
        manager.notify(notificationId, notification)
    }

    companion object {
        const val CHANNEL_ID = "push"
        const val PREFERENCES = "push"
        const val KEY_TOKEN = "token"
        const val KEY_SERVICE_TYPE = "serviceType"
    }
}
