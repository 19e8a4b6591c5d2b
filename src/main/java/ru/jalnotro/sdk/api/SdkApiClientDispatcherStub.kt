package ru.jalnotro.sdk.api

import ru.jalnotro.sdk.exception.MustCallAtMainProcessException
import ru.jalnotro.sdk.model.NewPurchaseResult
import ru.jalnotro.sdk.model.SubscriptionChanges

/**
 * What get() gives outside the main process: no client, and nothing is registered or sent.
 */
internal class SdkApiClientDispatcherStub : SdkApiClientDispatcher {

    override fun requestClient(callback: SdkApiClientCallback) {
        // Forwards with loginIfAbsent true; the result is the same error either way.
        requestClient(true, callback)
    }

    override fun requestClient(loginIfAbsent: Boolean, callback: SdkApiClientCallback) {
        // The error reaches the callback synchronously, before requestClient returns.
        callback.error(MustCallAtMainProcessException())
    }

    @Deprecated("Deprecated for products and don't work for subscriptions. Pass `NewPurchaseResult.Success` parameter instead")
    override fun acknowledgePurchase(purchaseToken: String) = Unit

    override fun acknowledgePurchase(purchase: NewPurchaseResult.Success) = Unit

    /**
     * The listener is never stored, so it is never called and the returned disposer has nothing to
     * remove.
     */
    override fun registerNewPurchasesListener(listener: (NewPurchaseResult) -> Unit): ListenerDisposer =
        FunctionListenerDisposer {}

    override fun registerSubscriptionChangeListener(listener: (SubscriptionChanges) -> Unit): ListenerDisposer =
        FunctionListenerDisposer {}
}
