/*
 * STAND-IN for the sign-in service (the OIDC provider behind AppAuth), which is not rebuilt here:
 * it stores a signed-in AppAuth state where AuthManager reads it, as a finished sign-in leaves it.
 * The access token is an unexpired JWT whose `sub` is the account id.
 */
package com.ralmeria.planner.stubs

import android.content.Context
import android.net.Uri
import java.util.Base64
import net.openid.appauth.AuthState
import net.openid.appauth.AuthorizationRequest
import net.openid.appauth.AuthorizationResponse
import net.openid.appauth.AuthorizationServiceConfiguration
import net.openid.appauth.ResponseTypeValues
import net.openid.appauth.TokenResponse

object SignInStandIn {
    fun signIn(context: Context, accountId: String, validForMillis: Long = 3_600_000) {
        val config = AuthorizationServiceConfiguration(Uri.parse("https://sign-in.invalid/auth"), Uri.parse("https://sign-in.invalid/token"))
        val request = AuthorizationRequest.Builder(config, "planner", ResponseTypeValues.CODE, Uri.parse("digitalplannerauth://oauth-callback")).build()
        val authorization = AuthorizationResponse.Builder(request).setAuthorizationCode("code").build()
        val expiresAt = System.currentTimeMillis() + validForMillis
        val tokens = TokenResponse.Builder(authorization.createTokenExchangeRequest())
            .setTokenType("Bearer")
            .setAccessToken(jwt("""{"sub":"$accountId","exp":${expiresAt / 1000}}"""))
            .setAccessTokenExpirationTime(expiresAt)
            .build()
        context.getSharedPreferences("auth_state", Context.MODE_PRIVATE).edit()
            .putString("state", AuthState(authorization, tokens, null).jsonSerializeString()).commit()
    }

    private fun jwt(payload: String): String {
        val encode = { text: String -> Base64.getUrlEncoder().withoutPadding().encodeToString(text.toByteArray()) }
        return encode("""{"alg":"none","typ":"JWT"}""") + "." + encode(payload) + ".unsigned"
    }
}
