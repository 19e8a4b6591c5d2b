/*
 * Carries the product identifiers used to filter market products; empty by default.
 */
package ru.jalnotro.sdk.model

data class MarketProductsFilter(
	val productIds: Collection<String> = emptyList()
)
