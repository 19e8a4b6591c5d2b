/*
 * Names an external package and the full class names of its authorization and payment activities.
 */
package ru.jalnotro.sdk.utlis

object ExternalLinks {

    const val JALNOTRO_PACKAGE = "ru.jalnotro"

    const val JALNOTRO_AUTHORIZATION_ACTIVITY_PATH =
        "ru.jalnotro.auth.feature.auth.presentation.SdkAuthActivity"

    const val JALNOTRO_PAY_ACTIVITY_PATH =
        "ru.jalnotro.feature.sdkpay.presentation.SdkPayGeneralActivity"
}
