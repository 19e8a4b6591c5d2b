package ru.jalnotro.sdk.presentation

private const val EXTRA_RESULT = "result"
private const val JALNOTRO_EXTRA_APP_ID = "ru.jalnotro.auth.feature.auth.presentation.app.id"

/**
 * Public intent extra key for the app id; the other keys stay private.
 */
const val EXTRA_APP_ID = "app_id"
