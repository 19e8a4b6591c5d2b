/*
 * Thrown for wrong token data; it has a fixed message and no cause.
 */
package ru.jalnotro.sdk.exception

class WrongTokenException : Exception("Wrong token data")
