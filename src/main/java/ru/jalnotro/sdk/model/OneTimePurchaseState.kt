/*
 * Reports whether a one-time product has already been bought.
 */
package ru.jalnotro.sdk.model

data class OneTimePurchaseState(
	val isAlreadyBought: Boolean
)
