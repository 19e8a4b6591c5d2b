/*
 * Keeps the acknowledgments that still have to be sent, in two PreferencesStore files, one per
 * record type, both keyed by purchase token. Inserting a token again replaces its earlier record.
 * The find methods return only stored records whose token is in the given list, so tokens that
 * were never stored are simply absent from the result.
 */
package ru.jalnotro.sdk.storage

import android.content.Context

/**
 * Acknowledgments waiting to be sent, by purchase token.
 */
internal class AcknowledgedPurchaseDao(context: Context) {

    private val results = PreferencesStore(
        context, "ru.jalnotro.sdk.acknowledged_purchases", AcknowledgedPurchaseResult::class.java
    ) { it.token }

    /**
     * Needs a file of its own because PreferencesStore.getAll parses every value in a file as one
     * class, so the two record types cannot share a store.
     */
    private val deprecated = PreferencesStore(
        context, "ru.jalnotro.sdk.acknowledged_purchases_deprecated", AcknowledgedPurchase::class.java
    ) { it.token }

    fun insert(purchase: AcknowledgedPurchaseResult) = results.insert(purchase)

    fun getAll(): List<AcknowledgedPurchaseResult> = results.getAll()

    fun delete(token: String) = results.delete(token)

    fun findByTokens(tokens: List<String>): List<AcknowledgedPurchaseResult> = results.findByKeys(tokens)

    fun insertDeprecated(purchase: AcknowledgedPurchase) = deprecated.insert(purchase)

    fun getAllDeprecated(): List<AcknowledgedPurchase> = deprecated.getAll()

    fun deleteDeprecated(purchase: AcknowledgedPurchase) = deprecated.delete(purchase.token)

    fun findByTokensDeprecated(tokens: List<String>): List<AcknowledgedPurchase> = deprecated.findByKeys(tokens)
}
