/*
 * Writes the Parcelable types exchanged with the market and given to the host into a Parcel, reads
 * them back and compares them by equality. This covers null fields and both subscription statuses,
 * with and without a date.
 */
package ru.jalnotro.sdk

import android.os.Parcel
import android.os.Parcelable
import java.util.Date
import kotlinx.parcelize.parcelableCreator
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.jalnotro.auth.ipc.entity.AuthData
import ru.jalnotro.auth.ipc.entity.AuthResult
import ru.jalnotro.pay.ipc.entity.PayResult
import ru.jalnotro.pay.ipc.entity.SdkOrder
import ru.jalnotro.sdk.model.Cost
import ru.jalnotro.sdk.model.MarketProduct
import ru.jalnotro.sdk.model.MarketSubscription
import ru.jalnotro.sdk.model.networkrequest.SubscriptionStatus

@RunWith(RobolectricTestRunner::class)
class ParcelTest {

    /**
     * Rewinding to position 0 lets the creator read from the start. A field lost in writing shows
     * up only if equals compares that field.
     */
    private fun <T : Parcelable> assertRoundTrip(value: T, creator: Parcelable.Creator<T>) {
        val parcel = Parcel.obtain()
        value.writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        assertEquals(value, creator.createFromParcel(parcel))
        parcel.recycle()
    }

    @Test
    fun marketContractSurvivesAParcelRoundTrip() {
        val authData = AuthData("user-1", "token", null)
        assertRoundTrip(authData, AuthData.CREATOR)
        assertRoundTrip(AuthResult(authData, 0, "ok"), AuthResult.CREATOR)
        // A null AuthData and a null message must survive the round trip too.
        assertRoundTrip(AuthResult(null, 1, null), AuthResult.CREATOR)
        assertRoundTrip(PayResult("order", null, "payment", 3), PayResult.CREATOR)
        assertRoundTrip(SdkOrder(APP_ID, "order", "g-coins", 1, 70402), SdkOrder.CREATOR)
        val cost = Cost(99.5f, "₽")
        // parcelableCreator() takes the Parcelize creator of the type inferred from the value
        // being checked.
        assertRoundTrip(MarketProduct("g", "id", "name", "text", cost, true, false, false), parcelableCreator())
        assertRoundTrip(MarketSubscription("id", "g", "name", cost, SubscriptionStatus.ACTIVE, Date(5), true), MarketSubscription.CREATOR)
        assertRoundTrip(MarketSubscription("id", "g", "name", cost, SubscriptionStatus.DEFAULT, null, false), MarketSubscription.CREATOR)
    }
}
