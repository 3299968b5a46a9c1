/*
 * Serializable list of category DTOs alongside a server timestamp in epoch milliseconds.
 */
package com.ralmeria.planner.sync

import kotlinx.serialization.Serializable

@Serializable
data class CategorySyncPullResponse(
    val categories: List<CategorySyncDto>,
    val serverTimeEpochMillis: Long,
)
