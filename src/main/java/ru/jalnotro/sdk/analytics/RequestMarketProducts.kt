/*
 * Event with no action group and no explicit parameters, marking a request for the market product
 * list.
 */
package ru.jalnotro.sdk.analytics

internal class RequestMarketProducts : RawAnalyticsEvent(actionGroup = null, name = "request_market_products")
