/*
 * Outcome of a new purchase: either Success with product and order details or Error with the
 * cause. The from factories turn each kind of pending purchase into a Success.
 */
package ru.jalnotro.sdk.model

import ru.jalnotro.sdk.model.networkrequest.ActivePurchase
import ru.jalnotro.sdk.model.networkrequest.SubscriptionToAcknowledge

sealed class NewPurchaseResult {

	companion object {

		/**
		 * Always builds a repeatable-purchase Success with count 1, taking ids and token from the
		 * product and order.
		 */
		fun from(purchase: ActivePurchase) = Success(
			purchase.product.id,
			purchase.product.guid,
			MarketProductType.REPEATABLE_PURCHASE,
			1,
			purchase.token,
			purchase.order.id,
			purchase.order.token
		)

		/**
		 * Same as above, but for a subscription awaiting acknowledgement, typed SUBSCRIPTION.
		 */
		fun from(purchase: SubscriptionToAcknowledge) = Success(
			purchase.subscription.id,
			purchase.subscription.guid,
			MarketProductType.SUBSCRIPTION,
			1,
			purchase.token,
			purchase.order.id,
			purchase.order.token
		)
	}

	data class Error(
		val throwable: Throwable
	) : NewPurchaseResult()

	data class Success(
		val productId: String,
		val productGuid: String,
		val productType: MarketProductType,
		val count: Int,
		val token: String,
		val orderId: String,
		val orderToken: String
	) : NewPurchaseResult()
}
