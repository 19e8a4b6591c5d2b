/*
 * Reads and removes pending refunds stored as JSON and keyed by paymentId. delete removes whatever
 * record is stored under the refund's paymentId.
 */
package ru.jalnotro.sdk.storage

import android.content.Context

/**
 * Refunds waiting to be sent, by payment id.
 */
internal class RefundDao(context: Context) {

    private val refunds = PreferencesStore(context, "ru.jalnotro.sdk.refunds", Refund::class.java) { it.paymentId }

    fun getAll(): List<Refund> = refunds.getAll()

    fun delete(refund: Refund) = refunds.delete(refund.paymentId)
}
