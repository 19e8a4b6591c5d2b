/*
 * Three purchase kinds, whose ordinals 0 to 2 follow declaration order.
 */
package ru.jalnotro.sdk.model

enum class MarketProductType {
    ONE_TIME_PURCHASE,
    REPEATABLE_PURCHASE,
    SUBSCRIPTION
}
