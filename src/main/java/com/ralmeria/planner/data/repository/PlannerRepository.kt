package com.ralmeria.planner.data.repository

import com.ralmeria.planner.data.db.AnalyticsEventEntity
import com.ralmeria.planner.data.db.AnalyticsIdentityEntity
import com.ralmeria.planner.data.db.CapacityCheckinEntity
import com.ralmeria.planner.data.db.PlannerDatabase
import com.ralmeria.planner.data.db.PointsBalanceEntity
import com.ralmeria.planner.data.db.RewardRedemptionEntity
import com.ralmeria.planner.domain.AnalyticsEvent
import com.ralmeria.planner.domain.CapacityLevel
import com.ralmeria.planner.domain.Category
import com.ralmeria.planner.domain.MissedReason
import com.ralmeria.planner.domain.Profile
import com.ralmeria.planner.domain.ProfileId
import com.ralmeria.planner.domain.ProfileSettings
import com.ralmeria.planner.domain.RewardDefinition
import com.ralmeria.planner.domain.RoutineTemplate
import com.ralmeria.planner.domain.ScheduleBlock
import com.ralmeria.planner.domain.Subtask
import com.ralmeria.planner.domain.SubtaskStatus
import com.ralmeria.planner.domain.Task
import com.ralmeria.planner.domain.TaskId
import com.ralmeria.planner.domain.TaskStatus
import com.ralmeria.planner.domain.pointsForCompleting
import com.ralmeria.planner.learning.CompletedTaskSample
import com.ralmeria.planner.learning.DurationSuggestion
import com.ralmeria.planner.learning.suggestDurationAdjustments
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant
import kotlinx.datetime.TimeZone
import kotlinx.datetime.todayIn
import java.util.UUID

/**
 * Holds no state besides db, so every call reads or writes the database directly and two instances
 * over the same database see the same data.
 */
