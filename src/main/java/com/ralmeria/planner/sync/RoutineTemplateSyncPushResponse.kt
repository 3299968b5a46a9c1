/*
 * Serializable push result listing applied entries as strings alongside any reported conflicts.
 */
package com.ralmeria.planner.sync

import kotlinx.serialization.Serializable

@Serializable
data class RoutineTemplateSyncPushResponse(
    val applied: List<String>,
    val conflicts: List<RoutineTemplateSyncConflict>
)
