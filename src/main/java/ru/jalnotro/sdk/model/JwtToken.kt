/*
 * Internal holder for a single guid, which may be null.
 */
package ru.jalnotro.sdk.model

internal data class JwtToken(
    val guid: String?,
)
