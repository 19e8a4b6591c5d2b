/*
 * Builds and caches the device's identifiers for analytics. The first call reads the advertising
 * id and the Android id on the IO dispatcher and stores the result in instance. Later calls return
 * the stored object without a new lookup.
 */
package ru.jalnotro.sdk.analytics

import android.content.Context
import android.provider.Settings
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.jalnotro.sdk.model.DeviceInfo
import ru.jalnotro.sdk.utlis.EMPTY_ADVERTISING_ID

internal class DeviceInfoManagerImpl(private val context: Context): DeviceInfoManager {
    // Cached after the first successful lookup
    private var instance: DeviceInfo? = null

    override suspend fun getDeviceInfo(): DeviceInfo {
        // A cache hit returns before any dispatcher switch, so only the first successful call pays
        // for the Play Services lookup.
        instance?.let { return it }

        return withContext(Dispatchers.IO) {
            val advertisingId = try {
                // A null id, or GooglePlayServicesNotAvailableException, falls back to
                // EMPTY_ADVERTISING_ID. Any other exception from the lookup propagates to the
                // caller.
                AdvertisingIdClient.getAdvertisingIdInfo(context).id ?: EMPTY_ADVERTISING_ID
            } catch (e: GooglePlayServicesNotAvailableException) {
                EMPTY_ADVERTISING_ID
            }
            val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
            val deviceInfo = DeviceInfo(androidId, advertisingId)
            // Stored only after both ids are read, so a failed lookup leaves the cache empty and
            // the next call tries again.
            instance = deviceInfo
            deviceInfo
        }
    }
}
