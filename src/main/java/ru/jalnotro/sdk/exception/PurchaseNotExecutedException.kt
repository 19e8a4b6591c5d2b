/*
 * Pairs an optional message with a PaymentStatusType that callers read from status.
 */
package ru.jalnotro.sdk.exception

import ru.jalnotro.sdk.model.PaymentStatusType

class PurchaseNotExecutedException(message: String?, val status: PaymentStatusType) : Exception(message)
