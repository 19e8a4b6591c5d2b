/*
 * Parcelable contract for sellable items, each exposing a numeric product type, a guid and a cost.
 */
package ru.jalnotro.sdk.model

import android.os.Parcelable

interface MarketItem : Parcelable {
    val productType: Int
    val guid: String
    val cost: Cost
}
