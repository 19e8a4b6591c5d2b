package ru.jalnotro.sdk.exception

/**
 * Fixed message: the SDK works only in the application's main process.
 */
class MustCallAtMainProcessException : Exception("JalnoTro SDK must be called at the main process")
