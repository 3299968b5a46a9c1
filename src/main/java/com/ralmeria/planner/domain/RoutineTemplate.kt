/*
 * A named routine owned by one profile, holding an ordered list of steps plus an optional default
 * effort and a sensory-demand flag that defaults to false.
 */
package com.ralmeria.planner.domain

data class RoutineTemplate(
    val id: RoutineTemplateId,
    val profileId: ProfileId,
    val name: String,
    val steps: List<RoutineStep>,
    val defaultEffort: Effort? = null,
    val defaultSensoryDemand: Boolean = false,
)
