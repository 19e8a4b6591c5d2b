/*
 * Checks what the SDK does when the server rejects a signed-in token. The product request must
 * either succeed after the market gives a fresh token or fail with a 401 ApiException.
 */
package ru.jalnotro.sdk

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import ru.jalnotro.sdk.exception.ApiException
import ru.jalnotro.sdk.model.MarketProduct
import ru.jalnotro.sdk.model.MarketProductsFilter
import ru.jalnotro.sdk.model.SdkRequestResult

class TokenTest : SdkTest() {

    /**
     * Loads the products after the server forgot the signed-in token; the market answers the
     * authenticator's refresh with refreshedUser.
     */
    private fun productsAfterTheTokenExpired(refreshedUser: String?): SdkRequestResult<Array<MarketProduct>> {
        val client = signIn()
        // After this the server stub answers 401 to every request carrying the signed-in token, so
        // the next product request fails authorisation.
        server.revokeToken(market.lastToken!!)
        market.userId = refreshedUser
        var result: SdkRequestResult<Array<MarketProduct>>? = null
        client.getMarketProductsAsync(MarketProductsFilter()) { result = it }
        return awaitAnsweringTheMarket { result }
    }

    @Test
    fun on401TheAuthenticatorGetsAFreshTokenFromTheMarketAndRetries() {
        val result = productsAfterTheTokenExpired("user-1")
        assertEquals(2, (result as SdkRequestResult.Success).value.size)
    }

    @Test
    fun noFreshTokenGivesTheApiException() {
        val error = (productsAfterTheTokenExpired(null) as SdkRequestResult.Error).error
        assertTrue(error is ApiException && error.message!!.startsWith("401"))
    }
}
