/*
 * Serializable request pairing a profile id with a list of CategorySyncOp entries.
 */
package com.ralmeria.planner.sync

import kotlinx.serialization.Serializable

@Serializable
data class CategorySyncPushRequest(
    val profileId: String,
    val ops: List<CategorySyncOp>,
)