class PlannerRepository(
    private val db: PlannerDatabase,
) {
    /**
     * The flow emits null while no primary profile row exists, and emits again each time the
     * underlying query does.
     */
    fun observePrimaryProfile(): Flow<Profile?> =
        db.profileDao().observePrimaryProfile().map { it?.toDomain() }

    fun observeSettings(profileId: String): Flow<ProfileSettings?> =
        db.profileSettingsDao().observe(profileId).map { it?.toDomain() }

    /**
     * Each emission maps the whole list again, so callers always get fresh domain objects rather
     * than edited ones.
     */
    fun observeActiveTopLevelTasks(profileId: String): Flow<List<Task>> =
        db.taskDao().observeActiveTopLevelTasks(profileId).map { list -> list.map { it.toDomain() } }

    fun observeSubtasks(parentId: TaskId): Flow<List<Subtask>> =
        db.taskDao().observeSubtasks(parentId.value).map { list -> list.map { it.toDomain().toSubtask() } }

    /** Adds a subtask under [parentId], in the parent's profile and category. */
    suspend fun createSubtask(parentId: TaskId, title: String, now: Instant) {
        val parent = db.taskDao().getById(parentId.value)?.toDomain() ?: return
        upsertTask(
            Task(
                id = TaskId(UUID.randomUUID().toString()),
                profileId = parent.profileId,
                categoryId = parent.categoryId,
                title = title.trim(),
                parentTaskId = parentId,
                createdAt = now,
                updatedAt = now,
            ),
        )
    }

    suspend fun markSubtaskDone(id: TaskId, now: Instant) {
        val task = db.taskDao().getById(id.value)?.toDomain() ?: return
        updateTask(task.copy(status = TaskStatus.DONE, updatedAt = now))
    }

    /** Writes back a subtask's title and status; NOT_STARTED makes it active again. */
    suspend fun updateSubtask(subtask: Subtask) {
        val task = db.taskDao().getById(subtask.id.value)?.toDomain() ?: return
        updateTask(
            task.copy(
                title = subtask.title,
                status = if (subtask.status == SubtaskStatus.DONE) TaskStatus.DONE else TaskStatus.ACTIVE,
                updatedAt = subtask.completedAt ?: Clock.System.now(),
            ),
        )
    }

    suspend fun upsertProfile(profile: Profile) {
        db.profileDao().upsert(profile.toEntity())
    }

    suspend fun upsertSettings(settings: ProfileSettings) {
        db.profileSettingsDao().upsert(settings.toEntity())
    }

    suspend fun upsertTask(task: Task) {
        db.taskDao().upsert(task.toEntity())
    }

    suspend fun deleteTask(id: String) {
        db.taskDao().deleteById(id)
    }

    /** Changes a stored task in place, leaving its subtasks attached. */
    suspend fun updateTask(task: Task) {
        db.taskDao().update(task.toEntity())
    }

    /**
     * The status write and the balance write are two separate DAO calls. Points are added on every
     * call whatever the task's previous status was, and a missing balance row counts as 0. For
     * example, with a balance of 10 and pointsForCompleting returning 5, the new row holds 15.
     */
    suspend fun markDone(task: Task) {
        db.taskDao().update(task.copy(status = TaskStatus.DONE).toEntity())
        val currentBalance = db.rewardDao().getBalance(task.profileId.value)?.balance ?: 0
        db.rewardDao().upsertBalance(
            PointsBalanceEntity(
                profileId = task.profileId.value,
                balance = currentBalance + task.effort.pointsForCompleting(),
            ),
        )
    }

    /**
     * Only WAITING_ON_SOMEONE parks the task as WAITING; every other reason puts it back to
     * ACTIVE. The reason itself is stored in both cases.
     */
    suspend fun markCantRightNow(task: Task, reason: MissedReason) {
        db.taskDao().update(
            task.copy(
                status = if (reason == MissedReason.WAITING_ON_SOMEONE) TaskStatus.WAITING else TaskStatus.ACTIVE,
                waitingReason = reason,
            ).toEntity(),
        )
    }

    suspend fun updateActualDuration(task: Task, actualDurationMinutes: Int) {
        db.taskDao().update(task.copy(actualDurationMinutes = actualDurationMinutes).toEntity())
    }

    suspend fun profileCount(): Int = db.profileDao().count()

    // Opt-in analytics. The profileId is never written into the event body; it is
    // resolved to a stable analyticsId here. If analyticsOptIn is not set, this is
    // a complete no-op: no event is inserted, and no identity row is created either.
    suspend fun logAnalyticsEvent(profileId: String, event: AnalyticsEvent) {
        // Takes just the first emission of the settings flow, which turns the observe query into a
        // one-shot read.
        val settings = db.profileSettingsDao().observe(profileId).first()
        // A missing settings row and an opt-in of false or null both end the call here.
        if (settings?.analyticsOptIn != true) return

        // An existing identity is reused, so every event for a profile shares one analyticsId. A
        // new one is stored before the event insert, so the next call finds it.
        val identity = db.analyticsDao().getIdentity(profileId)
            ?: AnalyticsIdentityEntity(
                profileId = profileId,
                analyticsId = UUID.randomUUID().toString(),
            ).also { db.analyticsDao().upsertIdentity(it) }

        // Enum fields are stored by their names and null fields stay null. The timestamp is stored
        // as epoch milliseconds.
        db.analyticsDao().insertEvent(
            AnalyticsEventEntity(
                analyticsId = identity.analyticsId,
                eventType = event.eventType,
                estimatedDurationMinutes = event.estimatedDurationMinutes,
                actualDurationMinutes = event.actualDurationMinutes,
                effort = event.effort?.name,
                capacityLevel = event.capacityLevel?.name,
                rescheduleCount = event.rescheduleCount,
                completionState = event.completionState?.name,
                featureUsed = event.featureUsed,
                occurredAtEpochMillis = event.occurredAt.toEpochMilliseconds(),
            ),
        )
    }

    // Serializes the primary profile, its settings, active top-level tasks and
    // categories to a plain JSON string.
    suspend fun exportMyDataAsJson(profileId: String): String {
        // The profile comes from the primary-profile query, not from a lookup by profileId.
        val profile = db.profileDao().observePrimaryProfile().first()
        val settings = db.profileSettingsDao().observe(profileId).first()
        val task = db.taskDao().observeActiveTopLevelTasks(profileId).first()
        val categories = db.categoryDao().observeForProfile(profileId).first()

        // Each task becomes one JSON object line, and double quotes in titles become single
        // quotes. Status and priority are written with their toString forms.
        val tasksJson = task.joinToString(",\n") { "    {\"title\": \"${it.title.escapeQuotes()}\", \"status\": \"${it.status}\", \"priority\": \"${it.priority}\"}" }
        val categoriesJson = categories.joinToString(",\n") { "    {\"name\": \"${it.name.escapeQuotes()}\"}" }

        // When settings is null, onboardingCompleted is written as the bare literal null.
        return """
            {
              "profile": {"displayName": "${profile?.displayName.escapeQuotes()}"},
              "settings": {"onboardingCompleted": ${settings?.onboardingCompleted}},
              "categories": [
            $categoriesJson
              ],
              "tasks": [
            $tasksJson
              ]
            }
        """.trimIndent()
    }

    /**
     * Null becomes an empty string, so a missing profile still yields a quoted displayName;
     * backslashes and control characters (newline, tab, ...) are escaped so the text stays valid JSON.
     */
    private fun String?.escapeQuotes(): String = (this ?: "").replace("\\", "\\\\").replace("\"", "'")
        .replace(Regex("[\\u0000-\\u001f]")) { "\\u%04x".format(it.value[0].code) }

    // Resolves the analyticsId before removing the identity row, so the event rows
    // keyed by it can be removed first; then deletes everything keyed by profileId.
    suspend fun deleteMyAccountAndData(profileId: String) {
        // Events are keyed by analyticsId rather than profileId, so the identity has to be read
        // before its row is deleted. Without an identity there are no events to remove and this
        // block is skipped.
        db.analyticsDao().getIdentity(profileId)?.let { identity ->
            db.analyticsDao().deleteEventsForAnalyticsId(identity.analyticsId)
            db.analyticsDao().deleteIdentity(profileId)
        }

        // The remaining tables are all cleared by profileId, and the profile row is removed last.
        db.taskDao().deleteForProfile(profileId)
        db.categoryDao().deleteForProfile(profileId)
        db.routineTemplateDao().deleteForProfile(profileId)
        db.scheduleBlockDao().deleteForProfile(profileId)
        db.capacityCheckinDao().deleteForProfile(profileId)
        db.rewardDao().deleteDefinitionsForProfile(profileId)
        db.rewardDao().deleteRedemptionsForProfile(profileId)
        db.rewardDao().deleteBalanceForProfile(profileId)
        db.profileSettingsDao().deleteForProfile(profileId)
        db.profileDao().deleteProfile(profileId)
    }

    fun observeBlocksInRange(
        profileId: String,
        startEpochMillis: Long,
        endEpochMillis: Long,
    ): Flow<List<ScheduleBlock>> =
        db.scheduleBlockDao().observeInRange(profileId, startEpochMillis, endEpochMillis)
            .map { list -> list.map { it.toDomain() } }

    // One-shot read of the blocks in a range, without subscribing to the Flow.
    suspend fun getBlocksInRange(
        profileId: String,
        startEpochMillis: Long,
        endEpochMillis: Long,
    ): List<ScheduleBlock> =
        db.scheduleBlockDao()
            .getInRange(profileId, startEpochMillis, endEpochMillis)
            .map { it.toDomain() }

    fun observeRewardDefinitions(profileId: String): Flow<List<RewardDefinition>> =
        db.rewardDao().observeDefinitions(profileId).map { list -> list.map { it.toDomain() } }

    /**
     * Emits 0 instead of null when no balance row exists yet.
     */
    fun observePointsBalance(profileId: String): Flow<Int> =
        db.rewardDao().observeBalance(profileId).map { it?.balance ?: 0 }

    suspend fun addRewardDefinition(reward: RewardDefinition) {
        db.rewardDao().upsertDefinition(reward.toEntity())
    }

    suspend fun deleteRewardDefinition(id: String) {
        db.rewardDao().deleteDefinitionById(id)
    }

    // Returns false (and records nothing) if the balance can't cover the reward.
    suspend fun redeemReward(reward: RewardDefinition, profileId: String): Boolean {
        // A null cost counts as free. A cost equal to the balance is allowed: with a balance of 20
        // and a cost of 20, the new balance is 0.
        val cost = reward.costPoints ?: 0
        val currentBalance = db.rewardDao().getBalance(profileId)?.balance ?: 0
        if (cost > currentBalance) return false

        db.rewardDao().upsertBalance(
            PointsBalanceEntity(
                profileId = profileId,
                balance = currentBalance - cost,
            ),
        )
        // The redemption is recorded only after the deduction, with a fresh id and the current
        // time.
        db.rewardDao().insertRedemption(
            RewardRedemptionEntity(
                id = UUID.randomUUID().toString(),
                rewardId = reward.id.value,
                profileId = profileId,
                redeemedAtEpochMillis = Clock.System.now().toEpochMilliseconds(),
            ),
        )
        return true
    }

    suspend fun addManualFixedBlock(block: ScheduleBlock) {
        // The override flag is forced on, so deleteGeneratedInRange and replaceGeneratedBlocks
        // leave this block in place.
        db.scheduleBlockDao().upsertAll(listOf(block.copy(isManualOverride = true).toEntity()))
    }

    // Never touches isManualOverride blocks. Returns the replaced generated blocks
    // so they can be handed back to restoreBlocks() below.
    suspend fun replaceGeneratedBlocks(
        profileId: String,
        rangeStartEpochMillis: Long,
        rangeEndEpochMillis: Long,
        newBlocks: List<ScheduleBlock>,
    ): List<ScheduleBlock> {
        // Takes a snapshot of the generated blocks before they are deleted; this snapshot is the
        // return value.
        val replaced = getBlocksInRange(profileId, rangeStartEpochMillis, rangeEndEpochMillis)
            .filter { !it.isManualOverride }
        db.scheduleBlockDao().deleteGeneratedInRange(profileId, rangeStartEpochMillis, rangeEndEpochMillis)
        // Any manual-override blocks in newBlocks are dropped, so this path only ever writes
        // generated blocks.
        db.scheduleBlockDao().upsertAll(
            newBlocks.filter { !it.isManualOverride }.map { it.toEntity() },
        )
        return replaced
    }

    // Writes back blocks previously returned by replaceGeneratedBlocks(). Same
    // delete-then-insert shape as replaceGeneratedBlocks() so it never leaves a
    // double-up behind.
    suspend fun restoreBlocks(
        profileId: String,
        rangeStartEpochMillis: Long,
        rangeEndEpochMillis: Long,
        blocksToRestore: List<ScheduleBlock>,
    ) {
        // Clears whatever generated blocks are in the range now, such as those written by
        // replaceGeneratedBlocks(), before writing the saved list back. The saved list is written
        // as given, without filtering.
        db.scheduleBlockDao().deleteGeneratedInRange(profileId, rangeStartEpochMillis, rangeEndEpochMillis)
        db.scheduleBlockDao().upsertAll(blocksToRestore.map { it.toEntity() })
    }

    // Returns the capacity level recorded for "today", or null if none has been
    // recorded yet (keyed by calendar day, not a single app-wide row).
    suspend fun getTodaysCapacityCheckin(profileId: String): CapacityLevel? {
        // The day number is whole days since the epoch of the device's local date, so the day
        // changes at local midnight. For example, local day 2 gives the id "p1_2" for profile p1.
        val id = "${profileId}_${localEpochDay()}"
        // The level is stored as an enum name and valueOf turns it back into a CapacityLevel;
        // valueOf throws if the stored name matches no constant.
        return db.capacityCheckinDao().get(id)?.level?.let { CapacityLevel.valueOf(it) }
    }

    suspend fun recordCapacityCheckin(profileId: String, level: CapacityLevel) {
        // Uses the same day formula as getTodaysCapacityCheckin() so the ids match, and a second
        // check-in on the same day overwrites the first.
        val epochDay = localEpochDay()
        db.capacityCheckinDao().upsert(
            CapacityCheckinEntity(
                id = "${profileId}_$epochDay",
                profileId = profileId,
                epochDay = epochDay,
                level = level.name,
            ),
        )
    }

    private fun localEpochDay(): Long = Clock.System.todayIn(TimeZone.currentSystemDefault()).toEpochDays().toLong()

    fun observeCategories(profileId: String): Flow<List<Category>> =
        db.categoryDao().observeForProfile(profileId).map { list -> list.map { it.toDomain() } }

    suspend fun upsertCategory(category: Category) {
        db.categoryDao().upsert(category.toEntity())
    }

    suspend fun deleteCategory(id: String) {
        db.categoryDao().deleteById(id)
    }

    fun observeRoutineTemplates(profileId: String): Flow<List<RoutineTemplate>> =
        db.routineTemplateDao().observeForProfile(profileId).map { list -> list.map { it.toDomain() } }

    suspend fun upsertRoutineTemplate(template: RoutineTemplate) {
        db.routineTemplateDao().upsert(template.toEntity())
    }

    suspend fun deleteRoutineTemplate(id: String) {
        db.routineTemplateDao().deleteById(id)
    }

    // Instantiating a template creates a parent Task carrying createdFromTemplateId,
    // plus one subtask per step.
    suspend fun instantiateTemplate(template: RoutineTemplate, profileId: String) {
        // Parent and steps share one timestamp for both their created and updated times.
        val now = Clock.System.now()
        // The parent has no parentTaskId and no category, and takes the template's default effort
        // and sensory demand.
        val parent = Task(
            id = TaskId(UUID.randomUUID().toString()),
            profileId = ProfileId(profileId),
            categoryId = null,
            title = template.name,
            effort = template.defaultEffort,
            sensoryDemand = template.defaultSensoryDemand,
            createdFromTemplateId = template.id,
            createdAt = now,
            updatedAt = now,
        )
        upsertTask(parent)
        // The parent is written first, then each step becomes a subtask that points to it through
        // parentTaskId and takes only the step's title and estimate.
        template.steps.forEach { step ->
            upsertTask(
                Task(
                    id = TaskId(UUID.randomUUID().toString()),
                    profileId = ProfileId(profileId),
                    categoryId = null,
                    title = step.title,
                    parentTaskId = parent.id,
                    estimatedDurationMinutes = step.estimatedDurationMinutes,
                    createdFromTemplateId = template.id,
                    createdAt = now,
                    updatedAt = now,
                ),
            )
        }
    }

    // Read-only duration-estimate suggestions built from completed tasks that
    // have both an estimated and an actual duration.
    suspend fun getDurationSuggestions(profileId: String): List<DurationSuggestion> {
        // Rows missing either duration are skipped, so every sample has both an estimate and an
        // actual time.
        val completed = db.taskDao().getCompletedTasksWithDurations(profileId).mapNotNull { entity ->
            val estimated = entity.estimatedDurationMinutes
            val actual = entity.actualDurationMinutes
            if (estimated != null && actual != null) {
                CompletedTaskSample(entity.title, estimated, actual)
            } else {
                null
            }
        }
        // The adjustment logic itself is in suggestDurationAdjustments; this method only gathers
        // its input.
        return suggestDurationAdjustments(completed)
    }
}
