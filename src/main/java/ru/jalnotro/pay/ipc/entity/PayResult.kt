/*
 * Reports a payment outcome keyed by sdkOrderId, with optional session and payment ids and an
 * integer status code. It is carried as JSON under its Gson names or written to a Parcel.
 */
package ru.jalnotro.pay.ipc.entity

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class PayResult(
    @SerializedName("sdkOrderId") val sdkOrderId: String,
    @SerializedName("sessionId") val sessionId: String?,
    @SerializedName("paymentId") val paymentId: String?,
    @SerializedName("code") val code: Int
) : Parcelable {

    /**
     * Reads fields in the order writeToParcel writes them. A null sdkOrderId turns into an empty
     * string, while the two ids stay nullable.
     */
    constructor(parcel: Parcel) : this(
        sdkOrderId = parcel.readString().orEmpty(),
        sessionId = parcel.readString(),
        paymentId = parcel.readString(),
        code = parcel.readInt()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(sdkOrderId)
        parcel.writeString(sessionId)
        parcel.writeString(paymentId)
        parcel.writeInt(code)
    }

    override fun describeContents(): Int = 1

    companion object CREATOR : Parcelable.Creator<PayResult> {
        override fun createFromParcel(parcel: Parcel): PayResult = PayResult(parcel)
        override fun newArray(size: Int): Array<PayResult?> = arrayOfNulls(size)
    }
}
