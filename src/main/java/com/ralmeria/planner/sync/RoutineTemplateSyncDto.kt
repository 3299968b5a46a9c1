/*
 * A kotlinx-serializable routine template record for sync, with timestamps as epoch milliseconds.
 */
package com.ralmeria.planner.sync

import kotlinx.serialization.Serializable

/**
 * The deletion time and version default to null, so input that lacks them still decodes.
 */
@Serializable
data class RoutineTemplateSyncDto(
    val id: String,
    val profileId: String,
    val name: String,
    val stepsPayload: String,
    val defaultEffort: String?,
    val defaultSensoryDemand: Boolean,
    val updatedAtEpochMillis: Long,
    val deletedAtEpochMillis: Long? = null,
    val version: Long? = null
)
