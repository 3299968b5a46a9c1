/*
 * Serializable record pairing a category id with the server's version and its copy of that
 * category.
 */
package com.ralmeria.planner.sync

import kotlinx.serialization.Serializable

@Serializable
data class CategorySyncConflict(
    val categoryId: String,
    val serverVersion: Long,
    val serverCategory: CategorySyncDto,
)
