/*
 * Gson model whose JSON "status" key is read into type.
 */
package ru.jalnotro.sdk.model

import com.google.gson.annotations.SerializedName

data class PaymentStatus(
	@SerializedName("status") val type: PaymentStatusType,
)
