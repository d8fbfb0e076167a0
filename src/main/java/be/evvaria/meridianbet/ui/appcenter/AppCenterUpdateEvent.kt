/*
 * Closed set of two update outcomes, each a singleton object.
 */
package be.evvaria.meridianbet.ui.appcenter

sealed class AppCenterUpdateEvent {
    object NoUpdate: AppCenterUpdateEvent()
    object AskMeInADay: AppCenterUpdateEvent()
}
