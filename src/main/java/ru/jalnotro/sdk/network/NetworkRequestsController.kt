package ru.jalnotro.sdk.network

/**
 * Delay before a repeat, in milliseconds: 2 * 60 * 1000 = 120000, two minutes.
 */
private const val REPEAT_DELAY = 2 * 60 * 1000L
