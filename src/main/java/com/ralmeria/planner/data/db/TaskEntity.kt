/*
 * Stores one task as a Room row. Each task belongs to a single profile and can also link to a
 * category, a parent task and a recurrence rule. Deleting the profile deletes its tasks. Deleting
 * the category, parent or rule only clears that link and keeps the task. Every foreign-key column
 * is indexed.
 */
package com.ralmeria.planner.data.db

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(
    tableName = "tasks",
    foreignKeys = [
        ForeignKey(ProfileEntity::class, ["id"], ["profileId"], onDelete = ForeignKey.CASCADE),
        ForeignKey(CategoryEntity::class, ["id"], ["categoryId"], onDelete = ForeignKey.SET_NULL),
        ForeignKey(TaskEntity::class, ["id"], ["parentTaskId"], onDelete = ForeignKey.SET_NULL),
        ForeignKey(RecurrenceRuleEntity::class, ["id"], ["recurrenceRuleId"], onDelete = ForeignKey.SET_NULL),
    ],
    indices = [Index("profileId"), Index("categoryId"), Index("parentTaskId"), Index("recurrenceRuleId")],
)
/**
 * The DAO queries compare status literally with 'inbox', 'active', 'waiting', 'blocked' and
 * 'completed', so any other spelling drops the task from those queries. A null dueAtEpochMillis
 * keeps the task out of due-range results.
 */
data class TaskEntity(
    @PrimaryKey val id: String,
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
    val recurrenceRuleId: String?,
    val createdFromTemplateId: String?,
    val createdAtEpochMillis: Long,
    val updatedAtEpochMillis: Long,
)
