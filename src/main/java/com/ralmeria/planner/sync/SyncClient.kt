/*
 * Pushes a profile's local planner data to a server and pulls the server's rows back into the
 * local repository, one entity kind after another, inside a single suspending call. Every request
 * runs in sequence. Each push must return and decode before its pull starts, and each entity kind
 * finishes before the next begins, so a failure partway leaves the earlier kinds already written
 * locally. One shared Json configuration serializes request bodies through the client plugin and
 * also decodes response text by hand, and one HttpClient serves every request.
 */
package com.ralmeria.planner.sync

import com.ralmeria.planner.data.db.RoutineTemplateEntity
import com.ralmeria.planner.data.repository.PlannerRepository
import com.ralmeria.planner.data.repository.toDomain
import com.ralmeria.planner.data.repository.toEntity
import com.ralmeria.planner.domain.Category
import com.ralmeria.planner.domain.CategoryIcon
import com.ralmeria.planner.domain.CategoryId
import com.ralmeria.planner.domain.Effort
import com.ralmeria.planner.domain.MissedReason
import com.ralmeria.planner.domain.Priority
import com.ralmeria.planner.domain.ProfileId
import com.ralmeria.planner.domain.RewardDefinition
import com.ralmeria.planner.domain.RoutineTemplate
import com.ralmeria.planner.domain.Task
import com.ralmeria.planner.domain.TaskId
import com.ralmeria.planner.domain.TaskStatus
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
import kotlinx.datetime.Instant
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
 *  4. Upserts every pulled row that is not a tombstone, and deletes the
 *     local row that a tombstone names.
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
            // A non-null deletion timestamp marks a tombstone: the matching local row is removed.
            if (dto.deletedAtEpochMillis != null) {
                repository.deleteTask(dto.id)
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
                // A pulled tombstone removes the local row.
                repository.deleteCategory(dto.id)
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
                // A pulled tombstone removes the local row.
                repository.deleteRoutineTemplate(dto.id)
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
                // A pulled tombstone removes the local row.
                repository.deleteRewardDefinition(dto.id)
                continue
            }
            // Pulled rewards are written with addRewardDefinition, unlike the upsert calls used
            // for the other three kinds.
            repository.addRewardDefinition(dto.toDomain(profileId))
        }

        // pushed sums the four applied counts. pulled sums every returned row, tombstones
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

/*
 * Converts the planner's tasks, categories, routine templates and reward definitions to flat sync
 * DTOs and back. Enums travel as their name strings and are read back with valueOf, so an unknown
 * name throws IllegalArgumentException. Instants travel as epoch milliseconds. Every inbound
 * conversion takes a fallback profile id that replaces a blank profileId. Routine templates pass
 * through RoutineTemplateEntity, so their steps payload uses the same encoding as the local
 * database mappers.
 */

/**
 * Nullable references and enums map to null rather than a placeholder. updatedAt is the task's own
 * timestamp, so it survives a round trip unchanged.
 */
private fun Task.toSyncDto() = TaskSyncDto(
    id = id.value,
    profileId = profileId.value,
    categoryId = categoryId?.value,
    title = title,
    notes = notes,
    parentTaskId = parentTaskId?.value,
    status = status.name,
    waitingReason = waitingReason?.name,
    priority = priority.name,
    effort = effort?.name,
    sensoryDemand = sensoryDemand,
    splittable = splittable,
    dueAtEpochMillis = dueAt?.toEpochMilliseconds(),
    earliestStartAtEpochMillis = earliestStartAt?.toEpochMilliseconds(),
    estimatedDurationMinutes = estimatedDurationMinutes,
    actualDurationMinutes = actualDurationMinutes,
    createdAtEpochMillis = createdAt.toEpochMilliseconds(),
    updatedAtEpochMillis = updatedAt.toEpochMilliseconds(),
)

/**
 * updatedAt is stamped with the current clock time, not a stored value, so converting an unchanged
 * category twice gives two different timestamps.
 */
