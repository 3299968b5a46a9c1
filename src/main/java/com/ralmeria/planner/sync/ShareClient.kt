/*
 * Wraps three sharing endpoints of a server in suspend calls that return a ShareResult rather than
 * throwing. Create and revoke each send their request and, when the status is a success, call
 * fetchGrants so the caller receives the refreshed grant list. All three share one HTTP client and
 * one JSON configuration per instance.
 */
package com.ralmeria.planner.sync

import io.ktor.client.HttpClient
import io.ktor.client.engine.cio.CIO
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.Json

/**
 * Client for the category-sharing endpoints:
 *
 * - `GET    /sharing/grants`        → [ShareGrantsResponse]
 * - `POST   /sharing/grants`        → share a category with another profile
 * - `DELETE /sharing/grants/{id}`   → revoke a grant
 *
 * Failures are returned as [ShareResult.Failure] carrying a displayable message.
 */
class ShareClient {
    /**
     * Decoder for both request bodies, through content negotiation, and the manual decoding in
     * fetchGrants; extra fields from the server are ignored rather than failing.
     */
    private val json = Json { ignoreUnknownKeys = true }
    private val http = HttpClient(CIO) { install(ContentNegotiation) { json(json) } }

    suspend fun createGrant(
        serverUrl: String,
        accessToken: String,
        categoryId: String,
        granteeProfileId: String,
    ): ShareResult = try {
        val base = serverUrl.trimEnd('/')
        val response: HttpResponse = http.post("$base/sharing/grants") {
            header(HttpHeaders.Authorization, "Bearer $accessToken")
            contentType(ContentType.Application.Json)
            setBody(CreateShareGrantRequest(categoryId, granteeProfileId))
        }
        if (!response.status.isSuccess()) {
            val detail = response.bodyAsText()
            // Prefers the server's body text as the message; a blank body falls back to the status
            // code, so a 403 gives "Couldn't share that category (403)".
            ShareResult.Failure(detail.ifBlank { "Couldn't share that category (${response.status.value})" })
        } else {
            // The grant was created; pull the refreshed ledger to reflect it.
            fetchGrants(serverUrl, accessToken)
        }
    } catch (e: Exception) {
        // An exception without a message gets the generic text.
        ShareResult.Failure(e.message ?: "Couldn't share that category")
    }

    suspend fun fetchGrants(serverUrl: String, accessToken: String): ShareResult = try {
        val base = serverUrl.trimEnd('/')
        val response: HttpResponse = http.get("$base/sharing/grants") {
            header(HttpHeaders.Authorization, "Bearer $accessToken")
        }
        // The status is not checked here, so a body that doesn't parse as ShareGrantsResponse
        // surfaces as a Failure through the catch below.
        val raw = response.bodyAsText()
        val grants = json.decodeFromString<ShareGrantsResponse>(raw)
        ShareResult.Success(grants)
    } catch (e: Exception) {
        ShareResult.Failure(e.message ?: "Couldn't load sharing")
    }

    suspend fun revokeGrant(serverUrl: String, accessToken: String, grantId: String): ShareResult = try {
        val base = serverUrl.trimEnd('/')
        // The grant id is appended as the final path segment.
        val response: HttpResponse = http.delete("$base/sharing/grants/$grantId") {
            header(HttpHeaders.Authorization, "Bearer $accessToken")
        }
        // A refused delete is a failure; otherwise the refreshed grant list is returned.
        if (!response.status.isSuccess()) ShareResult.Failure("Couldn't remove that share (${response.status.value})")
        else fetchGrants(serverUrl, accessToken)
    } catch (e: Exception) {
        ShareResult.Failure(e.message ?: "Couldn't remove that share")
    }
}
