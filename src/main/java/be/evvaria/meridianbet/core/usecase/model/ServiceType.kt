package be.evvaria.meridianbet.core.usecase.model

/**
 * The push service that a token belongs to.
 */
enum class ServiceType {
    FIREBASE,
    HUAWEI
}
