/*
 * Serializable record pairing a template id with a server version and template DTO.
 */
package com.ralmeria.planner.sync

import kotlinx.serialization.Serializable

@Serializable
data class RoutineTemplateSyncConflict(
    val templateId: String,
    val serverVersion: Long,
    val serverTemplate: RoutineTemplateSyncDto,
)
