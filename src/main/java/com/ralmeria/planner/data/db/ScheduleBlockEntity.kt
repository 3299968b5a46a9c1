/*
 * Maps one schedule_blocks row: a titled span of epoch milliseconds for a profile, optionally
 * linked to a taskId.
 */
package com.ralmeria.planner.data.db

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "schedule_blocks")
data class ScheduleBlockEntity(
    @PrimaryKey val id: String,
    val profileId: String,
    val taskId: String?,
    val title: String,
    val startAtEpochMillis: Long,
    val endAtEpochMillis: Long,
    val kind: String,
    val isManualOverride: Boolean
)
