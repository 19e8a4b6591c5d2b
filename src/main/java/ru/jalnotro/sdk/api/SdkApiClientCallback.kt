/*
 * Receives the connect outcome: a ready client, a failure, or connecting in progress.
 */
package ru.jalnotro.sdk.api

interface SdkApiClientCallback {

    fun success(bazarSdkApi: SdkApiClient)

    fun error(e: Throwable)

    fun connectInProgress()
}
