/*
 * STAND-IN for the planner server, which can't be had here: a small working replacement on
 * 127.0.0.1, written from the client DTOs of SyncClient, ShareClient and PushClient. It stores
 * what is pushed (per profile, tombstones included) and answers pulls from it; it keeps share
 * grants and lists them for their owner (sharedByMe) and grantee (sharedWithMe), the caller being
 * the `sub` of the bearer token's JWT; it records registered push tokens per account.
 */
package com.ralmeria.planner.stubs

import com.ralmeria.planner.push.RegisterDeviceTokenRequest
import com.ralmeria.planner.sync.CategorySyncDto
import com.ralmeria.planner.sync.CategorySyncPullResponse
import com.ralmeria.planner.sync.CategorySyncPushRequest
import com.ralmeria.planner.sync.CategorySyncPushResponse
import com.ralmeria.planner.sync.CreateShareGrantRequest
import com.ralmeria.planner.sync.RewardDefinitionSyncDto
import com.ralmeria.planner.sync.RewardDefinitionSyncPullResponse
import com.ralmeria.planner.sync.RewardDefinitionSyncPushRequest
import com.ralmeria.planner.sync.RewardDefinitionSyncPushResponse
import com.ralmeria.planner.sync.RoutineTemplateSyncDto
import com.ralmeria.planner.sync.RoutineTemplateSyncPullResponse
import com.ralmeria.planner.sync.RoutineTemplateSyncPushRequest
import com.ralmeria.planner.sync.RoutineTemplateSyncPushResponse
import com.ralmeria.planner.sync.ShareGrantDto
import com.ralmeria.planner.sync.ShareGrantsResponse
import com.ralmeria.planner.sync.SyncPullResponse
import com.ralmeria.planner.sync.SyncPushRequest
import com.ralmeria.planner.sync.SyncPushResponse
import com.ralmeria.planner.sync.TaskSyncDto
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.Base64
import java.util.UUID
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/**
 * Runs an HTTP server on a free loopback port, started on construction and stopped by close, whose
 * url reads back the bound port. Each request first needs a bearer token whose JWT payload carries
 * a sub claim, which becomes the caller's account; otherwise it gets 401, and any exception
 * becomes 500 with its text. Pushes upsert every op's row into the public per-profile maps,
 * setting version to the stored one plus one (none gives 1) and deletedAtEpochMillis to now only
 * for DELETE, so deletions stay as tombstones that pulls return. Grant and push-token routes key
 * state by that account.
 */
class PlannerServerStub : AutoCloseable {
    private val json = Json { ignoreUnknownKeys = true }
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    /** Rows per kind, keyed by profile id, then by row id. */
    val tasks = mutableMapOf<String, MutableMap<String, TaskSyncDto>>()
    val categories = mutableMapOf<String, MutableMap<String, CategorySyncDto>>()
    val routines = mutableMapOf<String, MutableMap<String, RoutineTemplateSyncDto>>()
    val rewards = mutableMapOf<String, MutableMap<String, RewardDefinitionSyncDto>>()
    val grants = mutableListOf<ShareGrantDto>()
    val pushTokens = mutableMapOf<String, String>()

    val url: String get() = "http://127.0.0.1:${server.address.port}"

    init {
        server.createContext("/") { exchange ->
            try {
                handle(exchange)
            } catch (e: Exception) {
                respond(exchange, 500, e.toString())
            }
        }
        server.start()
    }

    override fun close() = server.stop(0)

