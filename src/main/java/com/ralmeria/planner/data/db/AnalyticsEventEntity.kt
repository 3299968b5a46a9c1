/*
 * Room row for one analytics event, tied to a profile only through analyticsId.
 */
package com.ralmeria.planner.data.db

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A rowId of 0 counts as unset for autoGenerate, so each insert gets a new key.
 */
@Entity(tableName = "analytics_events")
data class AnalyticsEventEntity(
    @PrimaryKey(autoGenerate = true) val rowId: Long = 0,
    val analyticsId: String,
    val eventType: String,
    val estimatedDurationMinutes: Int?,
    val actualDurationMinutes: Int?,
    val effort: String?,
    val capacityLevel: String?,
    val rescheduleCount: Int?,
    val completionState: String?,
    val featureUsed: String?,
    val occurredAtEpochMillis: Long,
)
