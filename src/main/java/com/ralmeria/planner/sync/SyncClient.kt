/*
 * Pushes a profile's local planner data to a server and pulls the server's rows back into the
 * local repository, one entity kind after another, inside a single suspending call. Every request
 * runs in sequence. Each push must return and decode before its pull starts, and each entity kind
 * finishes before the next begins, so a failure partway leaves the earlier kinds already written
 * locally. One shared Json configuration serializes request bodies through the client plugin and
 * also decodes response text by hand, and one HttpClient serves every request.
 */
package com.ralmeria.planner.sync

import com.ralmeria.planner.data.repository.PlannerRepository
import com.ralmeria.planner.domain.Category
import com.ralmeria.planner.domain.RewardDefinition
import com.ralmeria.planner.domain.RoutineTemplate
import com.ralmeria.planner.domain.Task
import io.ktor.client.HttpClient
import io.ktor.client.engine.cio.CIO
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.contentType
import io.ktor.serialization.kotlinx.json.json
import kotlinx.coroutines.flow.first
import kotlinx.serialization.json.Json

/**
 * HTTP sync orchestrator for the planner server.
 *
 * A sync pass covers four entities: active top-level [Task]s, [Category]s,
 * [RoutineTemplate]s and [RewardDefinition]s. For each one it:
 *  1. Gathers the local rows for the profile.
 *  2. Pushes them all as UPSERT operations in one request (skipped when
 *     there are none).
 *  3. Pulls the server's full state (`since=0`).
 *  4. Upserts every pulled row that is not a tombstone.
 *
 * The reported conflict count comes from the task push only. Any exception
 * turns the whole pass into a [SyncResult.Failure].
 */
class SyncClient(private val repository: PlannerRepository) {

    /**
     * Unknown keys are ignored so that server responses carrying fields the DTOs lack still decode
     * instead of throwing and failing the whole pass.
     */
    private val json = Json { ignoreUnknownKeys = true }

    /**
     * The client is created once per SyncClient and reused across passes. ContentNegotiation with
     * the same json instance is what lets setBody serialize the request DTOs.
     */
    private val http = HttpClient(CIO) {
        install(ContentNegotiation) { json(json) }
    }

