/*
 * Capacity check-in row keyed only by id, so several rows may share a profileId and epochDay.
 */
package com.ralmeria.planner.data.db

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "capacity_checkins")
data class CapacityCheckinEntity(
    @PrimaryKey val id: String,
    val profileId: String,
    val epochDay: Long,
    val level: String,
)
