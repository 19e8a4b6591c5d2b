/*
 * Carries a user id with an optional token and SSO GUID. It can travel as JSON under its Gson
 * names or as an Android Parcel between processes.
 */
package ru.jalnotro.auth.ipc.entity

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class AuthData(
    @SerializedName("userId") val userId: String,
    @SerializedName("token") val token: String?,
    @SerializedName("ssoGuid") val ssoGuid: String?,
) : Parcelable {

    /**
     * Reads fields in exactly the order writeToParcel writes them. A null userId becomes an empty
     * string, so the non-null property never holds null.
     */
    constructor(parcel: Parcel) : this(
        userId = parcel.readString().orEmpty(),
        token = parcel.readString(),
        ssoGuid = parcel.readString()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(userId)
        dest.writeString(token)
        dest.writeString(ssoGuid)
    }

    override fun describeContents(): Int = 1

    companion object CREATOR : Parcelable.Creator<AuthData> {
        override fun createFromParcel(parcel: Parcel): AuthData = AuthData(parcel)
        override fun newArray(size: Int): Array<AuthData?> = arrayOfNulls(size)
    }
}
