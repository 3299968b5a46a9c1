/*
 * Registers this device's current push token with the planner server after a sign-in, through
 * PushClient, authorised by the signed-in user's access token. The token comes from the push
 * provider (PushProvider, a stand-in here); the server is the one named by serverUrl.
 */
package com.ralmeria.planner.push

import com.ralmeria.planner.auth.AuthManager
import com.ralmeria.planner.sync.PushClient
import com.ralmeria.planner.sync.SyncClient

object PushTokenRegistrar {
    /** Base URL of the planner server that receives the token: SettingsViewModel sets the sync server's. */
    @Volatile
    var serverUrl: String = SyncClient.DEFAULT_SERVER_URL

    private val pushClient = PushClient()

    /** Returns false when nobody is signed in or the server could not be reached. */
    suspend fun registerCurrentToken(authManager: AuthManager): Boolean {
        val accessToken = authManager.getValidAccessToken() ?: return false
        return pushClient.registerToken(serverUrl, accessToken, PushProvider.currentToken())
    }
}
