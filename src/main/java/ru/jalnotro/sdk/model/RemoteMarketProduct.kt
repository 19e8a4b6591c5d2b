/*
 * Gson model of a product from the remote API, with price, description and active flag.
 */
package ru.jalnotro.sdk.model

import com.google.gson.annotations.SerializedName

data class RemoteMarketProduct(
	@SerializedName("id") val guid: String,
	@SerializedName("custom_id") val id: String,
	@SerializedName("name") val name: String,
	@SerializedName("price") val price: Float,
	@SerializedName("description") val description: String,
	@SerializedName("is_active") val isActive: Boolean
)
