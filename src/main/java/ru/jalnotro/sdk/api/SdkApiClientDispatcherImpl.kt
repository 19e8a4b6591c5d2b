/*
 * Hands out SDK API clients once a user is authorized, and keeps purchase acknowledgments and
 * refunds flowing to the billing backend. Each acknowledgment is first stored locally and then
 * sent, and the stored row is deleted only after its send returns. A purchase check resends all
 * stored acknowledgments and refunds, then passes each active purchase from the server to
 * listeners unless its token is stored as acknowledged. The check is triggered through a request
 * controller, which user changes and successful payments force. Subscription lists reported by
 * clients are compared with the previous list to emit status changes.
 */
package ru.jalnotro.sdk.api

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ru.jalnotro.sdk.authorization.AuthorizationManager
import ru.jalnotro.sdk.exception.AuthorizationNotReceivedException
import ru.jalnotro.sdk.log.LogsManager
import ru.jalnotro.sdk.model.BazarUser
import ru.jalnotro.sdk.model.MarketProductType
import ru.jalnotro.sdk.model.MarketSubscription
import ru.jalnotro.sdk.model.NewPurchaseResult
import ru.jalnotro.sdk.model.SubscriptionChanges
import ru.jalnotro.sdk.model.networkrequest.ActivePurchase
import ru.jalnotro.sdk.model.networkrequest.SubscriptionStatus
import ru.jalnotro.sdk.model.networkrequest.SubscriptionToAcknowledge
import ru.jalnotro.sdk.network.NetworkManager
import ru.jalnotro.sdk.payment.PaymentEventsListener
import ru.jalnotro.sdk.storage.AcknowledgedPurchase
import ru.jalnotro.sdk.storage.AcknowledgedPurchaseDao
import ru.jalnotro.sdk.storage.AcknowledgedPurchaseResult
import ru.jalnotro.sdk.storage.Refund
import ru.jalnotro.sdk.storage.RefundDao

