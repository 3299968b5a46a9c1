/*
 * Converts the planner's tasks, categories, routine templates and reward definitions to flat sync
 * DTOs and back. Enums travel as their name strings and are read back with valueOf, so an unknown
 * name throws IllegalArgumentException. Instants travel as epoch milliseconds. Every inbound
 * conversion takes a fallback profile id that replaces a blank profileId. Routine templates pass
 * through RoutineTemplateEntity, so their steps payload uses the same encoding as the local
 * database mappers.
 */
package com.ralmeria.planner.sync

import com.ralmeria.planner.data.db.RoutineTemplateEntity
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
import kotlinx.datetime.Instant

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
