/*
 * Serializable reply that splits the outcome of a push into applied strings and a separate list of
 * conflicts.
 */
package com.ralmeria.planner.sync

import kotlinx.serialization.Serializable

@Serializable
data class SyncPushResponse(
    val applied: List<String>,
    val conflicts: List<SyncConflict>,
)