    private fun handle(exchange: HttpExchange) {
        val account = accountOf(exchange) ?: return respond(exchange, 401, "Missing or invalid bearer token")
        val path = exchange.requestURI.path
        val query = exchange.requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }
            .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
        val body = exchange.requestBody.readBytes().decodeToString()
        val now = System.currentTimeMillis()
        when (exchange.requestMethod to path) {
            "POST" to "/sync/push" -> json.decodeFromString<SyncPushRequest>(body).let { request ->
                val rows = tasks.getOrPut(request.profileId) { mutableMapOf() }
                request.ops.forEach { rows[it.task.id] = it.task.copy(deletedAtEpochMillis = now.takeIf { _ -> it.op == "DELETE" }, version = nextVersion(rows[it.task.id]?.version)) }
                respond(exchange, 200, json.encodeToString(SyncPushResponse(request.ops.map { it.task.id }, emptyList())))
            }
            "GET" to "/sync/pull" -> respond(exchange, 200, json.encodeToString(SyncPullResponse(tasks[query["profileId"]].orEmpty().values.toList(), now)))
            "POST" to "/sync/categories/push" -> json.decodeFromString<CategorySyncPushRequest>(body).let { request ->
                val rows = categories.getOrPut(request.profileId) { mutableMapOf() }
                request.ops.forEach { rows[it.category.id] = it.category.copy(deletedAtEpochMillis = now.takeIf { _ -> it.op == "DELETE" }, version = nextVersion(rows[it.category.id]?.version)) }
                respond(exchange, 200, json.encodeToString(CategorySyncPushResponse(request.ops.map { it.category.id }, emptyList())))
            }
            "GET" to "/sync/categories/pull" -> respond(exchange, 200, json.encodeToString(CategorySyncPullResponse(categories[query["profileId"]].orEmpty().values.toList(), now)))
            "POST" to "/sync/routines/push" -> json.decodeFromString<RoutineTemplateSyncPushRequest>(body).let { request ->
                val rows = routines.getOrPut(request.profileId) { mutableMapOf() }
                request.ops.forEach { rows[it.template.id] = it.template.copy(deletedAtEpochMillis = now.takeIf { _ -> it.op == "DELETE" }, version = nextVersion(rows[it.template.id]?.version)) }
                respond(exchange, 200, json.encodeToString(RoutineTemplateSyncPushResponse(request.ops.map { it.template.id }, emptyList())))
            }
            "GET" to "/sync/routines/pull" -> respond(exchange, 200, json.encodeToString(RoutineTemplateSyncPullResponse(routines[query["profileId"]].orEmpty().values.toList(), now)))
            "POST" to "/sync/rewards/push" -> json.decodeFromString<RewardDefinitionSyncPushRequest>(body).let { request ->
                val rows = rewards.getOrPut(request.profileId) { mutableMapOf() }
                request.ops.forEach { rows[it.reward.id] = it.reward.copy(deletedAtEpochMillis = now.takeIf { _ -> it.op == "DELETE" }, version = nextVersion(rows[it.reward.id]?.version)) }
                respond(exchange, 200, json.encodeToString(RewardDefinitionSyncPushResponse(request.ops.map { it.reward.id }, emptyList())))
            }
            "GET" to "/sync/rewards/pull" -> respond(exchange, 200, json.encodeToString(RewardDefinitionSyncPullResponse(rewards[query["profileId"]].orEmpty().values.toList(), now)))
            "GET" to "/sharing/grants" -> respond(exchange, 200, grantsOf(account))
            "POST" to "/sharing/grants" -> json.decodeFromString<CreateShareGrantRequest>(body).let { request ->
                if (request.granteeProfileId.isBlank()) return respond(exchange, 400, "A grantee account id is required")
                val name = categories.values.firstNotNullOfOrNull { it[request.categoryId] }?.name.orEmpty()
                grants += ShareGrantDto(UUID.randomUUID().toString(), request.categoryId, name, account, request.granteeProfileId, now)
                respond(exchange, 201, grantsOf(account))
            }
            "POST" to "/push/register-token" -> {
                pushTokens[account] = json.decodeFromString<RegisterDeviceTokenRequest>(body).fcmToken
                respond(exchange, 204, "")
            }
            else -> if (exchange.requestMethod == "DELETE" && path.startsWith("/sharing/grants/")) {
                val id = path.removePrefix("/sharing/grants/")
                val removed = grants.removeIf { it.id == id && (it.ownerProfileId == account || it.granteeProfileId == account) }
                respond(exchange, if (removed) 204 else 404, "")
            } else {
                respond(exchange, 404, "No route for ${exchange.requestMethod} $path")
            }
        }
    }

    private fun nextVersion(previous: Long?) = (previous ?: 0) + 1

    private fun grantsOf(account: String) = json.encodeToString(
        ShareGrantsResponse(grants.filter { it.ownerProfileId == account }, grants.filter { it.granteeProfileId == account }),
    )

    /** The `sub` claim of the bearer token's JWT payload. */
    private fun accountOf(exchange: HttpExchange): String? {
        val token = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ") ?: return null
        val payload = token.split('.').getOrNull(1) ?: return null
        val text = runCatching { Base64.getUrlDecoder().decode(payload).decodeToString() }.getOrNull() ?: return null
        return Regex("\"sub\"\\s*:\\s*\"([^\"]+)\"").find(text)?.groupValues?.get(1)
    }

    private fun respond(exchange: HttpExchange, status: Int, body: String) {
        val bytes = body.toByteArray()
        exchange.responseHeaders.add("Content-Type", if (body.startsWith("{")) "application/json" else "text/plain")
        exchange.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) exchange.responseBody.use { it.write(bytes) } else exchange.close()
    }
}