    /**
     * Returns a result value rather than throwing. The try expression yields Success from its last
     * line, and any Exception raised by the repository, the HTTP calls or JSON decoding becomes
     * Failure.
     */
    suspend fun sync(profileId: String, serverUrl: String, accessToken: String): SyncResult = try {
        // Trailing slashes are trimmed so the paths join cleanly. For example, a URL ending in "/"
        // followed by "/sync/push" gives one slash, not two.
        val base = serverUrl.trimEnd('/')

        // ──────────── Tasks ────────────

        val localTasks = repository.observeActiveTopLevelTasks(profileId).first()
        // Every local task is sent as an UPSERT, and no other operation type is built here.
        val pushOps = localTasks.map { TaskSyncOp("UPSERT", it.toSyncDto()) }
        // These stay zero when the push is skipped, so an empty local list reports nothing pushed
        // and no conflicts.
        var pushed = 0
        var conflicts = 0

        if (pushOps.isNotEmpty()) {
            val pushResponse = http.post("$base/sync/push") {
                header(HttpHeaders.Authorization, "Bearer $accessToken")
                contentType(ContentType.Application.Json)
                setBody(SyncPushRequest(profileId, pushOps))
            }.bodyAsText().let { json.decodeFromString<SyncPushResponse>(it) }
            // The counts come from the sizes of the server's applied and conflicts lists, not from
            // how many operations were sent.
            pushed = pushResponse.applied.size
            conflicts = pushResponse.conflicts.size
        }

        // `since` is always "0", so every pull returns the full server state.
        val pullResponse = http.get("$base/sync/pull") {
            header(HttpHeaders.Authorization, "Bearer $accessToken")
            // The profile and since values are sent as query parameters on the GET.
            url { parameters.append("profileId", profileId); parameters.append("since", "0") }
        }.bodyAsText().let { json.decodeFromString<SyncPullResponse>(it) }

        for (dto in pullResponse.tasks) {
            // A non-null deletion timestamp marks a tombstone. The matching local row is neither
            // written nor removed.
            if (dto.deletedAtEpochMillis != null) {
                // Pulled tombstones are skipped.
                continue
            }
            repository.upsertTask(dto.toDomain(profileId))
        }

        // ──────────── Categories ────────────

        val localCategories = repository.observeCategories(profileId).first()
        // Categories follow the same push-then-pull shape as tasks, but only the applied count is
        // read from their push response.
        val categoryOps = localCategories.map { CategorySyncOp("UPSERT", it.toSyncDto()) }
        var categoriesPushed = 0

        if (categoryOps.isNotEmpty()) {
            val catPushResponse = http.post("$base/sync/categories/push") {
                header(HttpHeaders.Authorization, "Bearer $accessToken")
                contentType(ContentType.Application.Json)
                setBody(CategorySyncPushRequest(profileId, categoryOps))
            }.bodyAsText().let { json.decodeFromString<CategorySyncPushResponse>(it) }
            categoriesPushed = catPushResponse.applied.size
        }

        // The pull runs even when nothing was pushed, so a profile with no local categories still
        // receives the server's categories.
        val catPullResponse = http.get("$base/sync/categories/pull") {
            header(HttpHeaders.Authorization, "Bearer $accessToken")
            url { parameters.append("profileId", profileId); parameters.append("since", "0") }
        }.bodyAsText().let { json.decodeFromString<CategorySyncPullResponse>(it) }

        for (dto in catPullResponse.categories) {
            if (dto.deletedAtEpochMillis != null) {
                // Pulled tombstones are skipped.
                continue
            }
            repository.upsertCategory(dto.toDomain(profileId))
        }

        // ──────────── Routine templates ────────────

        val localRoutines = repository.observeRoutineTemplates(profileId).first()
        // Routine templates follow the same steps on their own push and pull paths.
        val routineOps = localRoutines.map { RoutineTemplateSyncOp("UPSERT", it.toSyncDto()) }
        var routinesPushed = 0

        if (routineOps.isNotEmpty()) {
            val routinePushResponse = http.post("$base/sync/routines/push") {
                header(HttpHeaders.Authorization, "Bearer $accessToken")
                contentType(ContentType.Application.Json)
                setBody(RoutineTemplateSyncPushRequest(profileId, routineOps))
            }.bodyAsText().let { json.decodeFromString<RoutineTemplateSyncPushResponse>(it) }
            routinesPushed = routinePushResponse.applied.size
        }

        val routinePullResponse = http.get("$base/sync/routines/pull") {
            header(HttpHeaders.Authorization, "Bearer $accessToken")
            url { parameters.append("profileId", profileId); parameters.append("since", "0") }
        }.bodyAsText().let { json.decodeFromString<RoutineTemplateSyncPullResponse>(it) }

        for (dto in routinePullResponse.templates) {
            if (dto.deletedAtEpochMillis != null) {
                // Pulled tombstones are skipped.
                continue
            }
            repository.upsertRoutineTemplate(dto.toDomain(profileId))
        }

        // ──────────── Reward definitions ────────────

        val localRewards = repository.observeRewardDefinitions(profileId).first()
        // Reward definitions follow the same steps as well.
        val rewardOps = localRewards.map { RewardDefinitionSyncOp("UPSERT", it.toSyncDto()) }
        var rewardsPushed = 0

        if (rewardOps.isNotEmpty()) {
            val rewardPushResponse = http.post("$base/sync/rewards/push") {
                header(HttpHeaders.Authorization, "Bearer $accessToken")
                contentType(ContentType.Application.Json)
                setBody(RewardDefinitionSyncPushRequest(profileId, rewardOps))
            }.bodyAsText().let { json.decodeFromString<RewardDefinitionSyncPushResponse>(it) }
            rewardsPushed = rewardPushResponse.applied.size
        }

        val rewardPullResponse = http.get("$base/sync/rewards/pull") {
            header(HttpHeaders.Authorization, "Bearer $accessToken")
            url { parameters.append("profileId", profileId); parameters.append("since", "0") }
        }.bodyAsText().let { json.decodeFromString<RewardDefinitionSyncPullResponse>(it) }

        for (dto in rewardPullResponse.rewards) {
            if (dto.deletedAtEpochMillis != null) {
                // Pulled tombstones are skipped.
                continue
            }
            // Pulled rewards are written with addRewardDefinition, unlike the upsert calls used
            // for the other three kinds.
            repository.addRewardDefinition(dto.toDomain(profileId))
        }

        // pushed sums the four applied counts. pulled sums every returned row, skipped tombstones
        // included. For example, 3 tasks pulled with 1 tombstone plus 2 categories reports pulled
        // = 5, while only 4 rows were written.
        SyncResult.Success(
            pushed = pushed + categoriesPushed + routinesPushed + rewardsPushed,
            pulled = pullResponse.tasks.size +
                catPullResponse.categories.size +
                routinePullResponse.templates.size +
                rewardPullResponse.rewards.size,
            conflicts = conflicts
        )
    } catch (e: Exception) {
        // A null exception message falls back to a fixed text, so Failure always carries a string.
        SyncResult.Failure(e.message ?: "Sync failed")
    }

    /**
     * Holds a constant base URL that can be passed to sync as serverUrl.
     */
    companion object {
        /** Default base URL of the planner server. */
        const val DEFAULT_SERVER_URL = "https://planner-api.example"
    }
}
