/*
 * Routes incoming Firebase pushes one of three ways. A Marketing Cloud push with an "_od" entry is
 * parsed into the handler's fields and shown by the handler. A Marketing Cloud push without "_od"
 * goes to the Marketing Cloud SDK. Any other push is either given to PushHelper, if it recognises
 * the push, or turned into a NotificationMessage for PushTokenHandler. onNewToken registers the
 * token under FIREBASE. Every entry point first stores this service in handler.service.
 */
package be.evvaria.meridianbet.core.service.push.firebase

import sdkaccess.SdkHolder
import pushsdk.PushHelper
import pushsdk.Reporter

import android.util.Log

import pushhandler.PushTokenHandler

import be.evvaria.meridianbet.core.modelui.NotificationMessage
import be.evvaria.meridianbet.core.usecase.model.ServiceType

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.salesforce.marketingcloud.MarketingCloudSdk
import com.salesforce.marketingcloud.messages.push.PushMessageManager

import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint(FirebaseMessagingService::class)
class FirebaseServiceImpl : Hilt_FirebaseServiceImpl() {

    @Inject
    lateinit var pushTokenHandler: PushTokenHandler

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        pushTokenHandler.service = this
        if(PushMessageManager.isMarketingCloudPush(remoteMessage)) {
            // Only Marketing Cloud pushes carrying "_od" are parsed and shown here; the rest are
            // left to the SDK's own pushMessageManager.
            if(remoteMessage.data["_od"] != null) {
                detectDataFromMC(remoteMessage)
                pushTokenHandler.showMarketingCloudPush()
            } else {
                MarketingCloudSdk.requestSdk { sdk: MarketingCloudSdk ->
                    sdk.pushMessageManager.handleMessage(remoteMessage)
                }
            }
        } else {
            // Pushes owned by the SDK are handed over to it and not shown here
            val state = SdkHolder.instance
            val context = state.context
            // PushHelper is asked only when SdkHolder has both a context and a config. An
            // exception from isPush is reported and counted as false, so that push takes the
            // generic NotificationMessage path.
            val isSdkPush = if (context != null && state.config != null) {
                val reporter = Reporter.getInstance(context)
                try {
                    PushHelper.isPush(remoteMessage)
                } catch (e: Exception) {
                    reporter.report(e)
                    false
                }
            } else {
                false
            }
            if (isSdkPush) {
                // The holder is checked again before handlePush. An error from handlePush is
                // reported and swallowed, and the method returns in every case, so an SDK push
                // never also reaches handleNotification.
                val sdkContext = state.context
                if (sdkContext != null && state.config != null) {
                    val reporter = Reporter.getInstance(sdkContext)
                    try {
                        PushHelper.handlePush(remoteMessage)
                    } catch (e: Exception) {
                        reporter.report(e)
                    }
                }
                return
            }
            // Same defaults as the other service: "" for missing text, -1 for missing or
            // non-numeric ids.
            remoteMessage.data.let {
                pushTokenHandler.handleNotification(
                    NotificationMessage(
                        messageMap = it,
                        title = it["title"] ?: "",
                        body = it["body"] ?: "",
                        imgUrl = it["imageUrl"] ?: "",
                        pushUrl = it["url"] ?: "",
                        eventGame = it["eventGame"] ?: "",
                        eventId = it["eventId"]?.toLongOrNull() ?: -1L,
                        leagueId = it["leagueId"]?.toLongOrNull() ?: -1L,
                        sportId = it["sportId"]?.toIntOrNull() ?: -1,
                        regionId = it["regionId"]?.toIntOrNull() ?: -1,
                        sectionId = it["sectionId"] ?: "",
                        target = it["target"] ?: "",
                        googleAnalyticsTitle = it["googleAnalyticsTitle"] ?: ""
                    )
                )
            }
        }
    }

    // Fills the handler from a Marketing Cloud push; "_od" holds key=value pairs joined by '&'
    private fun detectDataFromMC(remoteMessage: RemoteMessage) {
        // Example: data with title "Hi" and "_od" = "sportId=5&matchId=12" sets title "Hi",
        // sportId 5 and eventId 12, because "matchId" fills eventId. The body is taken from
        // "alert", not "body". Unlisted keys are ignored.
        val handler = pushTokenHandler
        try {
            handler.pushSource = "PushPromoSF"
            handler.title = remoteMessage.data["title"] ?: ""
            handler.body = remoteMessage.data["alert"] ?: ""
            handler.imageUrl = remoteMessage.data["_mediaUrl"] ?: ""
            val openDirect = remoteMessage.data["_od"] ?: ""
            if (openDirect.isNotEmpty()) {
                for (pair in openDirect.split("&")) {
                    // A known key with no '=' or a non-numeric id throws. The catch below then
                    // stops the loop, so later pairs are not read and fields set earlier keep
                    // their values.
                    val parts = pair.split("=")
                    val key = if (parts.isNotEmpty()) parts[0].trim() else ""
                    when (key) {
                        "sportId" -> handler.sportId = parts[1].trim().toInt()
                        "regionId" -> handler.regionId = parts[1].trim().toInt()
                        "sectionId" -> handler.sectionId = parts[1].trim()
                        "eventGame" -> handler.eventGame = parts[1].trim()
                        "matchId" -> handler.eventId = parts[1].trim().toLong()
                        "leagueId" -> handler.leagueId = parts[1].trim().toLong()
                    }
                }
            }
        } catch (e: Exception) {
            // Errors are only logged; the caller still calls showMarketingCloudPush afterwards.
            Log.d("MC ERROR", "detectDataFromMC Error: " + e.message)
        }
    }

    /**
     * A refreshed token is registered under FIREBASE, after the service reference is updated.
     */
    override fun onNewToken(token: String) {
        pushTokenHandler.service = this
        pushTokenHandler.registerToken(token, ServiceType.FIREBASE)
    }
}
