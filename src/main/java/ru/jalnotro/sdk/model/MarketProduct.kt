/*
 * Parcelable product listing that implements MarketItem and adds activity and
 * purchase-availability flags.
 */
package ru.jalnotro.sdk.model

import kotlinx.parcelize.Parcelize

@Parcelize
data class MarketProduct(
    override val guid: String,
    val id: String,
    val name: String,
    val description: String,
    override val cost: Cost,
    val isActive: Boolean,
    val isPurchaseAvailable: Boolean,
    val isPersonalized: Boolean
) : MarketItem {
    /**
     * Always 0; being a getter, Parcelize never writes it.
     */
    override val productType: Int
        get() = 0
}
