/*
 * Holds the market service base address as one constant.
 */
package ru.jalnotro.sdk.utlis

object AppConstants {

    const val JALNOTRO_URL = "https://market.example/"

}
