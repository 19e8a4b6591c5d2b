package ru.jalnotro.sdk.model

/**
 * Модель пользователя Bazar.
 *
 * 1. id - то же, что msisdn
 * 2. msisdn - основной способ идентификации пользователя
 * 3. token - токен пользователя
 * 4. ssoGuid - id пользователя в SSO
 */
data class BazarUser(
    val msisdn: String,
    val token: String,
    val ssoGuid: String?
) {
    /**
     * Always equals msisdn; there is no separate id to keep in sync.
     */
    val id: String
        get() = msisdn
}
