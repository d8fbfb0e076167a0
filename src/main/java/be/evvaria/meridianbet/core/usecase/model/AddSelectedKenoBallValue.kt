/*
 * Carries a selected keno number and the maxSelectedBalls limit.
 */
package be.evvaria.meridianbet.core.usecase.model

data class AddSelectedKenoBallValue (
    val selectedNumber: Int,
    val maxSelectedBalls: Int
)
