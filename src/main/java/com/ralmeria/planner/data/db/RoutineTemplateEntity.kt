/*
 * Maps one routine_templates row owned by profileId. stepsPayload is a single string column, and
 * defaultEffort may be null.
 */
package com.ralmeria.planner.data.db

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "routine_templates")
data class RoutineTemplateEntity(
    @PrimaryKey val id: String,
    val profileId: String,
    val name: String,
    val stepsPayload: String,
    val defaultEffort: String?,
    val defaultSensoryDemand: Boolean
)
