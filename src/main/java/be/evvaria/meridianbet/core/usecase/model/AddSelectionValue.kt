/*
 * Selection id to add; recommendationType defaults null, isFromStream false.
 */
package be.evvaria.meridianbet.core.usecase.model

data class AddSelectionValue(
        val selectionId: String,
        val recommendationType: String? = null,
        val isFromStream: Boolean = false
)