private fun Category.toSyncDto() = CategorySyncDto(
    id = id.value,
    profileId = profileId.value,
    name = name,
    colorHex = colorHex,
    icon = icon.name,
    updatedAtEpochMillis = kotlinx.datetime.Clock.System.now().toEpochMilliseconds(),
)

/**
 * ifBlank also catches whitespace-only ids: a profileId of "  " with fallback "p1" becomes "p1".
 * The DTO's updatedAt is not carried into the domain object.
 */
private fun CategorySyncDto.toDomain(
    fallbackProfileId: String,
) = Category(
    id = com.ralmeria.planner.domain.CategoryId(id),
    profileId = com.ralmeria.planner.domain.ProfileId(profileId.ifBlank { fallbackProfileId }),
    name = name,
    colorHex = colorHex,
    icon = CategoryIcon.valueOf(icon),
)

/**
 * The steps are serialized by building the database entity and taking its stepsPayload. updatedAt
 * is the time of conversion.
 */
private fun RoutineTemplate.toSyncDto() = RoutineTemplateSyncDto(
    id = id.value,
    profileId = profileId.value,
    name = name,
    stepsPayload = toEntity().stepsPayload,
    defaultEffort = defaultEffort?.name,
    defaultSensoryDemand = defaultSensoryDemand,
    updatedAtEpochMillis = kotlinx.datetime.Clock.System.now().toEpochMilliseconds(),
)

private fun RoutineTemplateSyncDto.toDomain(
    fallbackProfileId: String,
) = RoutineTemplateEntity(
    id = id,
    profileId = profileId.ifBlank { fallbackProfileId },
    name = name,
    stepsPayload = stepsPayload,
    defaultEffort = defaultEffort,
    defaultSensoryDemand = defaultSensoryDemand,
).toDomain()

/**
 * As with categories, updatedAt is the time of conversion, not a stored value.
 */
private fun RewardDefinition.toSyncDto() = RewardDefinitionSyncDto(
    id = id.value,
    profileId = profileId.value,
    name = name,
    costPoints = costPoints,
    updatedAtEpochMillis = kotlinx.datetime.Clock.System.now().toEpochMilliseconds(),
)

private fun RewardDefinitionSyncDto.toDomain(
    fallbackProfileId: String,
) = RewardDefinition(
    id = com.ralmeria.planner.domain.RewardId(id),
    profileId = com.ralmeria.planner.domain.ProfileId(profileId.ifBlank { fallbackProfileId }),
    name = name,
    costPoints = costPoints,
)

/**
 * Millisecond fields convert exactly: a null dueAtEpochMillis gives a null dueAt, and 1000 gives
 * one second after the epoch. Any enum string that does not match a constant name, including one
 * in a different letter case, makes valueOf throw.
 */
private fun TaskSyncDto.toDomain(
    fallbackProfileId: String,
) = Task(
    id = TaskId(id),
    profileId = ProfileId(profileId.ifBlank { fallbackProfileId }),
    categoryId = categoryId?.let(::CategoryId),
    title = title,
    notes = notes,
    parentTaskId = parentTaskId?.let(::TaskId),
    status = TaskStatus.valueOf(status),
    waitingReason = waitingReason?.let { MissedReason.valueOf(it) },
    priority = Priority.valueOf(priority),
    effort = effort?.let { Effort.valueOf(it) },
    sensoryDemand = sensoryDemand,
    splittable = splittable,
    dueAt = dueAtEpochMillis?.let { Instant.fromEpochMilliseconds(it) },
    earliestStartAt = earliestStartAtEpochMillis?.let { Instant.fromEpochMilliseconds(it) },
    estimatedDurationMinutes = estimatedDurationMinutes,
    actualDurationMinutes = actualDurationMinutes,
    createdAt = Instant.fromEpochMilliseconds(createdAtEpochMillis),
    updatedAt = Instant.fromEpochMilliseconds(updatedAtEpochMillis),
)
