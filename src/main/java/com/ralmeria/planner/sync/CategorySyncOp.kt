/*
 * Serializable op string plus category payload, with expected version defaulting to null.
 */
package com.ralmeria.planner.sync

import kotlinx.serialization.Serializable

@Serializable
data class CategorySyncOp(
    val op: String,
    val category: CategorySyncDto,
    val expectedVersion: Long? = null,
)
