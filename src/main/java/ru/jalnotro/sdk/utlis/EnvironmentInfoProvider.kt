/*
 * Answers version and environment questions from the values DI passes in. isDebug and
 * getEnvironmentName both read options.environment, so a RELEASE environment gives false and
 * "RELEASE".
 */
package ru.jalnotro.sdk.utlis

import ru.jalnotro.sdk.model.SdkApiEnvironment
import ru.jalnotro.sdk.model.SdkApiOptions

/**
 * SDK version facts; the version code is the one the manifest must carry.
 */
internal class EnvironmentInfoProvider(
    private val sdkVersion: String,
    private val options: SdkApiOptions
) {
    fun getVersion(): String = sdkVersion

    fun getVersionCode(): Int = 70402

    fun isDebug(): Boolean = options.environment == SdkApiEnvironment.DEBUG

    fun getEnvironmentName(): String = options.environment.name
}
