/*
 * Marker type for a repeatable purchase state; it carries no fields.
 */
package ru.jalnotro.sdk.model

class RepeatablePurchaseState
