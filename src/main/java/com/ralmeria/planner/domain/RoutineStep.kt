/*
 * One titled routine step, with an optional estimated duration in minutes.
 */
package com.ralmeria.planner.domain

data class RoutineStep(
    val title: String,
    val estimatedDurationMinutes: Int? = null,
)
