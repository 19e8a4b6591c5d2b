/*
 * Pairs a product guid with a price for a saved session.
 */
package ru.jalnotro.sdk.model

data class SavedSession(
	val productGuid: String,
	val price: Float
)
