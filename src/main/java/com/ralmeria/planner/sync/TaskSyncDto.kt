/*
 * Holds one task's fields as strings, flags and epoch-millisecond times, so a task can be
 * serialized for sync.
 */
package com.ralmeria.planner.sync

import kotlinx.serialization.Serializable

/**
 * Only deletedAtEpochMillis and version have defaults, so only they may be absent from decoded
 * input; the other nullable fields must still appear, even if null.
 */
@Serializable
data class TaskSyncDto(
    val id: String,
    val profileId: String,
    val categoryId: String?,
    val title: String,
    val notes: String?,
    val parentTaskId: String?,
    val status: String,
    val waitingReason: String?,
    val priority: String,
    val effort: String?,
    val sensoryDemand: Boolean,
    val splittable: Boolean,
    val dueAtEpochMillis: Long?,
    val earliestStartAtEpochMillis: Long?,
    val estimatedDurationMinutes: Int?,
    val actualDurationMinutes: Int?,
    val createdAtEpochMillis: Long,
    val updatedAtEpochMillis: Long,
    val deletedAtEpochMillis: Long? = null,
    val version: Long? = null,
)
