/*
 * Internal constants for empty identifier values and the Authorization header with its Bearer
 * scheme.
 */
package ru.jalnotro.sdk.utlis

internal const val EMPTY_PAYMENT_ID = "0"

internal const val EMPTY_SESSION_ID = "0"

internal const val EMPTY_ADVERTISING_ID = ""

internal const val EMPTY_MSISDN_ID = ""

internal const val AUTHORIZATION_BEARER = "Bearer"

internal const val HEADER_AUTHORIZATION = "Authorization"
