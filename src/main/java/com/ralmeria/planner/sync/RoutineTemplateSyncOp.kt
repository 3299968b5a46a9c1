/*
 * Serializable sync operation pairing an op string with one template DTO and an optional
 * expectedVersion that is null when omitted.
 */
package com.ralmeria.planner.sync

import kotlinx.serialization.Serializable

@Serializable
data class RoutineTemplateSyncOp(
    val op: String,
    val template: RoutineTemplateSyncDto,
    val expectedVersion: Long? = null
)
