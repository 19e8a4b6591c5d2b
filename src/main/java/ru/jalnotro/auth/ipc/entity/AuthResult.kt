/*
 * Wraps an optional AuthData with an integer code and an optional message, for JSON through Gson
 * or Parcel transport. The nested AuthData goes in as a Parcelable, so it may be null.
 */
package ru.jalnotro.auth.ipc.entity

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class AuthResult(
    @SerializedName("authData") val authData: AuthData?,
    @SerializedName("code") val code: Int,
    @SerializedName("message") val message: String?,
) : Parcelable {
    override fun describeContents(): Int = 1

    /**
     * Reads in write order. The AuthData class loader lets the parcel rebuild the nested type, and
     * a null authData written by writeToParcel comes back as null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readParcelable<AuthData>(AuthData::class.java.classLoader),
        parcel.readInt(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeParcelable(authData, flags)
            writeInt(code)
            writeString(message)
        }
    }

    companion object CREATOR : Parcelable.Creator<AuthResult> {
        override fun createFromParcel(parcel: Parcel): AuthResult {
            return AuthResult(parcel)
        }

        override fun newArray(size: Int): Array<AuthResult?> {
            return arrayOfNulls(size)
        }
    }

}
