package ru.jalnotro.sdk.presentation

private const val EXTRA_RESULT = "result"
private const val EXTRA_DEBUG = "debug"
/**
 * Public intent extra key for the market order; the other keys stay private.
 */
const val EXTRA_MARKET_ORDER = "market_order"
