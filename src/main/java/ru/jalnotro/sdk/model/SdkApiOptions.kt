/*
 * Immutable settings that only Builder can create, since the constructor is private. The builder
 * starts in the RELEASE environment with logs off, each setter returns the builder for chaining,
 * and build copies the current values into a new object.
 */
package ru.jalnotro.sdk.model

/**
 * SDK settings. Analytics through Yandex stays off unless enabled.
 */
class SdkApiOptions private constructor(
    val applicationId: String,
    val environment: SdkApiEnvironment,
    val enableAnalytics: Boolean,
    val withLogs: Boolean
) {

    class Builder(private val applicationId: String) {
        private var environment = SdkApiEnvironment.RELEASE
        private var enableAnalytics = false
        private var withLogs = false

        fun setEnvironment(environment: SdkApiEnvironment) = apply { this.environment = environment }

        fun setEnableAnalytics(enableAnalytics: Boolean) = apply { this.enableAnalytics = enableAnalytics }

        fun setWithLogs(withLogs: Boolean) = apply { this.withLogs = withLogs }

        fun build() = SdkApiOptions(applicationId, environment, enableAnalytics, withLogs)
    }
}
