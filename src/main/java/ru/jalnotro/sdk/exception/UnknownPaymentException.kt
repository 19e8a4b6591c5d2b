/*
 * A fixed-message exception for payment errors that fit no other type.
 */
package ru.jalnotro.sdk.exception

class UnknownPaymentException : Exception("Unknown error during payment")
