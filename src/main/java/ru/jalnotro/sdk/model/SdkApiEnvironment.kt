/*
 * Chooses between the two API environments, RELEASE and DEBUG.
 */
package ru.jalnotro.sdk.model

enum class SdkApiEnvironment {
	RELEASE, DEBUG
}
