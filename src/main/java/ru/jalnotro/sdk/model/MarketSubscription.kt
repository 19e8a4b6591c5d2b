/*
 * Parcelable market subscription with its identifiers, name, cost, status, optional expiry date
 * and availability. writeToParcel and CREATOR must touch the fields in the same order, because a
 * parcel is read back in exactly the sequence it was written.
 */
package ru.jalnotro.sdk.model

import android.os.Parcel
import android.os.Parcelable
import java.util.Date
import kotlinx.parcelize.parcelableCreator
import ru.jalnotro.sdk.model.networkrequest.SubscriptionStatus

data class MarketSubscription(
	val id: String,
	override val guid: String,
	val name: String,
	override val cost: Cost,
	val status: SubscriptionStatus,
	val activeUntil: Date?,
	val isAvailable: Boolean
) : MarketItem, Parcelable {

	override val productType = 1

	override fun describeContents(): Int = 0

	override fun writeToParcel(parcel: Parcel, flags: Int) {
		parcel.writeString(id)
		parcel.writeString(guid)
		parcel.writeString(name)
		// Cost writes itself here and is read back through its own parcelable creator.
		cost.writeToParcel(parcel, flags)
		// The status is stored by enum name; valueOf throws on a name the enum lacks.
		parcel.writeString(status.name)
		// The date goes in as Serializable so that a null expiry survives the round trip.
		parcel.writeSerializable(activeUntil)
		parcel.writeInt(if (isAvailable) 1 else 0)
	}

	companion object {

		@JvmField
		val CREATOR: Parcelable.Creator<MarketSubscription> = object : Parcelable.Creator<MarketSubscription> {
			override fun createFromParcel(parcel: Parcel): MarketSubscription =
				MarketSubscription(
					parcel.readString().orEmpty(),
					parcel.readString().orEmpty(),
					parcel.readString().orEmpty(),
					parcelableCreator<Cost>().createFromParcel(parcel),
					SubscriptionStatus.valueOf(parcel.readString().orEmpty()),
					parcel.readSerializable() as Date?,
					parcel.readInt() != 0
				)

			override fun newArray(size: Int): Array<MarketSubscription?> = arrayOfNulls(size)
		}
	}
}
