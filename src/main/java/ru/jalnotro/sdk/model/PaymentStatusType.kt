/*
 * Payment states, each bound to its lowercase JSON string for Gson.
 */
package ru.jalnotro.sdk.model

import com.google.gson.annotations.SerializedName

enum class PaymentStatusType {

	@SerializedName("executed") EXECUTED,
	@SerializedName("rejected") REJECTED,
	@SerializedName("cancelled") CANCELLED,
	@SerializedName("waitingforconfirmation") WAITING_FOR_CONFIRMATION
}
