/*
 * Serializable payload pairing a profile identifier with its batch of routine template sync
 * operations.
 */
package com.ralmeria.planner.sync

import kotlinx.serialization.Serializable

@Serializable
data class RoutineTemplateSyncPushRequest(
    val profileId: String,
    val ops: List<RoutineTemplateSyncOp>
)
