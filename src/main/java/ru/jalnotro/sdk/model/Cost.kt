/*
 * Price value with its currency sign, made Parcelable so it can travel inside a MarketItem.
 */
package ru.jalnotro.sdk.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class Cost(
    val value: Float,
    val currencySign: String
) : Parcelable
