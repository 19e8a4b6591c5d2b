/*
 * Pairs a string callback with a loginIfAbsent flag; as a data class, its instances compare by
 * both fields.
 */
package ru.jalnotro.sdk.authorization

internal data class AccessTokenListener(
    val function: (String) -> Unit,
    val loginIfAbsent: Boolean
)
