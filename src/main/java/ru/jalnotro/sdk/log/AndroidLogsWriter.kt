package ru.jalnotro.sdk.log

/**
 * Private to this file, so only the writer here uses this tag.
 */
private const val TAG = "JalnoTro SDK"
