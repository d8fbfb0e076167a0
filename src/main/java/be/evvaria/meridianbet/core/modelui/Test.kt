/*
 * Models an item whose equality and hash depend only on id, so name is ignored.
 */
package be.evvaria.meridianbet.core.modelui

data class Test (
    val id: Int,
    val name: String,
) {
    override fun equals(other: Any?): Boolean {
        return other is Test && this.id == other.id
    }

    override fun hashCode(): Int {
        return id.hashCode()
    }
}
