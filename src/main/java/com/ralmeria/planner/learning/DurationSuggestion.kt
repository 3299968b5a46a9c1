/*
 * Holds a title's averaged estimate, averaged actual minutes, and sample count.
 */
package com.ralmeria.planner.learning

data class DurationSuggestion(
    val taskTitle: String,
    val currentEstimateMinutes: Int,
    val suggestedEstimateMinutes: Int,
    val sampleCount: Int
)
