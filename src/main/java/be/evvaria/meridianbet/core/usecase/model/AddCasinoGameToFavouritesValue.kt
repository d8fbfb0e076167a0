/*
 * Identifies a casino game and its provider for adding to favourites.
 */
package be.evvaria.meridianbet.core.usecase.model

data class AddCasinoGameToFavouritesValue(
    val casinoGameId: Int,
    val casinoProviderId: Int,
)
