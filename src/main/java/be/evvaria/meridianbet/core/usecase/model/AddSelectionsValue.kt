/*
 * Wraps a list of SelectionValue items for adding several selections.
 */
package be.evvaria.meridianbet.core.usecase.model

data class AddSelectionsValue(
        val selections: List<SelectionValue>
)
