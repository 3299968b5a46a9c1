/*
 * Records a finished task's planned and actual minutes, keyed by title.
 */
package com.ralmeria.planner.learning

data class CompletedTaskSample(
    val title: String,
    val estimatedDurationMinutes: Int,
    val actualDurationMinutes: Int
)
