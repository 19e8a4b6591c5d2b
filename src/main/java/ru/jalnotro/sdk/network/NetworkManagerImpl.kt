package ru.jalnotro.sdk.network

/**
 * Upper bound, in minutes, for a whole network call.
 */
private const val TIMEOUT_CALL_MINUTES = 15L
