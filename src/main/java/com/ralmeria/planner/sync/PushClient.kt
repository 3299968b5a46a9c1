/*
 * Registers a device push token with the server through one shared Ktor client, reporting the
 * outcome as a Boolean instead of throwing (a cancellation still propagates).
 */
package com.ralmeria.planner.sync

import com.ralmeria.planner.push.RegisterDeviceTokenRequest
import io.ktor.client.HttpClient
import io.ktor.client.engine.cio.CIO
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import io.ktor.serialization.kotlinx.json.json
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.serialization.json.Json

// ── Server API client ────────────────────────────────────────────────────────

class PushClient {
    private val json = Json { ignoreUnknownKeys = true }
    private val http = HttpClient(CIO) { install(ContentNegotiation) { json(json) } }

    suspend fun registerToken(serverUrl: String, accessToken: String, fcmToken: String): Boolean {
        return try {
            // trimEnd keeps one slash in the path: a base of "host/" and of "host" both give
            // "host/push/register-token".
            http.post("${serverUrl.trimEnd('/')}/push/register-token") {
                header("Authorization", "Bearer $accessToken")
                contentType(ContentType.Application.Json)
                setBody(RegisterDeviceTokenRequest(fcmToken))
            }.status.isSuccess() // An error status, such as unauthorized, is a failed registration.
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // Any exception, such as a network failure, becomes false.
            false
        }
    }
}