internal class SdkApiClientDispatcherImpl(
    private val applicationId: String,
    private val networkManager: NetworkManager,
    private val authorizationManager: AuthorizationManager,
    private val acknowledgedPurchaseDao: AcknowledgedPurchaseDao,
    private val logsManager: LogsManager,
    private val loggingCoroutineExceptionHandler: CoroutineExceptionHandler,
    private val refundDao: RefundDao,
    private val clientFactory: SdkApiClientFactory,
    networkRequestsControllerFactory: NetworkRequestsControllerFactory,
) : SdkApiClientDispatcher, PaymentEventsListener, SubscriptionsLoadedListener {

    /**
     * Previous subscription list, null until the first onSubscriptionsLoaded call, so the first
     * list only becomes the baseline and emits nothing.
     */
    private var lastLoadedSubscriptions: Array<MarketSubscription>? = null
    private val newPurchaseListeners = arrayListOf<(NewPurchaseResult) -> Unit>()

    /**
     * The controller is given checkPurchases as the action it runs, and every forceCall in this
     * class goes through it.
     */
    private val networkRequestsController = networkRequestsControllerFactory.get {
        checkPurchases()
    }
    private var lastClient: SdkApiClient? = null
    /**
     * Any change of the selected user forces a purchase check, so active purchases not yet
     * acknowledged are delivered for the new user.
     */
    private val userChangeListener: (BazarUser) -> Unit = { networkRequestsController.forceCall() }
    private val subscriptionChangesListeners = arrayListOf<(SubscriptionChanges) -> Unit>()

    init {
        // Registered at construction, so user changes are followed from the moment the dispatcher
        // exists.
        authorizationManager.addOnUserChangeListener(userChangeListener)
    }

    override fun requestClient(callback: SdkApiClientCallback) {
        requestClient(true, callback)
    }

    /**
     * With no selected user, asks the market for one, allowing a login only when loginIfAbsent is
     * true. A null user ends in callback.error with AuthorizationNotReceivedException. Either
     * success path builds a new client, which closes the previous one.
     */
    override fun requestClient(loginIfAbsent: Boolean, callback: SdkApiClientCallback) {
        if (authorizationManager.getSelectedUser() == null) {
            logsManager.d("Request authorization")
            authorizationManager.getSelectedUserFromMarket(loginIfAbsent) {
                if (it == null) {
                    logsManager.d("Empty authorization")
                    callback.error(AuthorizationNotReceivedException())
                } else {
                    logsManager.d("Authorization success")
                    callback.success(getClient())
                }
            }
        } else {
            logsManager.d("Got active authorization")
            callback.success(getClient())
        }
    }

    override fun registerNewPurchasesListener(listener: (NewPurchaseResult) -> Unit): ListenerDisposer {
        newPurchaseListeners.add(listener)
        // The disposer removes this exact lambda instance. If the same lambda is registered twice,
        // each disposal removes only one occurrence.
        return FunctionListenerDisposer {
            newPurchaseListeners.remove(listener)
        }
    }

    override fun registerSubscriptionChangeListener(listener: (SubscriptionChanges) -> Unit): ListenerDisposer {
        subscriptionChangesListeners.add(listener)
        return FunctionListenerDisposer {
            subscriptionChangesListeners.remove(listener)
        }
    }

    override fun acknowledgePurchase(purchaseToken: String) {
        logsManager.d("Token \"$purchaseToken\" acknowledged")
        // The token is stored before the send, so if the send throws, the row stays and the next
        // checkPurchases run retries it.
        GlobalScope.launch(loggingCoroutineExceptionHandler) {
            acknowledgedPurchaseDao.insertDeprecated(AcknowledgedPurchase(purchaseToken))
            sendAcknowledgment(purchaseToken)
        }
    }

    override fun acknowledgePurchase(purchase: NewPurchaseResult.Success) {
        logsManager.d("Purchase $purchase acknowledged")
        GlobalScope.launch(loggingCoroutineExceptionHandler) {
            // Product id and type are kept with the token, so a later resend can choose between
            // the subscription and product endpoints.
            val acknowledgedPurchase = AcknowledgedPurchaseResult(
                token = purchase.token,
                productId = purchase.productId,
                productType = purchase.productType,
                count = purchase.count,
            )
            acknowledgedPurchaseDao.insert(acknowledgedPurchase)
            sendAcknowledgment(acknowledgedPurchase)
        }
    }

    private fun getClient(): SdkApiClient {
        // Only one client stays open: each request closes the last one and replaces it, and the
        // dispatcher passes itself for both factory arguments.
        lastClient?.close()
        return clientFactory.create(this, this).also {
            lastClient = it
        }
    }

    /**
     * Ids are matched against the previous list. Example: previous A=X, new A=Y and B=Z where Z is
     * not DEFAULT gives (A, Y, X) and (B, Z, DEFAULT), with the new status first. Ids that vanish
     * from the new list emit nothing.
     */
    override fun onSubscriptionsLoaded(subscriptions: Array<MarketSubscription>) {
        lastLoadedSubscriptions?.let { lastLoadedSubscriptions ->
            lastLoadedSubscriptions.associate {
                it.id to it.status
            }.let { lastSubscriptionsMap ->
                subscriptions.forEach { newSubscription ->
                    lastSubscriptionsMap[newSubscription.id]?.let { lastSubscriptionStatus ->
                        if (lastSubscriptionStatus != newSubscription.status) {
                            notifySubscriptionChange(
                                SubscriptionChanges(
                                    newSubscription.id,
                                    newSubscription.status,
                                    lastSubscriptionStatus,
                                )
                            )
                        }
                    } ?: run {
                        // An id with no previous entry counts as having been DEFAULT, so a new id
                        // that is still DEFAULT emits nothing.
                        if (newSubscription.status != SubscriptionStatus.DEFAULT) {
                            notifySubscriptionChange(
                                SubscriptionChanges(
                                    newSubscription.id,
                                    newSubscription.status,
                                    SubscriptionStatus.DEFAULT,
                                )
                            )
                        }
                    }
                }
            }
        }
        // Assigned after the comparison, so the next call diffs against this list.
        lastLoadedSubscriptions = subscriptions
    }

    private fun notifySubscriptionChange(changes: SubscriptionChanges) {
        // Iterates a copy, so a listener may dispose itself during dispatch. A throwing listener
        // is logged and the rest still run.
        subscriptionChangesListeners.toList().forEach {
            try {
                it.invoke(changes)
            } catch (throwable: Throwable) {
                logsManager.e("Error during subscription change processing", throwable)
            }
        }
    }

    private fun notifyNewPurchaseListeners(purchase: NewPurchaseResult) {
        // Same copy-and-isolate dispatch as for subscription changes.
        newPurchaseListeners.toList().forEach {
            try {
                it.invoke(purchase)
            } catch (throwable: Throwable) {
                logsManager.e("Error during new purchase processing", throwable)
            }
        }
    }

    private fun checkPurchases() {
        logsManager.d("Checking purchases")
        GlobalScope.launch(loggingCoroutineExceptionHandler) {
            // Acknowledgments are sent before refunds, then purchases still unacknowledged are
            // redelivered. An exception from any send ends this run, so the rest waits for the next.
            withContext(Dispatchers.IO) {
                sendAllAcknowledgments()
                sendAllRefunds()
                // A missing response body is treated as an empty array, so that source contributes
                // no purchases to notify.
                val networkBillingApi = networkManager.networkBillingApi
                notifyNotAcknowledgedPurchases(
                    networkBillingApi.getActivePurchases(applicationId).execute().body() ?: emptyArray(),
                    networkBillingApi.getSubscriptionsToAcknowledge(applicationId).execute().body() ?: emptyArray(),
                )
            }
        }
    }

    private suspend fun sendAllAcknowledgments() {
        // Older token-only rows are sent first, then typed rows. Each successful send deletes its
        // own row, so later runs resend only what is still stored.
        acknowledgedPurchaseDao.getAllDeprecated().forEach {
            sendAcknowledgment(it.token)
        }
        acknowledgedPurchaseDao.getAll().forEach {
            sendAcknowledgment(it)
        }
    }

    private suspend fun sendAllRefunds() {
        refundDao.getAll().forEach { sendRefund(it.paymentId) }
    }

    private suspend fun sendAcknowledgment(purchaseToken: String) {
        // The deprecated row is deleted only after this call returns. If it throws, the row stays
        // for the next check.
        networkManager.networkBillingApi.acknowledgePurchaseDeprecated(purchaseToken, applicationId)
        logsManager.d("Purchase \"$purchaseToken\" acknowledgment sent")
        acknowledgedPurchaseDao.deleteDeprecated(AcknowledgedPurchase(purchaseToken))
    }

    private suspend fun sendAcknowledgment(purchase: AcknowledgedPurchaseResult) {
        val networkBillingApi = networkManager.networkBillingApi

        // Subscriptions and other products go to different endpoints, with the product id passed
        // as subscriptionId or productId.
        if (purchase.productType == MarketProductType.SUBSCRIPTION) {
            networkBillingApi.acknowledgeSubscription(
                purchaseToken = purchase.token,
                subscriptionId = purchase.productId,
                applicationId = applicationId,
            )
        } else {
            networkBillingApi.acknowledgeProduct(
                purchaseToken = purchase.token,
                productId = purchase.productId,
                applicationId = applicationId,
            )
        }

        logsManager.d("Purchase $purchase acknowledgment sent")
        // Deletion is by token, so it removes the typed row for this purchase once the send has
        // returned.
        acknowledgedPurchaseDao.delete(purchase.token)
    }

    private suspend fun sendRefund(paymentId: String) {
        // The refund row is deleted only after this call returns. If it throws, the refund stays
        // queued for the next check.
        networkManager.networkBillingApi.refund(paymentId)
        logsManager.d("Purchase \"$paymentId\" refunding sent")
        refundDao.delete(Refund(paymentId))
    }

    // Notifies listeners only about purchases whose tokens are not stored locally as acknowledged
    private suspend fun notifyNotAcknowledgedPurchases(
        products: Array<ActivePurchase>,
        subscriptions: Array<SubscriptionToAcknowledge>,
    ) {
        (products.map { it.token } + subscriptions.map { it.token }).let { tokens ->
            (acknowledgedPurchaseDao.findByTokensDeprecated(tokens).map {
                it.token
            } + acknowledgedPurchaseDao.findByTokens(tokens).map {
                it.token
            }).toSet()
        }.let { acknowledgedTokens ->
            (products.map {
                NewPurchaseResult.from(it)
            } + subscriptions.map {
                NewPurchaseResult.from(it)
            }).forEach {
                // Example: the server lists tokens t1 and t2, and t1 is stored in either table, so
                // only t2 reaches listeners. A token present in both server arrays is delivered
                // twice.
                if (it.token !in acknowledgedTokens) {
                    notifyNewPurchaseListeners(it)
                }
            }
        }
    }

    //region PaymentEventsListener
    override fun onPaymentSucceeded() {
        // A successful payment forces a purchase check, so the new purchase is fetched and
        // delivered without waiting.
        networkRequestsController.forceCall()
    }

    override fun onNewPurchaseResult(purchase: NewPurchaseResult) {
        // Results reported directly by the payment flow skip the acknowledged-token filter used by
        // checkPurchases.
        notifyNewPurchaseListeners(purchase)
    }
    //endregion
}
