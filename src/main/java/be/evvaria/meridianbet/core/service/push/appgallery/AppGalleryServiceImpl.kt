/*
 * Receives HMS push callbacks and passes their results to the injected PushTokenHandler. A
 * message's data map becomes a NotificationMessage and goes to handleNotification, and a new token
 * goes to registerToken tagged HUAWEI. Both callbacks first store this service on the handler, so
 * handler.service is always set before the handler is called.
 */
package be.evvaria.meridianbet.core.service.push.appgallery

import pushhandler.PushTokenHandler

import android.os.Bundle

import be.evvaria.meridianbet.core.modelui.NotificationMessage
import be.evvaria.meridianbet.core.usecase.model.ServiceType

import com.huawei.hms.push.HmsMessageService
import com.huawei.hms.push.RemoteMessage

import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint(HmsMessageService::class)
class AppGalleryServiceImpl: Hilt_AppGalleryServiceImpl() {

    @Inject
    lateinit var pushTokenHandler: PushTokenHandler

    override fun onMessageReceived(message: RemoteMessage?) {
        // The service is assigned before the superclass call and before any handler call, so the
        // handler can use it while handling this message.
        pushTokenHandler.service = this
        super.onMessageReceived(message)
        // A null message still reaches the superclass, but nothing is passed to the handler.
        message?.let {
            val msg = it.dataOfMap
            // Missing text fields become "" and missing or non-numeric ids -1.
            pushTokenHandler.handleNotification(
                NotificationMessage(
                    messageMap = msg,
                    title = msg["title"] ?: "",
                    body = msg["body"] ?: "",
                    imgUrl = msg["imageUrl"] ?: "",
                    pushUrl = msg["url"] ?: "",
                    eventGame = msg["eventGame"] ?: "",
                    eventId = msg["eventId"]?.toLongOrNull() ?: -1L,
                    leagueId = msg["leagueId"]?.toLongOrNull() ?: -1L,
                    sportId = msg["sportId"]?.toIntOrNull() ?: -1,
                    regionId = msg["regionId"]?.toIntOrNull() ?: -1,
                    sectionId = msg["sectionId"] ?: "",
                    target = msg["target"] ?: "",
                    googleAnalyticsTitle = msg["googleAnalyticsTitle"] ?: ""
                )
            )
        }

    }

    /**
     * The bundle is not used; only the token and the HUAWEI type are passed on.
     */
    override fun onNewToken(token: String, bundle: Bundle) {
        pushTokenHandler.service = this
        pushTokenHandler.registerToken(token, ServiceType.HUAWEI)
    }

}
