/*
 * Fetches a user id asynchronously, delivers an SdkRequestResult to the callback and returns a
 * Cancellable.
 */
package ru.jalnotro.sdk.authorization

import ru.jalnotro.sdk.api.Cancellable
import ru.jalnotro.sdk.model.SdkRequestResult

internal interface UserIdProvider {

    fun getUserId(callback: (SdkRequestResult<String>) -> Unit): Cancellable
}
