/*
 * Maps billing API responses into SDK models for one application id. Each Sync method checks the
 * closed flag, runs a blocking Retrofit call through executeOrThrow and maps or filters the body.
 * Each Async twin hands its Sync method to runAsync, which wraps the outcome and posts it through
 * a main-looper Handler. Purchases go another way: startBuying records an analytics event and
 * hands the item to PaymentManager, whose outcome reaches paymentEventsListener rather than the
 * caller.
 */
package ru.jalnotro.sdk.api

import android.os.Handler
import android.os.Looper
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import retrofit2.Call
import ru.jalnotro.sdk.analytics.AnalyticsManager
import ru.jalnotro.sdk.analytics.RequestMarketProducts
import ru.jalnotro.sdk.analytics.RequestProductPayment
import ru.jalnotro.sdk.analytics.RequestSubscriptionPayment
import ru.jalnotro.sdk.authorization.UserIdProvider
import ru.jalnotro.sdk.exception.ApiException
import ru.jalnotro.sdk.exception.UsingClosedObjectException
import ru.jalnotro.sdk.model.Cost
import ru.jalnotro.sdk.model.MarketItem
import ru.jalnotro.sdk.model.MarketProduct
import ru.jalnotro.sdk.model.MarketProductsFilter
import ru.jalnotro.sdk.model.MarketSubscription
import ru.jalnotro.sdk.model.SdkRequestResult
import ru.jalnotro.sdk.model.networkrequest.ActivePurchase
import ru.jalnotro.sdk.model.networkrequest.DonePurchase
import ru.jalnotro.sdk.model.networkrequest.SubscriptionStatus
import ru.jalnotro.sdk.model.networkrequest.SubscriptionToAcknowledge
import ru.jalnotro.sdk.network.NetworkManager
import ru.jalnotro.sdk.payment.PaymentEventsListener
import ru.jalnotro.sdk.payment.PaymentManager

/**
 * Every Cost built here gets this sign, whatever the price.
 */
private const val CURRENCY_SIGN = "₽"

/**
 * Client of one signed-in session. Sync methods block and throw; Async ones run the Sync method
 * off the main thread and answer on it. After close() every call fails with
 * UsingClosedObjectException.
 */
