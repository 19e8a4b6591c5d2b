/*
 * Callback interface for new purchase results and successful payments.
 */
package ru.jalnotro.sdk.payment

import ru.jalnotro.sdk.model.NewPurchaseResult

interface PaymentEventsListener {
    fun onNewPurchaseResult(purchase: NewPurchaseResult)
    fun onPaymentSucceeded()
}
