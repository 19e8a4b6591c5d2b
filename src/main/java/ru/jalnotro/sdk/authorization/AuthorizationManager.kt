/*
 * Declares the authorization contract. It covers getting current or refreshed access tokens
 * through callbacks and reading the selected BazarUser locally or from the market. It also covers
 * subscribing to user changes and receiving auth outcomes.
 */
package ru.jalnotro.sdk.authorization

import ru.jalnotro.auth.ipc.entity.AuthResult
import ru.jalnotro.sdk.api.ListenerDisposer
import ru.jalnotro.sdk.model.BazarUser

interface AuthorizationManager {

    fun getAccessToken(onGetToken:(token: String) -> Unit)

    fun getRefreshedAccessToken(onGetRefreshedToken:(token: String) -> Unit)

    fun getSelectedUser(): BazarUser?

    fun getSelectedUserFromMarket(loginIfAbsent: Boolean = true, onUserChanged: (BazarUser?) -> Unit)

    fun addOnUserChangeListener(onUserChanged: (BazarUser) -> Unit): ListenerDisposer

    /**
     * Returns synchronously and may be null, unlike the callback-based token getters.
     */
    fun getCurrentAccessToken(): String?

    fun onAuthSuccess(result: AuthResult)
    fun onAuthFailed(t: Throwable)
    fun onShowAuthActivityFail()
}