internal class SdkApiClientImpl(
    private val applicationId: String,
    private val networkManager: NetworkManager,
    private val userIdProvider: UserIdProvider,
    private val paymentManager: PaymentManager,
    private val analyticsManager: AnalyticsManager,
    private val paymentEventsListener: PaymentEventsListener,
    private val subscriptionsLoadedListener: SubscriptionsLoadedListener,
    private val loggingCoroutineExceptionHandler: CoroutineExceptionHandler,
) : SdkApiClient {

    /**
     * Async callbacks are always posted here, so they run on the main thread whichever thread
     * called the Async method.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val closeListeners = arrayListOf<() -> Unit>()

    /**
     * Volatile so a close on one thread is seen by Sync methods running on IO threads.
     */
    @Volatile
    private var isClosed = false

    private val api get() = networkManager.networkBillingApi

    override fun getUserId(callback: (SdkRequestResult<String?>) -> Unit): Cancellable {
        checkNotClosed()
        return userIdProvider.getUserId(callback)
    }

    override fun getSubscriptionsSync(filter: MarketProductsFilter): Array<MarketSubscription> {
        checkNotClosed()
        // Both requests must succeed; a failure in either throws before
        // subscriptionsLoadedListener hears anything.
        val history = api.getSubscriptionsHistory(applicationId).executeOrThrow()
        // Each subscription takes status and activeUntil from its last matching history entry:
        // with two entries for the same id, the later one in the array wins, and with none the
        // status is DEFAULT and activeUntil null.
        val subscriptions = api.getSubscriptions(applicationId).executeOrThrow().map { subscription ->
            val bought = history.lastOrNull { it.subscription.id == subscription.id }
            MarketSubscription(
                id = subscription.id,
                guid = subscription.guid,
                name = subscription.name,
                cost = Cost(subscription.price, CURRENCY_SIGN),
                status = bought?.status ?: SubscriptionStatus.DEFAULT,
                activeUntil = bought?.nextPaymentDate,
                isAvailable = subscription.isAvailable
            )
        }.toTypedArray()
        // The listener gets the full list; only the caller's return value is filtered.
        subscriptionsLoadedListener.onSubscriptionsLoaded(subscriptions)
        return subscriptions.filterBy(filter) { it.id }
    }

    override fun getSubscriptionsAsync(
        filter: MarketProductsFilter,
        callback: (SdkRequestResult<Array<MarketSubscription>>) -> Unit
    ) = runAsync(callback) { getSubscriptionsSync(filter) }

    override fun getMarketProductsSync(filter: MarketProductsFilter): Array<MarketProduct> {
        checkNotClosed()
        // Recorded before the request, so a failed request is still counted.
        analyticsManager.record(RequestMarketProducts())
        // isActive feeds both isActive and isPurchaseAvailable, and isPersonalized is false for
        // every product.
        return api.getProducts(applicationId).executeOrThrow().map {
            MarketProduct(
                guid = it.guid,
                id = it.id,
                name = it.name,
                description = it.description,
                cost = Cost(it.price, CURRENCY_SIGN),
                isActive = it.isActive,
                isPurchaseAvailable = it.isActive,
                isPersonalized = false
            )
        }.toTypedArray().filterBy(filter) { it.id }
    }

    override fun getMarketProductsAsync(
        filter: MarketProductsFilter,
        callback: (SdkRequestResult<Array<MarketProduct>>) -> Unit
    ) = runAsync(callback) { getMarketProductsSync(filter) }

    override fun getActivePurchasesSync(): Array<ActivePurchase> {
        checkNotClosed()
        return api.getActivePurchases(applicationId).executeOrThrow()
    }

    override fun getActivePurchasesAsync(callback: (SdkRequestResult<Array<ActivePurchase>>) -> Unit) =
        runAsync(callback) { getActivePurchasesSync() }

    override fun getPurchasesHistorySync(): Array<DonePurchase> {
        checkNotClosed()
        return api.getPurchasesHistory(applicationId).executeOrThrow()
    }

    override fun getPurchasesHistoryAsync(callback: (SdkRequestResult<Array<DonePurchase>>) -> Unit) =
        runAsync(callback) { getPurchasesHistorySync() }

    override fun getSubscriptionsToAcknowledgeSync(): Array<SubscriptionToAcknowledge> {
        checkNotClosed()
        return api.getSubscriptionsToAcknowledge(applicationId).executeOrThrow()
    }

    override fun getSubscriptionsToAcknowledgeAsync(
        callback: (SdkRequestResult<Array<SubscriptionToAcknowledge>>) -> Unit
    ) = runAsync(callback) { getSubscriptionsToAcknowledgeSync() }

    override fun startBuyingProductActivityForResult(product: MarketProduct, onError: ((Throwable) -> Unit)?) {
        startBuying(product, onError) { analyticsManager.record(RequestProductPayment(product)) }
    }

    override fun startBuyingSubscriptionActivityForResult(
        subscription: MarketSubscription,
        onError: ((Throwable) -> Unit)?
    ) {
        startBuying(subscription, onError) { analyticsManager.record(RequestSubscriptionPayment(subscription)) }
    }

    private fun startBuying(item: MarketItem, onError: ((Throwable) -> Unit)?, recordRequest: () -> Unit) {
        // A closed client reports through onError instead of throwing; with a null onError the
        // request ends with no signal.
        if (isClosed) {
            onError?.invoke(UsingClosedObjectException())
            return
        }
        recordRequest()
        paymentManager.startPayment(item, paymentEventsListener, onError)
    }

    override fun close() {
        if (isClosed) return
        isClosed = true
        // Iterates over a copy, so a listener that disposes itself during close does not change
        // the list being walked.
        closeListeners.toList().forEach { it.invoke() }
    }

    override fun registerOnCloseListener(listener: () -> Unit): ListenerDisposer {
        closeListeners.add(listener)
        // ArrayList.remove drops only the first equal entry, so a lambda registered twice needs
        // both disposers.
        return FunctionListenerDisposer { closeListeners.remove(listener) }
    }

    private fun checkNotClosed() {
        if (isClosed) throw UsingClosedObjectException()
    }

    private fun <T> Call<T>.executeOrThrow(): T {
        // execute blocks the calling thread until the response arrives or an I/O error propagates.
        val response = execute()
        // A non-2xx status, or a 2xx with a null body, throws ApiException with code and message,
        // such as "404 Not Found".
        return response.takeIf { it.isSuccessful }?.body()
            ?: throw ApiException("${response.code()} ${response.message()}")
    }

    /**
     * An empty id list returns the same array; otherwise listed ids are kept in the array's order,
     * so ids [c, a] over [a, b, c] give [a, c], and unknown ids are ignored.
     */
    private inline fun <reified T> Array<T>.filterBy(filter: MarketProductsFilter, id: (T) -> String): Array<T> =
        if (filter.productIds.isEmpty()) this else filter { id(it) in filter.productIds }.toTypedArray()

    private fun <T> runAsync(callback: (SdkRequestResult<T>) -> Unit, sync: () -> T) {
        // GlobalScope ties the work to no lifecycle: close does not cancel it, though the Sync
        // method fails if close came first.
        GlobalScope.launch(Dispatchers.IO + loggingCoroutineExceptionHandler) {
            // runCatching turns any throwable from sync, ApiException and
            // UsingClosedObjectException included, into an Error value.
            val result = runCatching(sync).fold(
                { SdkRequestResult.Success(it) },
                { SdkRequestResult.Error<T>(it) }
            )
            handler.post { callback(result) }
        }
    }
}
