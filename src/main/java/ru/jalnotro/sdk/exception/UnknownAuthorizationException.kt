/*
 * A fixed-message exception for authorization errors that fit no other type.
 */
package ru.jalnotro.sdk.exception

class UnknownAuthorizationException : Exception("Unknown error during authorization")
