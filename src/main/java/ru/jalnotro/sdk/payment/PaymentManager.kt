/*
 * Carries each purchase from launch to result. startPayment files the item, listener and onError
 * under a fresh random order id and starts PayActivity with the order. PayActivity reports back
 * through onPayResult or onShowPayActivityFail, and whichever runs first removes the entry, so an
 * order is answered at most once. The concurrent map lets these calls add and remove entries
 * without extra locking.
 */
package ru.jalnotro.sdk.payment

import android.content.Context
import android.content.Intent
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import ru.jalnotro.pay.ipc.entity.PayResult
import ru.jalnotro.pay.ipc.entity.SdkOrder
import ru.jalnotro.sdk.analytics.AnalyticsManager
import ru.jalnotro.sdk.analytics.PaymentCancel
import ru.jalnotro.sdk.analytics.PaymentError
import ru.jalnotro.sdk.analytics.PaymentSuccess
import ru.jalnotro.sdk.exception.AppTransferException
import ru.jalnotro.sdk.exception.PurchaseNotExecutedException
import ru.jalnotro.sdk.exception.UnknownPaymentException
import ru.jalnotro.sdk.log.LogsManager
import ru.jalnotro.sdk.model.MarketItem
import ru.jalnotro.sdk.model.NewPurchaseResult
import ru.jalnotro.sdk.model.PaymentStatusType
import ru.jalnotro.sdk.presentation.EXTRA_MARKET_ORDER
import ru.jalnotro.sdk.presentation.ErrorDialogActivity
import ru.jalnotro.sdk.presentation.PayActivity
import ru.jalnotro.sdk.presentation.entity.DialogType
import ru.jalnotro.sdk.utlis.EMPTY_SESSION_ID
import ru.jalnotro.sdk.utlis.EnvironmentInfoProvider

/**
 * Sends an order to the JalnoTro app's pay screen through PayActivity and turns its PayResult into
 * events for the listener that started it.
 */
internal class PaymentManager(
    private val context: Context,
    private val applicationId: String,
    private val environmentInfoProvider: EnvironmentInfoProvider,
    private val analyticsManager: AnalyticsManager,
    private val logsManager: LogsManager
) {

    private class Payment(
        val item: MarketItem,
        val listener: PaymentEventsListener,
        val onError: ((Throwable) -> Unit)?
    )

    /**
     * Payments waiting for their PayResult, by sdkOrderId.
     */
    private val payments = ConcurrentHashMap<String, Payment>()

    fun startPayment(item: MarketItem, listener: PaymentEventsListener, onError: ((Throwable) -> Unit)?) {
        /**
         * productId takes the item's guid, not its id.
         */
        val order = SdkOrder(
            appId = applicationId,
            sdkOrderId = UUID.randomUUID().toString(),
            productId = item.guid,
            productType = item.productType,
            sdkVersionCode = environmentInfoProvider.getVersionCode()
        )
        /**
         * Filed before PayActivity starts, so the entry exists by the time it reports back.
         */
        payments[order.sdkOrderId] = Payment(item, listener, onError)
        logsManager.d("Start payment $order")
        context.startActivity(
            Intent(context, PayActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra(EXTRA_MARKET_ORDER, order)
        )
    }

    /**
     * PayResult.code is the ordinal of PaymentStatusType; no result or an unknown code is an
     * unknown error.
     */
    fun onPayResult(order: SdkOrder, result: PayResult?) {
        // Unknown or already answered order ids return without any event or analytics.
        val payment = payments.remove(order.sdkOrderId) ?: return
        val listener = payment.listener
        logsManager.d("Payment result $result")
        // A null result, a negative code, or one at or past values().size all leave status null
        // and end as UnknownPaymentException.
        val status = result?.let { PaymentStatusType.values().getOrNull(it.code) }
        val sessionId = result?.sessionId ?: EMPTY_SESSION_ID
        when (status) {
            null -> listener.onNewPurchaseResult(NewPurchaseResult.Error(UnknownPaymentException()))
            // Success produces no NewPurchaseResult here; the listener's onPaymentSucceeded
            // decides what follows.
            PaymentStatusType.EXECUTED -> {
                // Success analytics carry the item's guid and cost value; cancel and other
                // failures carry only the session id, plus the message for failures.
                analyticsManager.record(PaymentSuccess(sessionId, payment.item.guid, payment.item.cost.value))
                listener.onPaymentSucceeded()
            }
            PaymentStatusType.CANCELLED -> {
                analyticsManager.record(PaymentCancel(sessionId))
                listener.onNewPurchaseResult(
                    NewPurchaseResult.Error(PurchaseNotExecutedException("Payment is cancelled", status))
                )
            }
            else -> {
                // A status named SOME_STATE would read "Payment is some_state"; lowercase keeps
                // the underscore.
                val message = "Payment is ${status.name.lowercase()}"
                analyticsManager.record(PaymentError(message, sessionId))
                listener.onNewPurchaseResult(NewPurchaseResult.Error(PurchaseNotExecutedException(message, status)))
            }
        }
    }

    fun onShowPayActivityFail(order: SdkOrder) {
        val payment = payments.remove(order.sdkOrderId) ?: return
        logsManager.e("JalnoTro app is not installed")
        // Only this path reaches onError, with AppTransferException; the listener gets nothing for
        // the order, and the dialog opens even when onError is null.
        payment.onError?.invoke(AppTransferException())
        context.startActivity(ErrorDialogActivity.getIntent(context, DialogType.AppNotInstalled))
    }
}
