/*
 * Describes an order by app, order and product ids plus product type and SDK version code. It is
 * serialized by its Gson names or written to a Parcel field by field.
 */
package ru.jalnotro.pay.ipc.entity

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class SdkOrder(
    @SerializedName("appId") val appId: String,
    @SerializedName("sdkOrderId") val sdkOrderId: String,
    @SerializedName("productId") val productId: String,
    @SerializedName("productType") val productType: Int,
    @SerializedName("sdkVersionCode") val sdkVersionCode: Int
) : Parcelable {

    /**
     * Each string falls back to empty when null, so a parcel written with nulls never yields null
     * properties. The two ints follow the strings, matching writeToParcel.
     */
    constructor(parcel: Parcel) : this(
        appId = parcel.readString().orEmpty(),
        sdkOrderId = parcel.readString().orEmpty(),
        productId = parcel.readString().orEmpty(),
        productType = parcel.readInt(),
        sdkVersionCode = parcel.readInt()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(appId)
        parcel.writeString(sdkOrderId)
        parcel.writeString(productId)
        parcel.writeInt(productType)
        parcel.writeInt(sdkVersionCode)
    }

    override fun describeContents(): Int = 1

    /**
     * Android looks up the static field named CREATOR to rebuild a Parcelable, so the companion
     * keeps that name.
     */
    companion object CREATOR : Parcelable.Creator<SdkOrder> {
        override fun createFromParcel(parcel: Parcel): SdkOrder = SdkOrder(parcel)
        override fun newArray(size: Int): Array<SdkOrder?> = arrayOfNulls(size)
    }
}
