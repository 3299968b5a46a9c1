/*
 * Serializable pull reply carrying a list of template DTOs plus a server timestamp in epoch
 * milliseconds.
 */
package com.ralmeria.planner.sync

import kotlinx.serialization.Serializable

@Serializable
data class RoutineTemplateSyncPullResponse(
    val templates: List<RoutineTemplateSyncDto>,
    val serverTimeEpochMillis: Long
)
