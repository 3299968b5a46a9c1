/*
 * Runs an OAuth2/OpenID Connect sign-in through the AppAuth library and stores the resulting
 * AuthState as JSON in private SharedPreferences. buildSignInIntent discovers the provider
 * configuration and returns the browser intent, and the redirect from it goes to
 * handleSignInResult, which records the response and exchanges the code for tokens.
 * getValidAccessToken hands out tokens, refreshing and re-saving them as needed, and
 * getMyAccountId reads the sub claim from that token. Every method reloads state from preferences
 * rather than keeping it in memory, so signOut takes effect just by deleting the stored entry.
 */
package com.ralmeria.planner.auth

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.util.Base64
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import kotlin.text.Charsets
import kotlin.text.Regex
import net.openid.appauth.AuthState
import net.openid.appauth.AuthorizationException
import net.openid.appauth.AuthorizationRequest
import net.openid.appauth.AuthorizationResponse
import net.openid.appauth.AuthorizationService
import net.openid.appauth.AuthorizationServiceConfiguration
import net.openid.appauth.ResponseTypeValues

/**
 * Manages OIDC/OAuth2 authentication via AppAuth.
 *
 * The JWT `sub` claim of the access token is used as the account ID.
 */
class AuthManager(private val context: Context) {

    companion object {
        private const val PREFS_NAME = "auth_state"
        private const val KEY_STATE = "state"

        // Identity provider settings.
        private const val ISSUER = "https://oauth.planner.example/realms/digital-planner"
        private const val CLIENT_ID = "YOUR_CLIENT_ID"
        private const val REDIRECT_URI = "digitalplannerauth://oauth-callback"
    }

    private val prefs: SharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    private val authService = AuthorizationService(context)

    private fun loadState(): AuthState {
        // With nothing stored, a fresh AuthState is returned, and it reports not authorized.
        val json = prefs.getString(KEY_STATE, null) ?: return AuthState()
        return AuthState.jsonDeserialize(json)
    }

    private fun saveState(state: AuthState) {
        prefs.edit().putString(KEY_STATE, state.jsonSerializeString()).apply()
    }

    fun isSignedIn(): Boolean = loadState().isAuthorized

    /** Builds the Intent that starts the browser sign-in flow. */
    suspend fun buildSignInIntent(): Intent {
        val uri = Uri.parse(ISSUER)
        // Turns the callback-based discovery fetch into a suspend call, and the configuration it
        // yields supplies the endpoints for the request built below; a failed fetch resumes the
        // call with its exception.
        val serviceConfig = suspendCoroutine<AuthorizationServiceConfiguration> { cont ->
            AuthorizationServiceConfiguration.fetchFromIssuer(uri) { config, ex ->
                if (config == null) cont.resumeWithException(ex ?: IllegalStateException("OIDC discovery failed"))
                else cont.resume(config)
            }
        }

        val request = AuthorizationRequest.Builder(
            serviceConfig,
            CLIENT_ID,
            ResponseTypeValues.CODE,
            Uri.parse(REDIRECT_URI),
        )
            .setScope("openid profile email")
            .build()

        return authService.getAuthorizationRequestIntent(request)
    }

    /** Exchange the authorization code from the redirect intent for tokens. */
    fun handleSignInResult(intent: Intent, onDone: (success: Boolean, error: String?) -> Unit) {
        val authResponse = AuthorizationResponse.fromIntent(intent)
        val ex = AuthorizationException.fromIntent(intent)
        val state = loadState()
        // The authorization response or error is saved before the token exchange, so the reload
        // inside the callback starts from it.
        state.update(authResponse, ex)
        saveState(state)

        // A null response means the flow was cancelled or failed, and the exception's description
        // is reported when there is one.
        if (authResponse == null) {
            onDone(false, ex?.errorDescription ?: "Sign-in was cancelled")
            return
        }

        authService.performTokenRequest(authResponse.createTokenExchangeRequest()) { tokenResponse, tokenEx ->
            val updated = loadState()
            updated.update(tokenResponse, tokenEx)
            saveState(updated)
            onDone(tokenResponse != null, tokenEx?.errorDescription)
        }
    }

    /** Get a valid access token, refreshing if needed. */
    suspend fun getValidAccessToken(): String? {
        val state = loadState()
        if (!state.isAuthorized) return null

        return suspendCoroutine { cont ->
            state.performActionWithFreshTokens(authService) { accessToken, _, ex ->
                if (ex != null) cont.resume(null)
                else {
                    // The action may have refreshed the tokens held in state, so it is saved again
                    // before the token is returned.
                    saveState(state)
                    cont.resume(accessToken)
                }
            }
        }
    }

    /** Sign out (clear state). */
    fun signOut() {
        // After removal, loadState yields an empty AuthState, so isSignedIn returns false.
        prefs.edit().remove(KEY_STATE).apply()
    }

    /**
     * Extract the account ID (JWT `sub` claim) from the current
     * access token. Returns null when not signed in.
     */
    suspend fun getMyAccountId(): String? {
        val token = getValidAccessToken() ?: return null
        return decodeJwtSubject(token)
    }

    private fun decodeJwtSubject(jwt: String): String? {
        val parts = jwt.split(".")
        // A JWT has a header, a payload and a signature separated by dots, and any other shape
        // yields null.
        if (parts.size != 3) return null
        return try {
            val payload = String(
                Base64.decode(parts[1], Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP),
                Charsets.UTF_8,
            )
            // For example, a payload of {"sub":"abc"} yields abc, while a missing or non-string
            // sub gives null and any decode failure is caught below.
            Regex("\"sub\"\\s*:\\s*\"([^\"]+)\"").find(payload)?.groupValues?.get(1)
        } catch (_: Exception) {
            null
        }
    }
}
